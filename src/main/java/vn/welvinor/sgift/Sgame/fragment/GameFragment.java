/*
 * Shows a pull-to-refresh list of games from the server and reports each listed game found
 * installed on the device. onCreateView shows a progress dialog, builds the adapter over
 * listItemGames and sends the first request. Its answer goes to response, which parses the games
 * and attaches the adapter; a pull runs PullToRefreshDataTask, whose answer goes to
 * responseRefresh, which rewrites the adapter's data in place. For each installed game both
 * handlers start an InstalledAsync task, whose answer reaches responseAsync. An err_code of 998
 * stores the returned session, then two seconds later logs out and opens the login screen as a new
 * task.
 */
package vn.welvinor.sgift.Sgame.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.welvinor.sgift.LoginActivity;
import vn.welvinor.sgift.R;
import vn.welvinor.sgift.Sgame.RequestWithAuth;
import vn.welvinor.sgift.Sgame.UserSessionManager;
import vn.welvinor.sgift.Sgame.Utils;
import vn.welvinor.sgift.Sgame.adapter.CustomGamesAdapter;
import vn.welvinor.sgift.Sgame.model.ListGames;

public class GameFragment extends Fragment {
    /**
     * Filled by the first-load handler; the adapter is built over this list in onCreateView.
     */
    public ArrayList<ListGames> listItemGames = new ArrayList<ListGames>();
    CustomGamesAdapter adapter;
    PullAndLoadListView gamesListView;
    /**
     * Set to null by hidePDialog, so later calls to it do nothing.
     */
    ProgressDialog pDialog;
    RequestWithAuth requestWithAuth;
    /**
     * Assigned only in the 998 branches and read by their delayed logout task.
     */
    UserSessionManager sessionManager;
    /**
     * Built in onCreateView; both list handlers use it to check each game's install state.
     */
    Utils utils;

