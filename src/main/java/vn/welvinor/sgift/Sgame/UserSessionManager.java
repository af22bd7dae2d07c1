/*
 * Keeps the signed-in session in the "SGamePref" preferences file: the login flag and type,
 * display name, request session ID, spoint string and a notification ID. The create and set
 * methods each commit right away. Getters return null, 0 or false when a key is absent.
 * checkLogged sends the user to LoginActivity while the login flag is unset. logoutUser clears
 * every key, so all later getters fall back to those defaults.
 */
package vn.welvinor.sgift.Sgame;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

import vn.welvinor.sgift.LoginActivity;

public class UserSessionManager
{
    public static final String KEY_NAME = "username";
    public static final String KEY_USER_ID = "uid";
    public static final String KEY_LOGIN_TYPE = "LoginType";
    public static final String KEY_SESSION_ID = "RequestSession";
    public static final String KEY_SPOINT = "spoint";
    public static final String KEY_NOTIFICATION_ID = "NotificationId";
    /**
     * These are the values meant for the type argument of createUserLoginSession, which
     * getLoginType later returns.
     */
    public static final String LOGIN_FACEBOOk = "facebook";
    public static final String LOGIN_SGAME = "sgame";
    private static final String IS_USER_LOGIN = "IsUserLoggedIn";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = 0;
    private static final String PREFER_NAME = "SGamePref";
    public UserSessionManager(Context context)
    {
        this._context = context;
        pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    public void setNotificationId(int id)
    {
        editor.putInt(KEY_NOTIFICATION_ID, id);
        editor.commit();
    }
    public int getNotificationId()
    {
        return pref.getInt(KEY_NOTIFICATION_ID, 0);
    }
    public void createRequestSession(String session)
    {
        editor.putString(KEY_SESSION_ID, session);
        editor.commit();
    }
    public void createDisplayName(String name)
    {
        editor.putString(KEY_NAME, name);
        editor.commit();
    }
    public void createSpoint(String spoint)
    {
        editor.putString(KEY_SPOINT, spoint);
        editor.commit();
    }
    /**
     * Sets the logged-in flag and records how the user signed in within one commit; both stay
     * until logoutUser clears the file.
     */
    public void createUserLoginSession (String type)
    {
        editor.putBoolean(IS_USER_LOGIN, true);
        editor.putString(KEY_LOGIN_TYPE, type);
        editor.commit();
    }
    /**
     * Returns false after starting LoginActivity. NEW_TASK lets the start work from a non-Activity
     * context, and CLEAR_TOP removes any activities above an existing LoginActivity in its task.
     */
    public boolean checkLogged()
    {
        if(!this.isUserLoggedIn()){
            Intent i = new Intent(_context, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);
            return false;
        }
        return true;
    }
    public HashMap<String, String> getUserDetails()
    {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_USER_ID, pref.getString(KEY_SESSION_ID, null));
        return user;
    }
    public String getRequestSession()
    {
        return pref.getString(KEY_SESSION_ID, null);
    }
    /**
     * Clears the whole file, including the notification ID and login type, not just the login
     * flag; always returns true.
     */
    public boolean logoutUser()
    {
        editor.clear();
        editor.commit();
        return true;
    }
    public boolean isUserLoggedIn()
    {
        return pref.getBoolean(IS_USER_LOGIN, false);
    }
    /**
     * True exactly when no request session is stored, as before the first createRequestSession
     * call or after logoutUser.
     */
    public boolean isFirstRequest()
    {
        String m = pref.getString(KEY_SESSION_ID, null);
        if(m == null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    public String getLoginType(){
        return pref.getString(KEY_LOGIN_TYPE, null);
    }
    public String getDisplayName()
    {
        return pref.getString(KEY_NAME, null);
    }
    public String getSpoint()
    {
        return pref.getString(KEY_SPOINT, null);
    }
}
