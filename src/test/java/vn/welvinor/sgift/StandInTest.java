package vn.welvinor.sgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import vn.welvinor.sgift.Sgame.MySingleton;

/** Runs the app under Robolectric against the stand-in servers, started anew for each test. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class StandInTest {
    /**
     * A relative path, so tests must run with the project root as working directory.
     */
    static final File SAMPLE = new File("stubs/server/sample-data.json");
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(SAMPLE);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // The singleton's static instance outlives the test. Its queue is stopped and the field
        // cleared, so the next test builds one on its own application. Renaming mInstance breaks
        // this at run time with NoSuchFieldException.
        Field instance = MySingleton.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null)
            ((MySingleton) instance.get(null)).getRequestQueue().stop();
        instance.set(null, null);
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 s. Idling runs work posted to the main looper, where
        // Volley delivers its answers.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
        }
        throw new AssertionError("timed out waiting");
    }

    /** Waits for the next activity the app starts and checks its class. */
    protected static Intent nextIntent(Class<? extends Activity> type) throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes what it returns. An earlier unread start is returned
        // first and fails the class check.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Waits for the next activity the app starts, checks its class and starts it. */
    protected static <T extends Activity> T next(Class<T> type) throws Exception {
        // Robolectric only records the start; this builds the activity from the recorded intent.
        return Robolectric.buildActivity(type, nextIntent(type)).setup().get();
    }

    protected static void waitForToast(String text) throws Exception {
        // Only the latest toast is compared. One replaced before a poll sees it makes this time
        // out.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types user and password into a new LoginActivity. */
    protected static LoginActivity typeIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userNameEditText)).setText(user);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        return login;
    }

    /** From the launcher: lands on LoginActivity, signs in and returns the MainActivity it opens. */
    protected static MainActivity signIn(String user, String password) throws Exception {
        // Without a stored session, main must send the user to login.
        Robolectric.buildActivity(MainActivity.class).setup();
        nextIntent(LoginActivity.class);
        typeIn(user, password).findViewById(R.id.loginButton).performClick();
        return next(MainActivity.class);
    }

    /** The texts of the visible text views under view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Views that are GONE or INVISIBLE are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        // Buttons and edit fields are TextViews, so their texts count too.
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    protected static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        return ((TextView) view).getText().toString();
    }

    /** Marks a package installed, with a launcher activity, in Robolectric's package manager. */
    protected static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        // The ".Main" name is arbitrary. The launcher filter is what lets the package be found as
        // launchable.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    /** Pulls the list down from its top, as a finger would. */
    protected static void pullDown(View list) {
        // Down at y 5 and up at y 400: 395 px, well past a 60 dp pull at Robolectric's default
        // density of 1.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
