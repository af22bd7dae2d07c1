/*
 * Exercises sign-in and sessions through the real activities against the test server: the launcher
 * path from MainActivity to LoginActivity, failed logins, remembered credentials, switching the
 * main screen's lists, and expired sessions. Session state is read back through UserSessionManager
 * on the application. Expiry is forced by setting the server's session lifetime to zero before the
 * request that should see it. Tests that stop the server start it again at their end, because the
 * shared teardown stops it once more.
 */
package vn.welvinor.sgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vn.welvinor.sgift.Sgame.MySingleton;
import vn.welvinor.sgift.Sgame.UserSessionManager;
import vn.welvinor.sgift.Sgame.model.GiftCode;
import vn.welvinor.sgift.Sgame.model.ListGiftCode;

/** Signing in, the main screen, and expired sessions. */
public class SignInTest extends StandInTest {

    private static UserSessionManager session() {
        return new UserSessionManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signedOutUserSignsInFromTheLauncherAndStaysSignedIn() throws Exception {
        MainActivity main = signIn("an", "an-secret");
        assertEquals("An Nguyen", session().getDisplayName());
        assertEquals(UserSessionManager.LOGIN_SGAME, session().getLoginType());
        ListView games = (ListView) main.findViewById(R.id.gamesListView);
        // The sample data holds three games, and all three rows must be laid out.
        waitFor(() -> games.getChildCount() == 3);
        assertTrue(texts(main.getWindow().getDecorView()).contains("Street Racer"));
        // The server log must show the games request carrying the session token that the login
        // stored.
        assertTrue(server.log.contains("POST api.example/game {session=" + session().getRequestSession() + "}"));

        // A new MainActivity after sign-in must neither finish nor start LoginActivity again.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(restarted.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordOrNoNetworkStaysOnLogin() throws Exception {
        LoginActivity login = typeIn("an", "wrong");
        login.findViewById(R.id.loginButton).performClick();
        waitForToast("Wrong user name or password");
        // With the server down, the same click fails at the network level instead of with a
        // rejected password, giving the other toast.
        server.stop();
        login.findViewById(R.id.loginButton).performClick();
        waitForToast("Network error, please check your connection");
        assertFalse(login.isFinishing());
        assertFalse(session().isUserLoggedIn());
        // Restarted so that the teardown has a running server to stop.
        server = standin.StandInServer.start(SAMPLE);
    }

    @Test
    public void rememberMeFillsTheFieldsBackIn() throws Exception {
        LoginActivity login = typeIn("binh", "binh-secret");
        ((CheckBox) login.findViewById(R.id.rememberCheckBox)).setChecked(true);
        login.findViewById(R.id.loginButton).performClick();
        nextIntent(MainActivity.class);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("binh", text(again, R.id.userNameEditText));
        assertEquals("binh-secret", text(again, R.id.passwordEditText));
        assertTrue(((CheckBox) again.findViewById(R.id.rememberCheckBox)).isChecked());
    }

    @Test
    public void mainScreenSwitchesListsAndOpensBothHistories() throws Exception {
        MainActivity main = signIn("an", "an-secret");
        assertTrue(main.findViewById(R.id.gamesListView) != null);
        main.findViewById(R.id.giftCodesButton).performClick();
        waitFor(() -> main.findViewById(R.id.giftCodeListView) != null && main.findViewById(R.id.gamesListView) == null);
        main.findViewById(R.id.gamesButton).performClick();
        waitFor(() -> main.findViewById(R.id.gamesListView) != null && main.findViewById(R.id.giftCodeListView) == null);
        main.findViewById(R.id.exchangeHistoryButton).performClick();
        next(GiftCodeHistory.class);
        main.findViewById(R.id.pointHistoryButton).performClick();
        next(HistoryPoint.class);
    }

    @Test
    public void expiredSessionOnTheGamesListLogsOutAfterTwoSeconds() throws Exception {
        // A lifetime of zero lets login succeed but makes the first authenticated request, the
        // games list, answer that the session expired.
        server.data.put("session_lifetime_seconds", 0);
        signIn("an", "an-secret");
        waitForToast("Your session has expired, please sign in again");
        // Timing starts once the toast is seen, which is a little after the logout timer was set.
        // A 1900 ms lower bound therefore leaves slack for a two-second delay.
        long expired = System.currentTimeMillis();
        next(LoginActivity.class);
        assertTrue(System.currentTimeMillis() - expired >= 1900);
        assertFalse(session().isUserLoggedIn());
    }

    @Test
    public void listsLeftBeforeTheirAnswerArrivesLetItGo() throws Exception {
        typeIn("an", "an-secret").findViewById(R.id.loginButton).performClick();
        nextIntent(MainActivity.class);
        server.stop();
        // Built without the games answer being able to arrive, since the server is already
        // stopped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().get();
        main.findViewById(R.id.giftCodesButton).performClick();
        // Applies the fragment swap at once, so each list's fragment is created and then removed
        // before its request can fail.
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.gamesButton).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        RequestQueue queue = MySingleton.getInstance(main).getRequestQueue();
        waitFor(() -> {
            List<Object> pending = new ArrayList<Object>();
            // The filter records each queued request and returns false, because add returns true
            // and is negated, so nothing is cancelled. The queue is only inspected, and the wait
            // ends once no request remains.
            queue.cancelAll(request -> !pending.add(request));
            return pending.isEmpty();
        });
        // Both requests failed after their lists were left, and the app still showed the network
        // toast.
        assertEquals("Network error, please check your connection", ShadowToast.getTextOfLatestToast());
        server = standin.StandInServer.start(SAMPLE);
    }

