/*
 * Shows one game passed in through the "game" serializable extra, with its name, image, download
 * count, points and description. The description comes from CacheSgame when present; otherwise it
 * is requested from the server through RequestWithAuth. The two listener fields handle that reply
 * and update both the views and the cache. The main button either launches the installed app or
 * opens the game's reference URL. Session timeouts send the user back to login, and other failures
 * return to MainActivity.
 */
package vn.welvinor.sgift;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import vn.welvinor.sgift.Sgame.CacheSgame;
import vn.welvinor.sgift.Sgame.MySingleton;
import vn.welvinor.sgift.Sgame.RequestWithAuth;
import vn.welvinor.sgift.Sgame.UserSessionManager;
import vn.welvinor.sgift.Sgame.Utils;
import vn.welvinor.sgift.Sgame.model.ListGames;

public class GameDetail extends Activity {
    private final String TAG = "GAMEDETAIL";
    ListGames listGames;
    NetworkImageView gamePhotoDetailImageView;
    TextView gameNameDetail;
    TextView downloadNumberDetail;
    TextView gameDescriptionDetail;
    TextView pointReceivedDetail;
    RequestWithAuth requestWithAuth;
    Utils utils;
    ImageLoader imageLoader;
    CacheSgame cacheSgame;
    UserSessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);

        // Volley's shared image loader lets NetworkImageView fetch and cache the game photo.
        imageLoader = MySingleton.getInstance(getApplicationContext()).getImageLoader();
        Intent intent_game = getIntent();
        // The activity expects this extra; every later step reads listGames.
        listGames = (ListGames) intent_game.getSerializableExtra("game");
        gameNameDetail = (TextView)findViewById(R.id.gameNameDetailTextView);
        downloadNumberDetail = (TextView)findViewById(R.id.numberDownloadDetailTextView);
        gameDescriptionDetail = (TextView)findViewById(R.id.gameDescriptionDetail);
        pointReceivedDetail = (TextView)findViewById(R.id.pointReceivedDetail);
        gameNameDetail.setText(listGames.getGameName());
        gamePhotoDetailImageView  = (NetworkImageView)findViewById(R.id.gamePhotoDetailImageView);
        gamePhotoDetailImageView.setImageUrl(listGames.getUrlAvatar(), imageLoader);
        // Appending to a string turns the value into text; a bare int would be taken by setText as
        // a resource ID.
        downloadNumberDetail.setText(listGames.getDownloadNumber() + "");
        pointReceivedDetail.setText(listGames.getPointReceived() + " " + getString(R.string.unit));
        sessionManager = new UserSessionManager(getApplicationContext());
        cacheSgame = new CacheSgame(getApplicationContext());
        // The cache key is the game ID as a string. A successful reply stores the description
        // under the ID string from the server, so later visits skip the request.
        String detail=  cacheSgame.getGameContent(listGames.getGameID() + "");
        if (detail == null){
            requestWithAuth = new RequestWithAuth(getApplicationContext());
            // response and errorListener are field initializers, so they are already set when
            // onCreate runs, even though they are declared below it.
            requestWithAuth.getGameDetail(listGames.getGameID(), response, errorListener);
        }
        else gameDescriptionDetail.setText(detail);
        // Sự kiện khi bấm vào nút chơi hoặc tải game
        ImageView gameDownloadPlayButton = (ImageView) findViewById(R.id.gameDownloadPlayButton);
        if (listGames.isInstalled())
            gameDownloadPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.button_game_play));
        else
            gameDownloadPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.button_game_download));
        gameDownloadPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks the install state at click time, which decides between launching the
                // package and opening the download URL in a viewer activity.
                if(listGames.isInstalled()){
                    utils = new Utils(getApplicationContext());
                    utils.launchAppInstalled(listGames.getPackageName());
                }else{
                    String Url =listGames.getUrlReference();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
                    startActivity(i);
                }

            }
        });

        ImageView menuButton =(ImageView) findViewById(R.id.backButtonGameDetail);
        // Sự kiện khi bấm vào nút quay lại
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GameDetail.this.finish();
                }
        });
    }
    private Response.Listener<String> response = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject responseJSON = new JSONObject(response);
                // A missing err_code throws JSONException, which the outer catch turns into a
                // return to MainActivity.
                if (responseJSON.getInt("err_code") == 0) {
                    // Missing game fields are only logged, so the activity stays open with
                    // whatever the views already show.
                    try {
                        JSONObject game = responseJSON.getJSONObject("game");
                        gameNameDetail.setText(game.getString("name"));
                        gameDescriptionDetail.setText(game.getString("description"));
                        cacheSgame.setGameContent(game.getString("id"), game.getString("description"));
                    }catch (JSONException e){
                        Log.d("GAME DETAIL", e.toString());
                    }
                } else if (responseJSON.getInt("err_code") == 998) {
                    // Session time out.
                    sessionManager.createRequestSession(responseJSON.getString("session"));
                    Toast.makeText(getApplicationContext(), "Plz try again!", Toast.LENGTH_LONG).show();
                    Timer timer = new Timer();
                    TimerTask asynchTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer's thread after the delay, which lets the long
                            // toast appear before logout.
                            sessionManager.logoutUser();
                            Intent intent = new Intent(GameDetail.this, LoginActivity.class);
                            // CLEAR_TASK together with NEW_TASK empties the current task, so
                            // LoginActivity becomes its root and Back cannot return here.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    };
                    timer.schedule(asynchTask, 2000);
                } else {
                    // Any other error code is treated as an unknown game.
                    Toast.makeText(getApplicationContext(), "Game not exist!", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(GameDetail.this, MainActivity.class);
                    // CLEAR_TOP finishes the activities above an existing MainActivity instead of
                    // stacking a new one on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            } catch (JSONException ex) {
                Log.e("DEBUGE", "unexpected JSON exception", ex);
                Intent intent = new Intent(GameDetail.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    };

    //Lỗi khi gửi request
    private  Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Any Volley failure, such as no connection or a timeout, leaves this screen and goes
            // back to MainActivity.
            Toast.makeText(getApplicationContext(), "Plz check your connect network!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(GameDetail.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };
}
