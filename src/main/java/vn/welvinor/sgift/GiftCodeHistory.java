/*
 * Loads and lists the user's past gift code exchanges. onCreate shows a loading dialog, requests
 * the history through RequestWithAuth, and hides both the list and the empty-history message until
 * response decides which one to show. Each history entry becomes a GiftCode added to giftCode, the
 * list the adapter was built on. The adapter is attached to the ListView only after all entries
 * are read. An expired session leads to logout and LoginActivity, and other failures go back to
 * MainActivity.
 */
package vn.welvinor.sgift;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.welvinor.sgift.Sgame.RequestWithAuth;
import vn.welvinor.sgift.Sgame.UserSessionManager;
import vn.welvinor.sgift.Sgame.adapter.HistoryExchangeAdapter;
import vn.welvinor.sgift.Sgame.model.GiftCode;

public class GiftCodeHistory extends Activity {
    private ProgressDialog pDialog;
    private ListView listView;
    private HistoryExchangeAdapter adapter;
    private RequestWithAuth requestWithAuth;
    /**
     * This stays null until response sees err_code 998, which creates it just before use.
     */
    private UserSessionManager sessionManager;
    private TextView noGiftCodeDisplay;
    /**
     * Starts empty and is filled in place by response. The same list is handed to the adapter in
     * onCreate.
     */
    private ArrayList <GiftCode> giftCode = new ArrayList <GiftCode>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_code_history);
        listView = (ListView) findViewById(R.id.listViewHistoryExchange);
        adapter = new HistoryExchangeAdapter(this, giftCode);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loading));
        // The dialog is shown before the request is sent and stays up until response or
        // errorListener calls hidePDialog.
        pDialog.show();
        requestWithAuth = new RequestWithAuth(getApplicationContext());
        requestWithAuth.exchangeCodeHistory(response, errorListener);
        ImageView backButton = (ImageView) findViewById(R.id.backButtonHistory);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftCodeHistory.this.finish();
            }
        });
        noGiftCodeDisplay = (TextView) findViewById(R.id.noGiftCodeDisplay);
        // Neither view is visible until response chooses between a filled list and the no-history
        // message.
        noGiftCodeDisplay.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

    }

    private Response.Listener <String> response = new Response.Listener <String>() {
        @Override
        public void onResponse(String response) {
            // Hide Dialog
            hidePDialog();
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("err_code") == 0) {
                    try {
                        JSONArray histories = jsonObject.getJSONArray("histories");
                        // An empty "histories" array shows noGiftCodeDisplay instead of the list.
                        if (histories.length() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            for (int i = 0; i < histories.length(); i++) {

                                // The catch is per entry, so an entry missing any of its five
                                // fields is logged and skipped while the rest are still added. If
                                // every entry fails, the list is shown empty and noGiftCodeDisplay
                                // stays hidden.
                                try {
                                    JSONObject obj = histories.getJSONObject(i);
                                    GiftCode temp = new GiftCode();

                                    temp.setPrice(obj.getString("num_sg"));
                                    temp.setGameName(obj.getString("game_name"));
                                    temp.setGiftCode(obj.getString("giftcode"));
                                    temp.setTime(obj.getString("ts"));
                                    temp.setGiftName(obj.getString("giftcode_name"));

                                    giftCode.add(temp);

                                } catch (JSONException e) {
                                    Log.d("ERORR JSON", e.toString());
                                }
                            }
                            // The adapter is attached once, after the loop, so the ListView first
                            // draws with every parsed entry already in giftCode.
                            listView.setAdapter(adapter);
                        } else {
                            noGiftCodeDisplay.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        Log.d("EXCHANGE HISTORY", e.toString());
                    }

                } else if (jsonObject.getInt("err_code") == 998) {
                    // SessionManager
                    sessionManager = new UserSessionManager(getApplicationContext());
                    // The session from the reply is stored first. logoutUser then runs 2000 ms
                    // later on the Timer's thread, and LoginActivity opens in a fresh task because
                    // of CLEAR_TASK with NEW_TASK.
                    sessionManager.createRequestSession(jsonObject.getString("session")); //Create request session for one more try
                    Toast.makeText(getApplicationContext(), getString(R.string.expired_session), Toast.LENGTH_SHORT).show();
                    //log out after a two second delay
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            sessionManager.logoutUser();
                            //login
                            Intent intent = new Intent(GiftCodeHistory.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            GiftCodeHistory.this.finish();

                        }
                    }, 2000);
                } else {
                    //Guide to screen home
                    Toast.makeText(getApplicationContext(), getString(R.string.error_plz_retry), Toast.LENGTH_SHORT).show();
                    // For any other err_code, CLEAR_TOP removes the activities above an existing
                    // MainActivity instead of stacking a new one.
                    Intent intent = new Intent(GiftCodeHistory.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    GiftCodeHistory.this.finish();
                }
            } catch (JSONException je) {
                // A body that is not JSON or lacks err_code is only logged. The dialog is already
                // closed and neither view has been shown, so only the back button remains usable.
                Log.e("DEBUGE", "unexpected JSON exception", je);
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hidePDialog();
            Toast.makeText(getApplicationContext(), getString(R.string.errror_network), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(GiftCodeHistory.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            GiftCodeHistory.this.finish();
        }
    };

    /**
     * The field is set to null after dismissing, so a second call does nothing. Both listeners
     * call this before anything else.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
