/*
 * Shows one gift code's details and lets the user spend points to exchange it. onCreate reads the
 * GiftCode and its ListGiftCode from the starting Intent and fills in the name and price. It then
 * shows any cached description and avatar for the gift ID and asks the server for fresh details
 * through RequestWithAuth, which replies to the response and errorListener pair. Tapping exchange
 * runs ExchangeSync, which sends the exchange request with responseExchange and
 * errorListenerExchange. Those reveal the hidden code box or react to the server's error code.
 * Several failure paths send the user back to GiftCodeList with the stored ListGiftCode as the
 * "game" extra.
 */
package vn.welvinor.sgift;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import vn.welvinor.sgift.Sgame.CacheSgame;
import vn.welvinor.sgift.Sgame.MySingleton;
import vn.welvinor.sgift.Sgame.RequestWithAuth;
import vn.welvinor.sgift.Sgame.UserSessionManager;
import vn.welvinor.sgift.Sgame.Utils;
import vn.welvinor.sgift.Sgame.model.GiftCode;
import vn.welvinor.sgift.Sgame.model.ListGiftCode;

public class GiftCodeDetail extends Activity {
    TextView giftItemDescription, numberGiftItems;
    Button exchangeGiftCode, copyGiftCode;
    RequestWithAuth requestWithAuth;
    CacheSgame cacheSgame;
    /**
     * onCreate uses this right away, so the starting Intent must carry a GiftCode under "gift".
     * Its gift ID keys the cache lookups, the detail request and the exchange request.
     */
    GiftCode giftCode;
    ListGiftCode listGiftCode;
    NetworkImageView avatarGiftItem;
    ImageLoader imageLoader;
    /**
     * These code-box views start hidden and only responseExchange shows them. showGiftCodeTextView
     * labels a fresh exchange (err_code 0) and exchangedGiftcode labels a code the user already
     * had (err_code 403).
     */
    TextView showGiftCodeTextView, giftCodeEditText, exchangedGiftcode;
    RelativeLayout giftCodeLayoutBox;
    /**
     * A new dialog is created in each ExchangeSync.onPreExecute and dismissed in its
     * onPostExecute. It is not cancelable, so the user cannot back out of it while it is shown.
     */
    private ProgressDialog prgDialog;
    UserSessionManager sessionManager;
    private final String TAG = "GIFTCODEDETAIL";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_code_detail);
        imageLoader = MySingleton.getInstance(getApplicationContext()).getImageLoader();
        giftCode = (GiftCode) getIntent().getSerializableExtra("gift");
        // Need list object for back on click function return
        listGiftCode = (ListGiftCode) getIntent().getSerializableExtra("game");
        TextView giftItemName = (TextView) findViewById(R.id.giftItemNameDetail);
        giftItemName.setText(giftCode.getGiftName());
        TextView giftItemPrice = (TextView) findViewById(R.id.giftItemPrice);
        giftItemPrice.setText(giftCode.getPrice() + " " + getString(R.string.unit));


        avatarGiftItem = (NetworkImageView) findViewById(R.id.giftItemAvatarDetail);
        giftItemDescription = (TextView) findViewById(R.id.giftItemDescription);
        numberGiftItems = (TextView) findViewById(R.id.numberGiftItems);
        showGiftCodeTextView = (TextView) findViewById(R.id.showGiftCodeTextView);
        giftCodeEditText = (TextView) findViewById(R.id.giftCodeEditText);
        exchangedGiftcode = (TextView) findViewById(R.id.exchangedGiftCode);
        giftCodeLayoutBox = (RelativeLayout) findViewById(R.id.giftCodeLayoutBox);
        copyGiftCode = (Button) findViewById(R.id.copyGiftCode);

        copyGiftCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.copyToClipboard(getApplicationContext(), giftCodeEditText.getText().toString())) {
                    Utils.showToastShort(getApplicationContext(), getString(R.string.copied));
                }

            }
        });

