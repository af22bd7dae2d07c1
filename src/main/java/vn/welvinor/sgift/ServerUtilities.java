/*
 * Sends device data to the push server as a form-encoded POST. register and unregister each build
 * their query with Uri.Builder and hand it to post. post opens the connection, writes the encoded
 * query as the body and returns true only on HTTP 200. It returns false on any other status or any
 * IOException, and it disconnects in every case.
 */
package vn.welvinor.sgift;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import vn.welvinor.sgift.Sgame.constant.NotifConstants;

/**
 * Tells the push server about this device. The calls block, so they run on GCMIntentService's
 * worker thread.
 */
public final class ServerUtilities {
    private static final String TAG = "ServerUtilities";

    /**
     * Registers the device: the push server ties the registration id to the user and the build.
     */
    static boolean register(Context context, String name, String type, String regId, String packageName, int version) {
        // Uri.Builder percent-encodes each value, so a name containing spaces or an & stays a
        // single parameter, and version is sent as decimal text.
        return post(NotifConstants.SERVER_URL, new Uri.Builder()
                .appendQueryParameter("name", name)
                .appendQueryParameter("type", type)
                .appendQueryParameter("regId", regId)
                .appendQueryParameter("package", packageName)
                .appendQueryParameter("version", String.valueOf(version)));
    }

    /**
     * Removes the registration id from the push server.
     */
    static boolean unregister(Context context, String regId) {
        // The unregister address is derived from the register URL, so a URL ending in /register
        // becomes one ending in /unregister. replace changes every occurrence of "/register" in
        // the string.
        return post(NotifConstants.SERVER_URL.replace("/register", "/unregister"),
                new Uri.Builder().appendQueryParameter("regId", regId));
    }

    private static boolean post(String endpoint, Uri.Builder params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(endpoint).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // getEncodedQuery gives the already encoded pairs without a leading "?", for example
            // name=a%20b&type=x, and they go in the body, not in the URL.
            out.write(params.build().getEncodedQuery().getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            Log.i(TAG, endpoint + " answered " + status);
            // Any status other than 200, even another 2xx such as 204, is reported as a failure.
            return status == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Log.e(TAG, "push server not reached", e);
            return false;
        } finally {
            // conn is still null only when opening failed, for example on a malformed URL, which
            // is itself an IOException.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
