/*
 * Checks push handling by delivering GCM intents straight to GCMIntentService and inspecting the
 * test server and the notification manager. Signing in starts the service with a registration
 * intent. The test forwards that intent, waits for the server to record the id with the user's
 * details, then unregisters and waits for the record to go. Message tests build RECEIVE intents
 * from key-value pairs and read back the posted notification under an expected id. They check the
 * title, text, pictures, inbox lines and the notification that reports deleted messages.
 */
package vn.welvinor.sgift;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Registration with the push server, and push messages as notifications. */
public class PushTest extends StandInTest {
    /**
     * These match the action strings GCMBaseIntentService dispatches on.
     */
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** Starts GCMIntentService with intent, as the phone's GCM service would. */
    private static void deliver(Intent intent) {
        // Creates the service and calls onStartCommand with flags 0 and start id 1. Its effects
        // may land later, so callers poll for them.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Delivers a message and returns the notification it posts, under the id given. */
    private static Notification message(int id, String... extras) throws Exception {
        Intent intent = new Intent(RECEIVE);
        // Extras come as alternating key and value, so ("message", "Hello") gives one extra; an
        // odd count would fail on extras[i + 1].
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        deliver(intent);
        // The tests expect ids 1, 2 and 3 for successive messages within one test, so the id given
        // must follow delivery order.
        waitFor(() -> notifications().getNotification(id) != null);
        return notifications().getNotification(id);
    }

    @Test
    public void registrationAndUnregistrationReachThePushServer() throws Exception {
        signIn("an", "an-secret");
        // Sign-in asks GCMRegistrar to register, which starts the service; Robolectric records
        // that start without running it, so the test delivers the intent itself.
        Intent registering = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(REGISTRATION, registering.getAction());
        // The id is issued fresh on every registration, so it is read from the intent rather than
        // fixed.
        String id = registering.getStringExtra("registration_id");
        deliver(registering);
        waitFor(() -> server.pushRegistrations.containsKey(id));
        Map<String, String> registration = server.pushRegistrations.get(id);
        assertEquals("An Nguyen", registration.get("name"));
        assertEquals("android", registration.get("type"));
        assertEquals("vn.welvinor.sgift", registration.get("package"));
        assertEquals("1", registration.get("version"));

        // An unregistration carries the same id under "unregistered" instead of "registration_id".
        deliver(new Intent(REGISTRATION).putExtra("unregistered", id));
        waitFor(() -> !server.pushRegistrations.containsKey(id));
    }

    @Test
    public void messagesBecomeNotificationsThatOpenMain() throws Exception {
        // The avatar and banner URLs should become the large icon and the big picture of the
        // notification.
        Notification pictured = message(1, "message", "Double points today", "extra_avatar", "http://push.example/img/avatar.png",
                "extra_banner", "http://push.example/img/banner.png");
        assertEquals("SGift", pictured.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double points today", pictured.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(pictured.getLargeIcon());
        assertNotNull(pictured.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(MainActivity.class.getName(), shadowOf(pictured.contentIntent).getSavedIntent().getComponent().getClassName());

        // A JSON array in extra_message should become the inbox style's text lines.
        Notification inbox = message(2, "message", "New gift codes", "extra_message", "[\"Dragon starter pack\",\"Farm harvest bundle\"]");
        assertArrayEquals(new CharSequence[] {"Dragon starter pack", "Farm harvest bundle"},
                inbox.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));

        // No "message" extra is needed here; total_deleted is given as a string.
        deliver(new Intent(RECEIVE).putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
        waitFor(() -> notifications().getNotification(3) != null);
        assertEquals("The server deleted 3 pending messages",
                notifications().getNotification(3).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void malformedOrEmptyExtraMessageStillNotifiesWithoutAnInbox() throws Exception {
        for (int id = 1; id <= 2; id++) {
            // Id 1 sends text that is not JSON and id 2 an empty array. Both should give a plain
            // notification with no inbox lines and, with no avatar sent, no large icon.
            Notification plain = message(id, "message", "Hello", "extra_message", id == 1 ? "not json" : "[]");
            assertEquals("Hello", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertNull(plain.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
            assertNull(plain.getLargeIcon());
        }
    }
}
