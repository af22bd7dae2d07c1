/*
 * Shows the login form, prefilled from RememberAccount when its remember flag is stored. The
 * button posts the typed user name and password to the login URL with RequestWithAuth.post, which
 * adds no session. The reply goes to the response listener: success stores the request session,
 * display name and login type in UserSessionManager, saves or clears the remembered account
 * according to the check box, and replaces this screen with MainActivity. A refusal, or a network
 * failure in errorListener, shows a toast and leaves the form as it is.
 */
package vn.welvinor.sgift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vn.welvinor.sgift.Sgame.RememberAccount;
import vn.welvinor.sgift.Sgame.RequestWithAuth;
import vn.welvinor.sgift.Sgame.UserSessionManager;
import vn.welvinor.sgift.Sgame.constant.HttpConstants;

/**
 * Signs the user in with a user name and password; "remember me" fills both back in next time.
 */
public class LoginActivity extends Activity {
    private EditText userName;
    private EditText password;
    private CheckBox remember;
    private RememberAccount rememberAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userName = (EditText) findViewById(R.id.userNameEditText);
        password = (EditText) findViewById(R.id.passwordEditText);
        remember = (CheckBox) findViewById(R.id.rememberCheckBox);
        rememberAccount = new RememberAccount(getApplicationContext());
        // The fields are prefilled only when the flag is stored, and the box is checked with them
        // so that signing in unchanged keeps the account remembered.
        if (rememberAccount.isRemember()) {
            userName.setText(rememberAccount.getUserName());
            password.setText(rememberAccount.getPassWord());
            remember.setChecked(true);
        }
        findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new map is made on each click with the values read at click time, so edits
                // after a prefill are sent. Empty fields go as empty strings.
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", userName.getText().toString());
                params.put("password", password.getText().toString());
                // The plain post is used because no session exists yet. Volley delivers the reply
                // or the error to the listeners below on the main thread.
                new RequestWithAuth(getApplicationContext()).post(HttpConstants.URL_LOGIN, params, response, errorListener);
            }
        });
    }

    /**
     * err_code 0 stores the session, the display name and the login type, then opens MainActivity;
     * any other code leaves the user here.
     */
    private Response.Listener<String> response = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getInt and getString throw JSONException when a key is missing or has the wrong
                // type. A reply without "name" therefore still leaves the session stored, because
                // that step ran before the throw.
                if (jsonObject.getInt("err_code") == 0) {
                    UserSessionManager sessionManager = new UserSessionManager(getApplicationContext());
                    sessionManager.createRequestSession(jsonObject.getString("session"));
                    sessionManager.createDisplayName(jsonObject.getString("name"));
                    sessionManager.createUserLoginSession(UserSessionManager.LOGIN_SGAME);
                    // The values saved are read from the fields now, not at click time. An
                    // unchecked box clears any account remembered earlier.
                    if (remember.isChecked())
                        rememberAccount.rememberMe(true, userName.getText().toString(), password.getText().toString());
                    else
                        rememberAccount.clearCache();
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // finish removes the login screen from the task, so pressing back in
                    // MainActivity does not return to it.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A malformed reply is only logged, so the user gets no message and stays on the
                // form.
                Log.e("DEBUGE", "unexpected JSON exception", e);
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Every Volley failure, including a timeout or a non-2xx status, shows this message,
            // and it stays longer than the refusal toast.
            Toast.makeText(getApplicationContext(), getString(R.string.errror_network), Toast.LENGTH_LONG).show();
        }
    };
}
