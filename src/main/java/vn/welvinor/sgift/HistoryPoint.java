/*
 * Shows the spoint history returned by RequestWithAuth.spointHistory, loaded with one request from
 * onCreate. The list and the empty-history message both start hidden, and the reply makes one of
 * them visible: the list when "histories" has entries, the message when it is empty. An
 * expired-session reply logs the user out and opens LoginActivity after a delay. Other error codes
 * and network failures return to MainActivity.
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
import vn.welvinor.sgift.Sgame.adapter.HistorySpointAdapter;
import vn.welvinor.sgift.Sgame.model.Spoint;

public class HistoryPoint extends Activity {
    private ListView listView;
    private HistorySpointAdapter adapter;
    /**
     * Filled by response and shown through the adapter created in onCreate. Nothing here clears
     * it, because the screen loads only once.
     */
    private ArrayList<Spoint> spoints = new ArrayList<>();
    private ProgressDialog pDialog;
    private RequestWithAuth requestWithAuth;
    /**
     * Stays null until a 998 reply, where it is created just before it is used.
     */
    private UserSessionManager sessionManager;
    private TextView noSpointDisplay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_point);

        ImageView backButtonHistorySpoint = (ImageView) findViewById(R.id.backButtonHistorySpoint);
        backButtonHistorySpoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.listViewSpointHistory);
        adapter = new HistorySpointAdapter(this,spoints);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loading));
        pDialog.show();
        requestWithAuth = new RequestWithAuth(getApplicationContext());
        // Its reply decides which of the two views hidden below becomes visible.
        requestWithAuth.spointHistory(response,errorListener);
        noSpointDisplay = (TextView) findViewById(R.id.noSpointDisplay);
        listView.setVisibility(View.GONE);
        noSpointDisplay.setVisibility(View.GONE);
    }
    /**
     * Handles the history reply. For err_code 0, each entry of "histories" becomes a Spoint built
     * from num_sg (read as an int), game, reason and ts. An entry missing any of these keys is
     * logged and skipped.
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
                        jArray = object.getJSONArray("histories");
                        // The list is made visible as soon as the array is non-empty, even if
                        // every entry then fails to parse. An empty array shows only the message.
                        if(jArray.length() > 0){
                            listView.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jArray.length(); i++) {
                                try {
                                    JSONObject object1 = jArray.getJSONObject(i);
                                    Spoint temp = new Spoint();
                                    temp.setSpoint(object1.getInt("num_sg"));
                                    temp.setGame(object1.getString("game"));
                                    temp.setReason(object1.getString("reason"));
                                    temp.setTime(object1.getString("ts"));
                                    spoints.add(temp);
                                } catch (JSONException e) {
                                    Log.d("ERORR JSON",e.toString()) ;
                                }
                            }
                            listView.setAdapter(adapter);
                        }
                        else{
                            noSpointDisplay.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        Log.d("EXCHANGE HISTORY",e.toString());
                    }
                }else if(object.getInt("err_code") == 998){
                    // Stores the "session" value from the reply, then tells the user the session
                    // expired.
                    sessionManager = new UserSessionManager(getApplicationContext());
                    sessionManager.createRequestSession(object.getString("session"));
                    Toast.makeText(getApplicationContext(),getString(R.string.expired_session),Toast.LENGTH_SHORT).show();
                    // After 2000 ms the timer's own background thread logs the user out and opens
                    // LoginActivity.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            sessionManager.logoutUser();
                            Intent intent =new Intent(HistoryPoint.this, LoginActivity.class);
                            // CLEAR_TASK together with NEW_TASK starts LoginActivity as the only
                            // activity of a fresh task, so Back cannot return to this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            HistoryPoint.this.finish();

                        }
                    },2000);

                }else{
                    // Any other err_code is reported with the network-error text, and the screen
                    // returns to MainActivity.
                    Toast.makeText(getApplicationContext(),getString(R.string.errror_network),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(HistoryPoint.this,MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    HistoryPoint.this.finish();
                }

            } catch (JSONException e) {
                // A reply that is not JSON, or that lacks "err_code" (or "session" when the code
                // is 998), is only logged. The dialog is already dismissed and both views stay
                // hidden, which leaves an empty screen.
                Log.e("DEBUGE", "unexpected JSON exception", e);
            }
        }
    };
    /**
     * A network failure shows a long toast and returns to MainActivity, clearing the activities
     * above it.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hidePDialog();
            Toast.makeText(getApplicationContext(),getString(R.string.errror_network),Toast.LENGTH_LONG).show();
            Intent intent = new Intent(HistoryPoint.this,MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            HistoryPoint.this.finish();
        }
    };
    /**
     * Sets the field to null so a second call does nothing.
     */
    private void hidePDialog() {
        if(pDialog != null){
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