    /**
     * Handles the first load: refills listItemGames and only then attaches the adapter to the list
     * view. A fragment that has left its activity ignores the answer.
     */
    private Response.Listener response = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            // hide progress dialog
            hidePDialog();
            // The dialog is dismissed before this check, so it also closes when the fragment has
            // already left its activity.
            if (!isAdded()) return;
            try {
                JSONObject jsonObject = new JSONObject(s);
                // 0 means success and 998 an expired session; any other code gives a retry toast,
                // and a missing err_code throws and is only logged below.
                if (jsonObject.getInt("err_code") == 0) {
                    String games = jsonObject.getString("games");
                    try {
                        JSONArray listGames = new JSONArray(games);
                        // Cleared first so a repeated first load does not duplicate games.
                        listItemGames.clear();
                        if (listGames.length() > 0) {
                            for (int i = 0; i < listGames.length(); i++) {
                                // Each game is parsed on its own, so one with a missing field is
                                // skipped and the rest still show; if the second of three lacks
                                // "photo", two games are listed.
                                try {
                                    JSONObject obj = listGames.getJSONObject(i);
                                    ListGames gameItem = new ListGames();
                                    gameItem.setGameID(obj.getString("id"));
                                    gameItem.setGameName(obj.getString("name"));
                                    gameItem.setUrlAvatar(obj.getString("photo"));
                                    gameItem.setUrlReference(obj.getString("download_link_android"));
                                    gameItem.setDownloadNumber(obj.getInt("download_number"));
                                    gameItem.setPointReceived(obj.getInt("spoint_received"));
                                    // The package name comes from the Android download link and
                                    // drives the install check next.
                                    String packageName = utils.getPackageName(obj.getString("download_link_android"));

                                    gameItem.setPackageName(packageName);

                                    Boolean isInstalled = utils.isAppInstalled(packageName);
                                    gameItem.setInstalled(isInstalled);

                                    // A report goes out every time an installed game is loaded, on
                                    // first load and on each refresh; responseAsync toasts only
                                    // when the server answers err_code 0.
                                    if (isInstalled) {
                                        new InstalledAsync()
                                                .execute(obj.getString("id"));
                                    }
                                    listItemGames.add(gameItem);
                                } catch (JSONException e) {
                                    Log.d("ERORR JSON", e.toString());
                                }

                            }
                        }
                        // Attached even when no game arrived, so a later refresh shows its games.
                        gamesListView.setAdapter(adapter);

                    } catch (JSONException e) {
                        Log.d("LISTSGAME", e.toString());
                    }
                } else if (jsonObject.getInt("err_code") == 998) {
                    final Context context = getActivity().getApplicationContext();
                    sessionManager = new UserSessionManager(context);
                    sessionManager.createRequestSession(jsonObject.getString("session"));
                    Toast.makeText(context,
                            getString(R.string.expired_session),
                            Toast.LENGTH_SHORT).show();
                    // The task runs on a timer thread and uses the application context, so it
                    // still works if the fragment is detached by then.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            sessionManager.logoutUser();
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }, 2000);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.error_plz_retry),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Log.e("DEBUGE", "unexpected JSON exception", e);
            }
        }
    };
    /**
     * Shared by the first load and by refreshes; after the first answer pDialog is already null,
     * so only the toast has an effect.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            hidePDialog();
            if (!isAdded()) return;
            Toast.makeText(getActivity().getApplicationContext(),
                    getString(R.string.errror_network), Toast.LENGTH_LONG)
                    .show();
        }
    };
    /**
     * Register when user installed = true*
     */
    private Response.Listener responseAsync = new Response.Listener<String>() {
        // The install report's answer: on success it toasts the bonus amount read from "sg"; other
        // codes are ignored.
        @Override
        public void onResponse(String s) {
            if (!isAdded()) return;
            try {
                JSONObject jsonObject = new JSONObject(s);
                Log.d("GAMEINSTALL", jsonObject.toString());
                if (jsonObject.getInt("err_code") == 0) {
                    //Bonus point for user install game
                    Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.notif_bonus_point) +
                                    " " + jsonObject.getInt("sg") +
                                    " " + getString(R.string.unit),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Log.e("DEBUGE", "unexpected JSON exception", e);
            }
        }
    };
    /**
     * Failed install reports are only logged; the user sees nothing.
     */
    private Response.ErrorListener errorListenerAsync = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Log.e("DEBUGE", volleyError.toString());
        }
    };
    /**
     * Unlike the first-load handler, this one does not touch the dialog and does not call
     * setAdapter; it edits the adapter's own data.
     */
    private Response.Listener responseRefresh = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            if (!isAdded()) return;
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getInt("err_code") == 0) {
                    String games = jsonObject.getString("games");
                    try {
                        // Cleared in place so the attached adapter keeps the same list;
                        // notifyDataSetChanged below redraws it.
                        adapter.getData().clear();
                        JSONArray listGames = new JSONArray(games);
                        for (int i = 0; i < listGames.length(); i++) {
                            try {
                                JSONObject obj = listGames.getJSONObject(i);
                                ListGames gameItem = new ListGames();
                                gameItem.setGameID(obj.getString("id"));
                                gameItem.setGameName(obj.getString("name"));
                                gameItem.setUrlAvatar(obj.getString("photo"));
                                gameItem.setUrlReference(obj.getString("download_link_android"));
                                gameItem.setDownloadNumber(obj.getInt("download_number"));
                                gameItem.setPointReceived(obj.getInt("spoint_received"));
                                String packageName = utils.getPackageName(obj.getString("download_link_android"));

                                gameItem.setPackageName(packageName);
                                Boolean isInstalled = utils.isAppInstalled(packageName);
                                gameItem.setInstalled(isInstalled);
                                if (isInstalled) {
                                    new InstalledAsync()
                                            .execute(obj.getString("id"));
                                }
                                adapter.getData().add(gameItem);
                            } catch (JSONException e) {
                                Log.d("ERORR JSON", e.toString());
                            }

                        }
                        // Without this call the list view would keep drawing the old rows.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        Log.d("LISTSGAME", e.toString());
                    }
                } else if (jsonObject.getInt("err_code") == 998) {
                    // The same expired-session handling as the first load: store the session,
                    // toast, then log out after two seconds.
                    final Context context = getActivity().getApplicationContext();
                    sessionManager = new UserSessionManager(context);
                    sessionManager.createRequestSession(jsonObject.getString("session"));
                    Toast.makeText(context,
                            getString(R.string.expired_session),
                            Toast.LENGTH_SHORT).show();
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            sessionManager.logoutUser();
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }, 2000);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.error_plz_retry),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Log.e("DEBUGE", "unexpected JSON exception", e);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_games, container,
                false);
        // Loading Game
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getString(R.string.loading));
        pDialog.setIndeterminate(false);
        // The dialog is shown before the request is sent and dismissed by either listener through
        // hidePDialog, or when the view is destroyed.
        pDialog.show();
        // The adapter must exist before the request is sent, because the success handler attaches
        // it.
        adapter = new CustomGamesAdapter(getActivity().getApplicationContext(),
                listItemGames);
        requestWithAuth = new RequestWithAuth(getActivity()
                .getApplicationContext());
        utils = new Utils(getActivity().getApplicationContext());
        // The request goes out before gamesListView is looked up; Volley delivers answers on the
        // main thread after onCreateView returns, so the field is set by then.
        requestWithAuth.getGames(response, errorListener);
        gamesListView = (PullAndLoadListView) rootView
                .findViewById(R.id.gamesListView);
        // Each pull starts a new task; there is no check for a refresh already running.
        gamesListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Do work to refresh the list here.
                new PullToRefreshDataTask().execute();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps a still-showing dialog from outliving the view it belongs to.
        hidePDialog();
    }

    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Waits one second in the background and then queues the refresh request. onPostExecute runs
     * once the request is queued; the list itself changes later, in responseRefresh.
     */
    private class PullToRefreshDataTask extends
            AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()) {
                try {
                    // If the sleep is interrupted the request is not sent, but onPostExecute still
                    // ends the refresh indicator.
                    Thread.sleep(1000);
                    requestWithAuth.getGames(responseRefresh, errorListener);
                } catch (InterruptedException e) {
                    Log.d("DEBUGE", e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Call onRefreshComplete when the list has been refreshed.
            gamesListView.onRefreshComplete();

            super.onPostExecute(result);

        }

        @Override
        protected void onCancelled() {
            // A cancelled task resets the load-more indicator rather than the refresh one.
            gamesListView.onLoadMoreComplete();
        }

    }

    /**
     * Sends the install report for the game id in data[0]; it creates its own request helper from
     * the application context taken when the task is made, so it still reports once the fragment
     * is detached.
     */
    class InstalledAsync extends AsyncTask<String, String, String> {
        /**
         * Read when the task is created, which happens inside handlers that have already checked
         * isAdded, so getActivity is not null here.
         */
        private final Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... data) {
            // Each task makes its own request helper from the stored context instead of using the
            // fragment's field.
            RequestWithAuth requestWithAuth = new RequestWithAuth(context);
            try {
                // If execute is called with no argument this throws, and the exception is caught
                // and logged below.
                String gameId = data[0];
                requestWithAuth.gameInstalled(gameId, responseAsync, errorListenerAsync);
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String data) {
        }
    }
}
