/*
 * Stores a remembered login in the "SGamePrefRemember" preferences file: a username, a password
 * and a remember flag. rememberMe writes all three in one commit, and clearCache removes them
 * together. Getters return null or false when nothing has been saved.
 */
package vn.welvinor.sgift.Sgame;

import android.content.Context;
import android.content.SharedPreferences;

public class RememberAccount
{
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String IS_REMEMBER = "remember";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = 0;
    private static final String PREFER_NAME = "SGamePrefRemember";
    public RememberAccount(Context context)
    {
        this._context = context;
        pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    /**
     * All three values go into a single commit, so they are saved together; a null rememberAcc
     * throws when it is unboxed for putBoolean.
     */
    public void rememberMe(Boolean rememberAcc, String userName, String password)
    {
        editor.putString(KEY_USERNAME, userName);
        editor.putString(KEY_PASSWORD, password);
        editor.putBoolean(IS_REMEMBER, rememberAcc);
        editor.commit();
    }
    public String getUserName()
    {
        return pref.getString(KEY_USERNAME, null);
    }
    public String getPassWord()
    {
        return pref.getString(KEY_PASSWORD, null);
    }
    public boolean clearCache()
    {
        editor.clear();
        editor.commit();
        return true;
    }
    /**
     * Returns false when rememberMe has never run and after clearCache.
     */
    public boolean isRemember()
    {
        return pref.getBoolean(IS_REMEMBER, false);
    }
}
