/*
 * Caches game descriptions, gift descriptions and gift avatar URLs as strings in the
 * "SGamePrefCache" preferences file. Each entry is keyed by a type prefix plus the ID. Each setter
 * writes through the instance's single editor and commits at once. Getters return null for an ID
 * never stored, and clearCache wipes every entry in the file.
 */
package vn.welvinor.sgift.Sgame;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheSgame
{
    /**
     * The prefixes keep the three kinds apart in one file: gift 7's content is stored under
     * "gift_content_7" and its avatar under "gift_photo_7".
     */
    public static final String KEY_GIFT_CONTENT_PREFIX = "gift_content_";
    public static final String KEY_GIFT_AVATAR_PREFIX = "gift_photo_";
    public static final String KEY_GAME_PREFIX = "game_";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    int PRIVATE_MODE = 0;
    private static final String PREFER_NAME = "SGamePrefCache";
    public CacheSgame(Context context)
    {
        this._context = context;
        pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    public void setGameContent(String gameId, String gameDescription)
    {
        editor.putString(KEY_GAME_PREFIX+gameId, gameDescription);
        editor.commit();
    }
    public void setGiftContent(String giftId, String giftDescription)
    {
        editor.putString(KEY_GIFT_CONTENT_PREFIX + giftId, giftDescription);
        editor.commit();
    }
    public void setGiftAvatar(String giftId, String avatarUrl)
    {
        editor.putString(KEY_GIFT_AVATAR_PREFIX + giftId, avatarUrl);
        editor.commit();
    }
    public String getGameContent(String gameId)
    {
        return pref.getString(KEY_GAME_PREFIX+gameId, null);
    }
    public String getGiftContent(String giftId)
    {
        return pref.getString(KEY_GIFT_CONTENT_PREFIX+giftId, null);
    }
    public String getGiftAvatar(String giftId)
    {
        return pref.getString(KEY_GIFT_AVATAR_PREFIX + giftId, null);
    }
    /**
     * Always returns true; the result of commit is not checked.
     */
    public boolean clearCache()
    {
        editor.clear();
        editor.commit();
        return true;
    }
}
