/*
 * Turns Google Cloud Messaging callbacks into server registration calls and user-facing
 * notifications. On registration it sends the user's display name, platform, package name and app
 * version code to the server through ServerUtilities. Incoming and deleted-message callbacks both
 * go through generateNotification. That method builds a notification that opens MainActivity,
 * optionally fetching images and an inbox-style line list named in the message extras.
 * Notification IDs come from a counter kept in UserSessionManager, so each new notification gets
 * its own ID.
 */
package vn.welvinor.sgift;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

import vn.welvinor.sgift.Sgame.UserSessionManager;

public class GCMIntentService extends GCMBaseIntentService {

    @SuppressWarnings("hiding")
    private static final String TAG = "GCMIntentService";
    /**
     * Assigned only in onRegistered; the static generateNotification builds its own
     * UserSessionManager instead of using this field.
     */
    private UserSessionManager userSession;

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String registrationId) {
        // The display name is read at registration time, so the server stores whatever name the
        // session holds when GCM delivers the ID.
        userSession = new UserSessionManager(context);
        String userName = userSession.getDisplayName();
        int version = getAppVersion(context);
        ServerUtilities.register(context, userName, "android", registrationId, getPackageName(), version);

    }

    /**
     * Method called on device unregistred
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        // Only the registration ID is passed here, unlike registration, which also sends user and
        // app details.
        ServerUtilities.unregister(context, registrationId);
    }

    /**
     * Method called on Receiving a new message from GCM server
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        // The four extras are read by key, and any of them may be null; the three extra_ values
        // are optional and checked for null in generateNotification.
        String message = intent.getExtras().getString("message");
        String urlAvatar = intent.getExtras().getString("extra_avatar");
        String urlBanner = intent.getExtras().getString("extra_banner");
        String extraMessage = intent.getExtras().getString("extra_message");
        // notifies user
        generateNotification(context,message,urlAvatar,urlBanner,extraMessage);
    }

    /**
     * Method called on receiving a deleted message from GCM server
     */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        // Formats the count of messages the server dropped into the gcm_deleted string and shows
        // it as plain text, with no images or line list.
        String message = getString(R.string.gcm_deleted, total);
        // notifies user
        generateNotification(context, message,null,null,null);
    }

    /**
     * Method called on Error
     */
    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        // Delegates to the base class, whose return value tells the GCM library whether to retry.
        return super.onRecoverableError(context, errorId);
    }


    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, String message, String urlAvatar, String urlbanner, String extraMesage) {
        String title = context.getString(R.string.app_name);
        NotificationManager manager;

        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Open MainActivity on Notification Click
        Intent intent = new Intent(context, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task has the activities
        // above it cleared and receives the intent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                    .setContentTitle(title)
                    .setContentText(message);
        // Downloads the avatar as the large icon. If the download fails or the data can't be
        // decoded, the notification still goes out without an icon.
        if (urlAvatar != null){
            Bitmap largeIcon = null;
            try {
                URL url = new URL(urlAvatar);
                InputStream in = (InputStream) url.getContent();
                largeIcon = BitmapFactory.decodeStream(in);
                in.close();
                if (largeIcon != null){
                    notifBuilder.setLargeIcon(largeIcon);
                }
            } catch (IOException e) {
                // handle error
                e.printStackTrace();
            }
        }
        // The banner becomes a big-picture expanded view with the message as its summary. A failed
        // download or decode leaves the plain notification in place.
        if (urlbanner != null){
            Bitmap banner= null;
            try {
                URL url = new URL(urlbanner);
                InputStream in = (InputStream) url.getContent();
                banner = BitmapFactory.decodeStream(in);
                in.close();
                if (banner != null){
                    NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();

                    // Sets a title for the big picture style view
                    notiStyle.setBigContentTitle(title);

                    notiStyle.setSummaryText(message);
                    notiStyle.bigPicture(banner);
                    notifBuilder.setStyle(notiStyle);
                }
            } catch (IOException e) {
                // handle error
                e.printStackTrace();
            }
        }
        // extraMesage must be a JSON array of strings, one inbox line each; for example ["a","b"]
        // gives two lines. An empty array sets no style, so any banner style is kept. A non-empty
        // array replaces the banner style, because setStyle keeps only the last style. Malformed
        // JSON is logged and ignored.
        if (extraMesage != null) {
            try {
                JSONArray arrayMessages = new JSONArray(extraMesage);
                if (arrayMessages.length() > 0){
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    // Sets a title for the Inbox style big view
                    inboxStyle.setBigContentTitle(title);
                    inboxStyle.setSummaryText(message);
                    for (int i = 0; i < arrayMessages.length(); i++) {
                        inboxStyle.addLine(arrayMessages.getString(i));
                    }
                    notifBuilder.setStyle(inboxStyle);
                }
            } catch (JSONException e) {
                Log.d("GCMIntentService", e.getMessage());
            }
        }
        Notification notification = notifBuilder.build();
        // These flags and defaults are ORed onto the built notification, so auto-cancel stays set
        // and sound and vibration are added.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        UserSessionManager userSession = new UserSessionManager(context);
        // Reads and advances the stored counter. For example, a stored 4 shows this notification
        // as 5 and saves 5, so earlier notifications are not replaced.
        int notificationId = userSession.getNotificationId() + 1;
        userSession.setNotificationId(notificationId);

        // Show notification
        manager.notify(notificationId, notification);
    }

    /**
     * Returns the manifest versionCode of this package. A lookup failure is rethrown unchecked, so
     * onRegistered would abort instead of sending a version.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("can not get package name: " + e);
        }
    }

}
