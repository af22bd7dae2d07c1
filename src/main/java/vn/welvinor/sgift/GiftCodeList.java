/*
 * Shows the gift codes of one game, which arrives in the launching intent as a serialized
 * ListGiftCode under the key "game". onCreate fills the header from that object, shows a progress
 * dialog and asks RequestWithAuth for the game's codes, passing the response and errorListener
 * callbacks. The first reply fills the adapter's list and attaches the adapter. A pull-to-refresh
 * runs PullToRefreshDataTask, which requests the same game again with responseReload so the rows
 * are replaced in place. A non-zero err_code, an unparseable reply or a network error sends the
 * user back to MainActivity and closes this screen.
 */
package vn.welvinor.sgift;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.welvinor.sgift.Sgame.MySingleton;
import vn.welvinor.sgift.Sgame.RequestWithAuth;
import vn.welvinor.sgift.Sgame.UserSessionManager;
import vn.welvinor.sgift.Sgame.adapter.GiftCodeListAdapter;
import vn.welvinor.sgift.Sgame.model.GiftCode;
import vn.welvinor.sgift.Sgame.model.ListGiftCode;

public class GiftCodeList extends Activity {

    private PullAndLoadListView loadListView;
    private GiftCodeListAdapter adapter;
    /**
     * List given to the adapter in onCreate. The first reply appends to it, and a reload clears
     * and refills the adapter's data through adapter.getData().
     */
    private ArrayList<GiftCode> giftCode = new ArrayList<>();
    private ProgressDialog pDialog;
    private RequestWithAuth requestWithAuth;
    private UserSessionManager sessionManager;
    private ListGiftCode listGiftCode;
    /**
     * Kept so the pull-to-refresh listener, which runs after onCreate returns, can request the
     * same game again.
     */
    String gameId;
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_code_list);

        // Read from the intent extra "game". The header, the adapter and the first request all
        // read from this object, so the screen needs the extra to start.
        ListGiftCode listGiftCode = (ListGiftCode) getIntent().getSerializableExtra("game");
        imageLoader = MySingleton.getInstance(getApplicationContext()).getImageLoader();
        loadListView = (PullAndLoadListView) findViewById(R.id.giftCodeListItems);

        adapter = new GiftCodeListAdapter(this,giftCode,listGiftCode);
        // The dialog stays up until the first reply or error arrives; both callbacks dismiss it
        // through hidePDialog before doing anything else.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loading));
        pDialog.show();

        TextView gameName = (TextView) findViewById(R.id.gameTitleTextView);
        TextView numberGiftCode = (TextView) findViewById(R.id.numberGiftCodesTextView);
        NetworkImageView avatarGame = (NetworkImageView) findViewById(R.id.gameAvatarList);
        avatarGame.setImageUrl(listGiftCode.getGameAvatar(), imageLoader);
        gameName.setText(listGiftCode.getGameName());
        numberGiftCode.setText(""+listGiftCode.getNumberGifts());

        sessionManager = new UserSessionManager(getApplicationContext());
        requestWithAuth =  new RequestWithAuth(getApplicationContext());

        // Starts the first load. Its result is delivered to response on success or to
        // errorListener on failure.
        requestWithAuth.getCodesOfGame(listGiftCode.getGameID(), response, errorListener);

        ImageView menuButton = (ImageView) findViewById(R.id.backButtonGiftCodeList);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gameId = listGiftCode.getGameID();
        // Pulling the list down runs PullToRefreshDataTask with the stored game ID. That task
        // sends the request with responseReload instead of response.
        loadListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new PullToRefreshDataTask().execute(gameId);
            }
        });
    }
    /**
     * Handles the first load. For err_code 0, each entry of "giftcodes" becomes a GiftCode built
     * from the string fields id, name and sgpoint_price, and then the adapter is attached. For
     * 998, the "session" value is saved through the session manager, the user is asked to retry
     * and the screen returns to MainActivity. Any other code reports that the gift code does not
     * exist and also returns to MainActivity.
     */
    private Response.Listener response = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            hidePDialog();
            try {
                JSONObject object = new JSONObject(response);
                if(object.getInt("err_code") == 0){
                    JSONArray jArray;
                    try {
                        jArray = object.getJSONArray("giftcodes");
                        for (int i = 0; i < jArray.length(); i++) {
                            // An entry missing one of the three keys is logged and skipped. A
                            // reply of three entries where one lacks "name" therefore shows two
                            // rows.
                            try {
                                JSONObject object1 = jArray.getJSONObject(i);
                                GiftCode temp = new GiftCode();
                                temp.setGiftID(object1.getString("id"));
                                temp.setGiftName(object1.getString("name"));
                                temp.setPrice(object1.getString("sgpoint_price"));
                                giftCode.add(temp);
                            } catch (JSONException e) {
                                Log.d("ERORR JSON",e.toString()) ;
                            }
                        }
                        // The adapter is attached only after the loop, so the list appears once
                        // with all parsed rows. If "giftcodes" is absent, the adapter is never
                        // attached and the screen stays open with no rows.
                        loadListView.setAdapter(adapter);
                    } catch (JSONException e) {
                        Log.d("GiftCode",e.toString());
                    }
                }else if(object.getInt("err_code") == 998){
                    sessionManager.createRequestSession(object.getString("session"));
                    Toast.makeText(getApplicationContext(),getString(R.string.plz_retry),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(GiftCodeList.this,MainActivity.class);
                    // CLEAR_TOP removes the activities above an existing MainActivity in the back
                    // stack instead of stacking a new one on top. finish() closes this screen in
                    // either case.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    GiftCodeList.this.finish();
                }else{
                    Toast.makeText(getApplicationContext(),getString(R.string.exchange_giftcode_not_exist),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(GiftCodeList.this,MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    GiftCodeList.this.finish();
                }

            } catch (JSONException e) {
                // A reply that is not JSON, or that lacks "err_code" (or "session" when the code
                // is 998), ends up here. The screen then returns to MainActivity without a
                // message.
                Log.e("DEBUGE", "unexpected JSON exception", e);
                Intent intent = new Intent(GiftCodeList.this,MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                GiftCodeList.this.finish();
            }
        }
    };
    /**
     * Shared by the first load and every reload. Any Volley failure shows a network-error toast
     * and returns to MainActivity.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hidePDialog();
            Toast.makeText(getApplicationContext(),getString(R.string.errror_network),Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(GiftCodeList.this,MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            GiftCodeList.this.finish();
        }
    } ;
    /**
     * Handles a pull-to-refresh reply with the same err_code rules as response. Instead of
     * attaching the adapter, it replaces the rows of the adapter that is already attached.
     */
    private Response.Listener responseReload = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            // pDialog is already null after the first load, so this call does nothing and no
            // dialog is shown during a reload.
            hidePDialog();
            try {
                JSONObject object = new JSONObject(response);
                if(object.getInt("err_code") == 0){
                    JSONArray jArray;
                    try {
                        jArray = object.getJSONArray("giftcodes");
                        // Clearing happens only after "giftcodes" is found, so a reply without the
                        // array leaves the old rows in place.
                        adapter.getData().clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            try {
                                JSONObject object1 = jArray.getJSONObject(i);
                                GiftCode temp = new GiftCode();
                                temp.setGiftID(object1.getString("id"));
                                temp.setGiftName(object1.getString("name"));
                                temp.setPrice(object1.getString("sgpoint_price"));
                                adapter.getData().add(temp);
                            } catch (JSONException e) {
                                Log.d("ERORR JSON",e.toString()) ;
                            }
                        }

                        // Needed because the adapter's data changed without a new setAdapter call.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        Log.d("GiftCode",e.toString());
                    }
                }else if(object.getInt("err_code") == 998){
                    sessionManager.createRequestSession(object.getString("session"));
                    Toast.makeText(getApplicationContext(),getString(R.string.plz_retry),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(GiftCodeList.this,MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    GiftCodeList.this.finish();
                }else{
                    Toast.makeText(getApplicationContext(),getString(R.string.exchange_giftcode_not_exist),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(GiftCodeList.this,MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    GiftCodeList.this.finish();
                }

            } catch (JSONException e) {
                Log.e("DEBUGE", "unexpected JSON exception", e);
                Intent intent = new Intent(GiftCodeList.this,MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                GiftCodeList.this.finish();
            }
        }
    };
    /**
     * Sets the field to null after dismissing, so later calls from other callbacks do nothing.
     */
    private void hidePDialog() {
        if(pDialog != null){
            pDialog.dismiss();
            pDialog = null;
        }
    }
    private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            loadListView.onLoadMoreComplete();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            loadListView.onLoadMoreComplete();
        }
    }

    /**
     * Runs the delay and the reload request off the main thread. The request's reply arrives
     * through responseReload.
     */
    private class PullToRefreshDataTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            if (!isCancelled()) {
                try {
                    // short delay before reloading the gift codes of the game
                    Thread.sleep(1000);
                    String id = params[0];
                    // The task does not wait for the reply. As a result, onRefreshComplete in
                    // onPostExecute can run before responseReload has updated the rows.
                    requestWithAuth.getCodesOfGame(id, responseReload, errorListener);
                } catch (InterruptedException e) {
                    Log.d("DEBUGE", e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            loadListView.onRefreshComplete();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            loadListView.onLoadMoreComplete();
        }
    }
}
