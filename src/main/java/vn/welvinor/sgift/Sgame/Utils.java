/*
 * Static helpers for toasts, text truncation, the clipboard, the device ID and this app's own
 * version. isAppInstalled and launchAppInstalled use the static context set by the constructor, so
 * an instance must be created before either is called. Each new instance replaces that context for
 * all callers. The other helpers take their own context argument.
 */
package vn.welvinor.sgift.Sgame;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.widget.Toast;

import vn.welvinor.sgift.R;

public class Utils
{
    /**
     * Shared by every instance; it holds whichever context was passed to the constructor last.
     */
    public static Context mCtx;

    public Utils(Context pCtx)
    {
        mCtx = pCtx;
    }

    /**
     * Asks the package manager for the package's info, and only NameNotFoundException counts as
     * not installed.
     */
    public static boolean isAppInstalled( String packageName)
    {
        final PackageManager pm = mCtx.getPackageManager();
        boolean installed ;
        try
        {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            installed = false;
        }
        return installed;
    }
    public static void launchAppInstalled(String packageName)
    {
        final PackageManager pm = mCtx.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        mCtx.startActivity(launchIntent);
    }
    public static String getPackageName(String link)
    {
        if(link == null)
            return null;
        int i = link.indexOf("id=");
        if(i >= 0)
        {
            String m = link.substring(i+3);
            i = m.indexOf('&');
            if(i > 0)
                m = m.substring(0, i);
            return m;
        }
        // no "id=" parameter: the link itself is used
        return link;
    }

    public static String getAndroidId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    public static void showToastShort(Context context, String text)
    {
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }
    public static void showToastLong(Context context, String text)
    {
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }
    /**
     * Cuts text longer than length and appends "...". For example, truncate("abcdef", 3) gives
     * "abc...", six characters. Text that is null or no longer than length comes back unchanged,
     * and a negative length on non-empty text throws.
     */
    public static String truncate (String text, int length)
    {
        String returnString = text;
        if (returnString != null && returnString.length() > length)
        {
            returnString = returnString.substring(0,length);
            returnString += "...";
        }
        return returnString;
    }
    /**
     * Before Honeycomb only the text clipboard API exists. From Honeycomb on, the text goes in as
     * a plain-text clip labelled with the copy_code string. Any exception makes the method return
     * false.
     */
    public static boolean copyToClipboard(Context context, String text)
    {
        try
        {
            int sdk = Build.VERSION.SDK_INT;
            if(sdk < Build.VERSION_CODES.HONEYCOMB)
            {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            }
            else
            {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(context.getResources().getString(R.string.copy_code), text);
                clipboard.setPrimaryClip(clip);
            }
            return true;
        }
        catch(Exception ex)
        {

        }
        return false;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
    /**
     * A missing own package is wrapped in an unchecked exception rather than returned as a default
     * value.
     */
    public static int getAppVersion(Context context)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException("Coult not get package name: " + e);
        }
    }
    public static String getVersionName(Context context)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException("Coult not get package name: " + e);
        }
    }
}