    @Test
    public void expiredSessionStillLogsOutWhenTheListIsLeftWithinTwoSeconds() throws Exception {
        server.data.put("session_lifetime_seconds", 0);
        MainActivity main = signIn("an", "an-secret");
        waitForToast("Your session has expired, please sign in again");
        // The toast count is taken so the wait below sees the gift-code list's own answer, which
        // is also expired.
        int shown = ShadowToast.shownToastCount();
        main.findViewById(R.id.giftCodesButton).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        main.findViewById(R.id.gamesButton).performClick();
        nextIntent(LoginActivity.class);
        // Each expired answer schedules its own logout even after its list is left, so
        // LoginActivity starts twice.
        nextIntent(LoginActivity.class);
    }

    @Test
    public void expiredSessionSendsCodeScreensBackWithANewSession() throws Exception {
        typeIn("an", "an-secret").findViewById(R.id.loginButton).performClick();
        waitFor(() -> session().getRequestSession() != null);
        // Drops the MainActivity start from the login, so the next check sees only what the code
        // screens start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Set after login, so the stored session works for login but the next request finds it
        // expired.
        server.data.put("session_lifetime_seconds", 0);
        String old = session().getRequestSession();
        ListGiftCode dragon = new ListGiftCode();
        dragon.setGameID("1");
        Robolectric.buildActivity(GiftCodeList.class, new Intent().putExtra("game", dragon)).setup();
        waitForToast("Please try again");
        nextIntent(MainActivity.class);
        // The session token changes before the app returns to MainActivity.
        assertNotEquals(old, session().getRequestSession());

        GiftCode gift = new GiftCode();
        gift.setGiftID("11");
        Robolectric.buildActivity(GiftCodeDetail.class, new Intent().putExtra("gift", gift).putExtra("game", dragon)).setup();
        waitForToast("Something went wrong, please try again");
        // On expiry, GiftCodeDetail goes back to GiftCodeList for the same game, passed along in
        // the "game" extra.
        assertEquals("1", ((ListGiftCode) nextIntent(GiftCodeList.class).getSerializableExtra("game")).getGameID());
    }
}
