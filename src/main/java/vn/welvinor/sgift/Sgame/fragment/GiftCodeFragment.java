/*
 * Loads a list of games with their gift-code counts and shows them in a pull-to-refresh list. The
 * first request goes out in onCreateView with a progress dialog, and its listener fills
 * listGiftCodes, which the adapter was built on, and then attaches that adapter. Each pull runs
 * PullToRefreshDataTask, which waits, sends the same request again, and hands the answer to
 * responseRefresh. That listener refills the adapter's data and notifies it. Both listeners read
 * the same JSON: err_code, a "games" array of id, name, num_of_code and photo, and for err_code
 * 998 a "session" value that is stored before a delayed logout to LoginActivity.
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
import vn.welvinor.sgift.Sgame.adapter.CustomGiftCodeAdapter;
import vn.welvinor.sgift.Sgame.model.ListGiftCode;

public class GiftCodeFragment extends Fragment {

    ProgressDialog pDialog;
    PullAndLoadListView giftCodesListView;
    /**
     * Backing list handed to the adapter at creation. The first-load listener clears and refills
     * it in place, so the adapter sees the new rows without being rebuilt.
     */
    public ArrayList<ListGiftCode> listGiftCodes = new ArrayList<ListGiftCode>();
    CustomGiftCodeAdapter adapter;
    /**
     * Created once in onCreateView and reused by every refresh task, so a refresh depends on
     * onCreateView having run first.
     */
    RequestWithAuth requestWithAuth ;
    /**
     * Assigned only in an err_code 998 branch. The timer task reads it two seconds later to log
     * the user out.
     */
    UserSessionManager sessionManager;
        public GiftCodeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gift_code, container, false);
        // The dialog is shown before the request goes out and is dismissed by whichever callback
        // runs first, or when the view is destroyed. It is nulled there, so a second dismiss does
        // nothing.
        pDialog = new ProgressDialog(getActivity());
        // Showing progress dialog before making http request
        pDialog.setMessage(getString(R.string.loading));
        pDialog.setIndeterminate(false);
        pDialog.show();

        // The adapter is built before the request is sent, so the rows the response adds to
        // listGiftCodes land in the list this adapter already holds.
        adapter = new CustomGiftCodeAdapter(getActivity().getApplicationContext(), listGiftCodes);
        requestWithAuth = new RequestWithAuth(getActivity().getApplicationContext());
        // The listener uses giftCodesListView, which is assigned just below. This order relies on
        // the answer being delivered after onCreateView has returned.
        requestWithAuth.getGiftCodeByGame(response,errorListener);
        giftCodesListView = (PullAndLoadListView) rootView.findViewById(R.id.giftCodeListView);
        // Every pull starts a new task instance, because an AsyncTask can be executed only once.
        giftCodesListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new PullToRefreshDataTask().execute();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog if the first load has not answered yet, so it does not outlive the
        // view.
        hidePDialog();
    }

    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }



    /**
     * Handles the first load. err_code 0 carries a "games" array, 998 means the session expired,
     * and any other value is shown as a network error. A fragment that has left its activity
     * ignores the answer.
     */
    private Response.Listener response=new Response.Listener<String>()
    {
        @Override
        public void onResponse(String s)
        {
            // The dialog is dismissed before the isAdded check, so it closes even when the answer
            // is then ignored.
            hidePDialog();
            if (!isAdded()) return;
            try
            {
                JSONObject jsonObject=new JSONObject(s);
                // A missing or non-numeric err_code throws JSONException. The outer catch only
                // logs it, and the list is left as it was.
                if (jsonObject.getInt("err_code")==0)
                {
                    // The array is read as text and parsed again. With org.json, getString on an
                    // array value returns its JSON text.
                    String usersJSON=jsonObject.getString("games");
                    try
                    {
                        JSONArray usersArray=new JSONArray(usersJSON);
                        // The list is cleared only after the array has parsed, so a malformed
                        // "games" value keeps the old rows. Clearing also stops a repeated load
                        // from duplicating rows.
                        listGiftCodes.clear();
                        if (usersArray.length()>0){
                            // An entry missing a field is skipped and logged. For example, with 3
                            // entries where the second lacks "photo", its earlier setters run but
                            // add is never reached, so 2 rows are shown.
                            for (int i = 0; i < usersArray.length(); i++) {
                                try
                                {
                                    JSONObject userJSON=usersArray.getJSONObject(i);
                                    ListGiftCode listGiftCode=new ListGiftCode();
                                    listGiftCode.setGameID(userJSON.getString("id"));
                                    listGiftCode.setGameName(userJSON.getString("name"));
                                    listGiftCode.setNumberGifts(userJSON.getInt("num_of_code"));
                                    listGiftCode.setGameAvatar(userJSON.getString("photo"));
                                    listGiftCodes.add(listGiftCode);
                                }
                                catch (JSONException e)
                                {
                                    Log.d("ERORR JSON",e.toString());
                                }
                            }
                        }
                        // Attached even with an empty array, so a later refresh shows its rows.
                        giftCodesListView.setAdapter(adapter);
                    }
                    catch (JSONException e)
                    {
                        Log.d("LISTCODE",e.toString());
                    }
                }
                else if (jsonObject.getInt("err_code")==998){

                    // isAdded was checked above, so getActivity is not null here.
                    final Context context = getActivity().getApplicationContext();
                    sessionManager = new UserSessionManager(context);
                    //luu lai session user
                    sessionManager.createRequestSession(jsonObject.getString("session"));
                    Toast.makeText(context, getString(R.string.expired_session), Toast.LENGTH_SHORT).show();
                    // Waits 2000 ms so the toast can be read before the login screen takes over.
                    // The task runs on the Timer's own thread, not the UI thread, and uses the
                    // application context, so it still works if the fragment is detached by then.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            //goi sessionmanager de xoa het thong tin user
                            sessionManager.logoutUser();
                            // Start login activity
                            Intent intent = new Intent(context, LoginActivity.class);
                            // NEW_TASK is required to start an activity from the application
                            // context. Together with CLEAR_TASK it wipes the back stack, so Back
                            // cannot return to the expired screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }, 2000);
                }
                else
                {
                    // Any err_code other than 0 and 998 is shown as a network error, and the list
                    // is left as it was.
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.errror_network), Toast.LENGTH_SHORT).show();
                }

            }
            catch (JSONException e)
            {
                Log.e("DEBUGE", "unexpected JSON exception", e);
            }
        }
    };

    /**
     * Shared by the first load and every refresh. During a refresh the dialog is normally already
     * null, so hidePDialog does nothing.
     */
    private Response.ErrorListener errorListener =new Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            hidePDialog();
            if (!isAdded()) return;
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.errror_network), Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Ends the refresh animation once the request has been sent, not once the answer arrives. The
     * rows then change later, in responseRefresh.
     */
    private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()){
                try {
                    // Runs on the background thread, so the 1000 ms pause does not block the UI.
                    // If the sleep is interrupted, the request is skipped and onPostExecute still
                    // stops the animation.
                    Thread.sleep(1000);
                    requestWithAuth.getGiftCodeByGame(responseRefresh,errorListener);
                } catch (InterruptedException e) {
                    Log.d("DEBUGE",e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground returns and hides the pull-to-refresh
            // header.
            giftCodesListView.onRefreshComplete();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            giftCodesListView.onLoadMoreComplete();
        }
    }
    //**************** ham response ****************
    private Response.Listener responseRefresh=new Response.Listener<String>()
    {
        // Handles refresh answers. It has no dialog to dismiss, because only the first load shows
        // one.
        @Override
        public void onResponse(String s)
        {
            // Returns early once the fragment is detached, because the branches below call
            // getActivity and getString.
            if (!isAdded()) return;
            try
            {
                JSONObject jsonObject=new JSONObject(s);
                if (jsonObject.getInt("err_code")==0)
                {
                    String usersJSON=jsonObject.getString("games");
                    try
                    {
                        // lay dc danh sach game .
                        adapter.getData().clear();
                        // The adapter data is already cleared at this point. If this parse throws,
                        // the catch below runs and notifyDataSetChanged is skipped.
                        JSONArray usersArray=new JSONArray(usersJSON);
                        for (int i = 0; i < usersArray.length(); i++) {
                            try
                            {
                                JSONObject userJSON=usersArray.getJSONObject(i);
                                ListGiftCode listGiftCode=new ListGiftCode();
                                listGiftCode.setGameID(userJSON.getString("id"));
                                listGiftCode.setGameName(userJSON.getString("name"));
                                listGiftCode.setNumberGifts(userJSON.getInt("num_of_code"));
                                listGiftCode.setGameAvatar(userJSON.getString("photo"));
                                // Rows are written through the adapter's own data, so no new
                                // adapter is attached on refresh.
                                adapter.getData().add(listGiftCode);
                            }
                            catch (JSONException e)
                            {
                                Log.d("ERORR JSON",e.toString());
                            }
                        }
                        // Tells the attached list view to redraw from the refilled data. This runs
                        // even when every entry was skipped.
                        adapter.notifyDataSetChanged();
                    }
                    catch (JSONException e)
                    {
                        Log.d("LISTCODE",e.toString());
                    }
                }  else if (jsonObject.getInt("err_code")==998){

                    // Session expiry is handled the same way as on the first load: store the
                    // returned session, show a toast, then log out and open login after 2000 ms on
                    // the timer's thread.
                    final Context context = getActivity().getApplicationContext();
                    sessionManager = new UserSessionManager(context);
                    //luu lai session user
                    sessionManager.createRequestSession(jsonObject.getString("session"));
                    Toast.makeText(context, getString(R.string.expired_session), Toast.LENGTH_SHORT).show();
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            //goi sessionmanager de xoa het thong tin user
                            sessionManager.logoutUser();
                            // Start login activity
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }, 2000);
                } else
                {
                    // Any other err_code shows the network-error toast, and the current rows stay.
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.errror_network), Toast.LENGTH_SHORT).show();
                }

            }
            catch (JSONException e)
            {
                Log.e("DEBUGE", "unexpected JSON exception", e);
            }
        }
    };
}