//        Hide view until data come
        copyGiftCode.setVisibility(View.GONE);
        giftCodeLayoutBox.setVisibility(View.GONE);
        exchangedGiftcode.setVisibility(View.GONE);
        showGiftCodeTextView.setVisibility(View.GONE);
        giftCodeEditText.setVisibility(View.GONE);


        // SessionManager
        sessionManager = new UserSessionManager(getApplicationContext());

        cacheSgame = new CacheSgame(getApplicationContext()); // Get cache

        // The cached description and avatar URL are keyed by gift ID and rewritten by response
        // after each successful detail load. A repeat visit therefore shows the last known values
        // at once while the fresh request runs. A null means nothing is cached, and the view keeps
        // its layout default.
        String cacheDescription = cacheSgame.getGiftContent(giftCode.getGiftID()); // Get cache sgame detail data
        String cacheImageAvatar = cacheSgame.getGiftAvatar(giftCode.getGiftID()); // Get cache sgame detail data


        if (cacheDescription != null) {
            giftItemDescription.setText(cacheDescription);
        }


        if (cacheImageAvatar != null) {
            avatarGiftItem.setImageUrl(cacheImageAvatar, imageLoader);
        }

        exchangeGiftCode = (Button) findViewById(R.id.exchangeGiftCode);
        exchangeGiftCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AsyncTask instance can be executed only once, so each tap builds a new
                // ExchangeSync and passes the gift ID as its single parameter.
                new ExchangeSync().execute(giftCode.getGiftID());
            }
        });

        ImageView menuButton = (ImageView) findViewById(R.id.backButtonGiftCodeDetail);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftCodeDetail.this.finish();
            }
        });

         /*Request data by Volley Wrapper*/
        requestWithAuth = new RequestWithAuth(getApplicationContext());
        // The request is sent only after the views, listeners and cached values are in place, so a
        // reply from the server overwrites the cached text and image.
        requestWithAuth.getGiftItemDetail(giftCode.getGiftID(), response, errorListener);


    }

    private Response.Listener <String> response = new Response.Listener <String>() {
        @Override
        public void onResponse(String response) {
            // The reply is handled by err_code. With 0, the description, image and available count
            // are filled in and the cache is refreshed under the server's "id". With 998, the
            // returned session is stored through createRequestSession and the user goes back to
            // the list to retry. Any other code, or a body that is not JSON or lacks err_code,
            // also goes back to the list. A missing field inside "giftcode" is only logged, and
            // the screen stays open, possibly partly filled.
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("err_code") == 0) {
                    try {
                        JSONObject giftItemInfo = jsonObject.getJSONObject("giftcode");
                        giftItemDescription.setText(giftItemInfo.getString("detail"));
                        avatarGiftItem.setImageUrl(giftItemInfo.getString("photo"), imageLoader);
                        numberGiftItems.setText(giftItemInfo.getString("available"));
                        cacheSgame.setGiftContent(giftItemInfo.getString("id"), giftItemInfo.getString("detail"));
                        cacheSgame.setGiftAvatar(giftItemInfo.getString("id"), giftItemInfo.getString("photo"));

                    } catch (JSONException e) {
                        Log.d("GIFTITEM DETAIL", e.toString());
                    }

                } else if (jsonObject.getInt("err_code") == 998) {
                    // Session expired, alert and recreate new request session for one more.
                    sessionManager.createRequestSession(jsonObject.getString("session")); //Create request session for one more try

                    Toast.makeText(getApplicationContext(), getString(R.string.error_plz_retry), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(GiftCodeDetail.this, GiftCodeList.class);
                    intent.putExtra("game", listGiftCode);
                    // With FLAG_ACTIVITY_CLEAR_TOP, if a GiftCodeList is already in the back
                    // stack, the activities above it are removed instead of stacking a new list on
                    // top. The "game" extra carries the ListGiftCode back to it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    GiftCodeDetail.this.finish();
                } else {
                    // ERR OTHER SHOW ALERT AND REDIRECT BACK TO SGAME LIST
                    Toast.makeText(getApplicationContext(), getString(R.string.game_not_exist), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(GiftCodeDetail.this, GiftCodeList.class);
                    intent.putExtra("game", listGiftCode);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    GiftCodeDetail.this.finish();
                }
            } catch (JSONException je) {
                // A parse failure returns to the list without a toast. The other failure paths
                // show one.
                Log.e("DEBUGE", "unexpected JSON exception", je);
                //return prev screen
                Intent intent = new Intent(GiftCodeDetail.this, GiftCodeList.class);
                intent.putExtra("game", listGiftCode);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                GiftCodeDetail.this.finish();
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Any Volley failure of the detail request, such as a network error, a timeout or an
            // error status, shows a retry toast and returns to the list. It builds the same Intent
            // as the failure branches of response.
            Toast.makeText(getApplicationContext(), getString(R.string.error_plz_retry), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(GiftCodeDetail.this, GiftCodeList.class);
            intent.putExtra("game", listGiftCode);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            GiftCodeDetail.this.finish();

        }
    };

    // Response
    private Response.Listener <String> responseExchange = new Response.Listener <String>() {

        @Override
        public void onResponse(String response) {

            // The exchange reply is also mapped by err_code. With 0, the new code is shown under
            // its label. With 403, a code exchanged earlier is shown, swapping
            // showGiftCodeTextView for exchangedGiftcode. Codes 300, 401 and 402 only show a toast
            // and keep the screen. With 998, the new session is stored, and after 2000 ms the user
            // is logged out and sent to LoginActivity. Any other code returns to the list. A body
            // that cannot be parsed is only logged.
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("err_code") == 0) {
                    //show giftcode
                    giftCodeEditText.setText(jsonObject.getString("giftcode"));
                    showGiftCodeTextView.setVisibility(View.VISIBLE);
                    giftCodeEditText.setVisibility(View.VISIBLE);
                    copyGiftCode.setVisibility(View.VISIBLE);
                    giftCodeLayoutBox.setVisibility(View.VISIBLE);
                } else if (jsonObject.getInt("err_code") == 300) {
                    Toast.makeText(getApplicationContext(), getString(R.string.need_re_login), Toast.LENGTH_SHORT).show();

                } else if (jsonObject.getInt("err_code") == 401) {
                    Toast.makeText(getApplicationContext(), getString(R.string.point_not_enough) + " " + getString(R.string.unit), Toast.LENGTH_SHORT).show();
                } else if (jsonObject.getInt("err_code") == 402) {
                    Toast.makeText(getApplicationContext(), getString(R.string.giftcode_sold_out), Toast.LENGTH_SHORT).show();

                } else if (jsonObject.getInt("err_code") == 403) {
                    //show already exchanged giftcode
                    giftCodeEditText.setText(jsonObject.getString("giftcode"));
                    // This label is hidden explicitly because an earlier tap in this activity that
                    // got err_code 0 would otherwise leave it visible next to the exchanged label.
                    showGiftCodeTextView.setVisibility(View.GONE);
                    exchangedGiftcode.setVisibility(View.VISIBLE);
                    giftCodeEditText.setVisibility(View.VISIBLE);
                    copyGiftCode.setVisibility(View.VISIBLE);
                    giftCodeLayoutBox.setVisibility(View.VISIBLE);

                } else if (jsonObject.getInt("err_code") == 998) {
                    sessionManager.createRequestSession(jsonObject.getString("session")); //Create request session for one more try
                    Toast.makeText(getApplicationContext(), getString(R.string.expired_session), Toast.LENGTH_SHORT).show();

                    //log out after a two second delay
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            sessionManager.logoutUser();
                            //login
                            Intent intent = new Intent(GiftCodeDetail.this, LoginActivity.class);
                            // CLEAR_TASK together with NEW_TASK starts LoginActivity in a fresh
                            // task, so this screen and everything below it drop out of back
                            // navigation.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            GiftCodeDetail.this.finish();

                        }
                    }, 2000);

                } else {
                    // ERR OTHER SHOW ALERT AND REDIRECT BACK TO SGAME LIST
                    Toast.makeText(getApplicationContext(), getString(R.string.giftcode_not_exist), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(GiftCodeDetail.this, GiftCodeList.class);
                    intent.putExtra("game", listGiftCode);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    GiftCodeDetail.this.finish();
                }
            } catch (JSONException je) {
                // Handle JSON Exception
                Log.e("DEBUGE", "unexpected JSON exception", je);
            }
        }
    };

    // ErrorResponse
    private Response.ErrorListener errorListenerExchange = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed exchange request shows a short retry toast and sends the user back to the
            // list, with the same extras and flags used elsewhere in this class.
            Toast.makeText(getApplicationContext(), getString(R.string.error_plz_retry), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(GiftCodeDetail.this, GiftCodeList.class);
            intent.putExtra("game", listGiftCode);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            GiftCodeDetail.this.finish();
        }
    };


    /**
     * Puts a modal progress dialog on screen before the exchange call is issued. Its only input is
     * the gift ID, and its result is always null.
     */
    class ExchangeSync extends AsyncTask <String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog = new ProgressDialog(GiftCodeDetail.this);
            prgDialog.setMessage(getString(R.string.processing));
            prgDialog.setCancelable(false);
            prgDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String giftCodeId = params[0];
                // This replaces the RequestWithAuth set in onCreate. Any exception thrown while
                // building or sending the request is logged, and the task still completes
                // normally, so onPostExecute runs either way.
                requestWithAuth = new RequestWithAuth(getApplicationContext());
                requestWithAuth.exchangeGiftCode(giftCodeId, responseExchange, errorListenerExchange);


            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog created in onPreExecute is closed here, once doInBackground has returned.
            prgDialog.dismiss();
        }
    }
}
