/*
 * Wraps the app's API calls as Volley StringRequest POSTs. post sends the caller's map as the form
 * body on the shared MySingleton queue. postWithAuth adds the request session read from
 * UserSessionManager and an optional id. Each public call picks its URL from HttpConstants and
 * says whether an id goes along. Replies and errors go unchanged to the caller's listeners.
 */
package vn.welvinor.sgift.Sgame;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import vn.welvinor.sgift.Sgame.constant.HttpConstants;

/**
 * Sends the app's API requests as POSTs that carry the stored request session, and the id they
 * are given, and hands each reply to the listeners of the caller.
 */
public class RequestWithAuth
{
    public static final String KEY_SESSION = "session";
    public static final String KEY_ID = "id";
    Context _context;
    UserSessionManager sessionManager;

    public RequestWithAuth(Context context)
    {
        this._context = context;
        // Only the manager is created here, and the session itself is read when each request is
        // built, so a sign-in after construction is still seen.
        sessionManager = new UserSessionManager(context);
    }
    public void post(String url, final Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        // Volley encodes the map returned by getParams as the form body of the POST.
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener)
        {
            @Override
            protected Map<String, String> getParams()
            {
                return params;
            }
        };
        // add returns at once, and the listeners run later on the main thread.
        MySingleton.getInstance(_context).getRequestQueue().add(request);
    }
    private void postWithAuth(String url, String id, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        Map<String, String> params = new HashMap<String, String>();
        // The session key is always sent and the id only when it is non-null. For example,
        // getGames sends the session alone, while gameInstalled sends the session and the game id.
        params.put(KEY_SESSION, sessionManager.getRequestSession());
        if (id != null)
            params.put(KEY_ID, id);
        post(url, params, listener, errorListener);
    }
    /**
     * The game list, the gift-code game list and both histories take no id. The other calls pass a
     * game id or a gift id.
     */
    public void getGames(Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        postWithAuth(HttpConstants.URL_LIST_GAME, null, listener, errorListener);
    }
    public void gameInstalled(String gameId, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        postWithAuth(HttpConstants.URL_GAME_INSTALL, gameId, listener, errorListener);
    }
    public void getGameDetail(String gameId, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        postWithAuth(HttpConstants.URL_GAME_DETAIL, gameId, listener, errorListener);
    }
    public void getGiftCodeByGame(Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        postWithAuth(HttpConstants.URL_LIST_GIFTCODE, null, listener, errorListener);
    }
    public void getCodesOfGame(String gameId, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        postWithAuth(HttpConstants.URL_LIST_GIFTCODE_BY_GAME, gameId, listener, errorListener);
    }
    public void getGiftItemDetail(String giftId, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        postWithAuth(HttpConstants.URL_GIFTCODE_DETAIL, giftId, listener, errorListener);
    }
    public void exchangeGiftCode(String giftId, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        postWithAuth(HttpConstants.URL_EXCHANGE_GIFTCODE, giftId, listener, errorListener);
    }
    public void exchangeCodeHistory(Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        postWithAuth(HttpConstants.URL_HISTORY_EXCHANGE, null, listener, errorListener);
    }
    public void spointHistory(Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        postWithAuth(HttpConstants.URL_HISTORY_SPOINT, null, listener, errorListener);
    }
}
