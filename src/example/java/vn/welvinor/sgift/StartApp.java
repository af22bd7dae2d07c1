/*
 * Runs the app's sign-in as one JUnit test. main passes the data file's path through a system
 * property, runs the Phone class with JUnitCore and exits with 0 or 1 depending on the result. The
 * test starts StandInServer on that file and builds MainActivity. It then builds each later screen
 * from the intent Robolectric recorded as started, polling for it with nextStarted while idle lets
 * the main looper and other threads move on. After the click on the login button it waits for game
 * rows, prints each screen's visible texts, runs the GCM service that was started and stops the
 * server once a push registration has arrived.
 */
package vn.welvinor.sgift;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import standin.StandInServer;

/**
 * The README's start command: the stand-in on the data file given, then the app's launcher under
 * Robolectric; signs in as the sample user "an" as a user would and prints the screen it lands on.
 */
public class StartApp {
    public static void main(String[] args) throws Exception {
        // the phone runs in Robolectric's own class loader: the data file's path goes by a property
        System.setProperty("standin.data", args[0]);
        // runClasses blocks until the test ends, and each failure's stack trace is printed before
        // the exit code is chosen.
        Result result = JUnitCore.runClasses(Phone.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The status is 0 only when every test passed, and System.exit ends the JVM even if other
        // threads are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Robolectric runs this class on shadowed Android classes, and ConscryptMode OFF stops
     * Robolectric from installing Conscrypt as the security provider.
     */
    @RunWith(RobolectricTestRunner.class)
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public static class Phone {
        @Test
        public void start() throws Exception {
            StandInServer server = StandInServer.start(new File(System.getProperty("standin.data")));
            // This activity is not launched by hand: whatever activity its setup started is taken
            // from Robolectric's record by nextStarted.
            Robolectric.buildActivity(MainActivity.class).setup();
            // Building from the recorded intent keeps the component and extras that the app set.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup().get();
            print("Launcher opened", login);
            ((EditText) login.findViewById(R.id.userNameEditText)).setText("an");
            ((EditText) login.findViewById(R.id.passwordEditText)).setText("an-secret");
            // The click only queues the login request, and the reply comes later, so the next
            // screen is polled for rather than assumed.
            login.findViewById(R.id.loginButton).performClick();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
            ListView games = (ListView) main.findViewById(R.id.gamesListView);
            // Rows appear only after the list's network reply is delivered on the main looper, so
            // this loop idles until at least one row is laid out. It has no timeout.
            while (games.getChildCount() == 0) {
                idle();
            }
            print("Signed in as an, on", main);
            // the phone's GCM service would run the registration MainActivity asked for
            Robolectric.buildService(GCMIntentService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                    .create().startCommand(0, 1);
            // pushRegistrations fills only when the server receives the device's register call,
            // which the service sends from its own thread.
            while (server.pushRegistrations.isEmpty()) {
                idle();
            }
            server.stop();
        }

        /**
         * Returns the next intent an activity started, idling until one is recorded. Each call
         * consumes one entry, so the calls must follow the order in which the app starts
         * activities.
         */
        private static Intent nextStarted() throws InterruptedException {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null) {
                idle();
            }
            return intent;
        }

        /**
         * One step of waiting runs every task queued on the main looper, then sleeps 20 ms so
         * Volley's and the server's threads can answer.
         */
        private static void idle() throws InterruptedException {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        private static void print(String title, Activity activity) {
            System.out.println("== " + title + " " + activity.getClass().getSimpleName());
            printTexts(activity.getWindow().getDecorView());
        }

        /**
         * Walks the tree depth first, and a hidden view skips its whole subtree. Buttons and
         * EditTexts are TextViews too, so an empty field prints its hint in brackets instead of an
         * empty line.
         */
        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE)
                return;
            if (view instanceof TextView)
                System.out.println("   " + (((TextView) view).length() > 0 ? ((TextView) view).getText() : "[" + ((TextView) view).getHint() + "]"));
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
