/*
 * Holds push-registration settings and a helper that broadcasts a text message inside the app.
 * displayMessage wraps the text in an Intent with DISPLAY_MESSAGE_ACTION under the EXTRA_MESSAGE
 * key. A receiver must filter on that action and read that key.
 */
package vn.welvinor.sgift.Sgame.constant;

import android.content.Context;
import android.content.Intent;

public final class NotifConstants {
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String TAG = "SGift CNC";
    public static final String SERVER_URL = "http://push.example/register";
    public static final String DEVICE_TYPE = "android";
    /**
     * Package-private, like displayMessage, so only code in this package can use them.
     */
    static final String DISPLAY_MESSAGE_ACTION = "vn.welvinor.sgift.DISPLAY_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";

    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
