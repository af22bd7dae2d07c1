/*
 * Records whether a guide has been shown, as one boolean under the key "showed" in the
 * "SGamePrefUserGuide" preferences file; remember writes and commits it, and isRemember reads it
 * back as false until it is first set.
 */
package vn.welvinor.sgift.Sgame;

import android.content.Context;
import android.content.SharedPreferences;

public class UserGuide
{
    public static final String IS_REMEMBER = "showed";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = 0;
    private static final String PREFER_NAME = "SGamePrefUserGuide";
    public UserGuide(Context context)
    {
        this._context = context;
        pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    public void remember(Boolean rememberShowed)
    {
        editor.putBoolean(IS_REMEMBER, rememberShowed);
        editor.commit();
    }
    public boolean isRemember()
    {
        return pref.getBoolean(IS_REMEMBER, false);
    }
}
