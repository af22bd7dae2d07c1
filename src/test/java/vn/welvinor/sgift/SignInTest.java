package vn.welvinor.sgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import vn.welvinor.sgift.Sgame.UserSessionManager;

public class SignInTest extends StandInTest {

    @Test
    public void signedOutUserSignsInFromTheLauncher() throws Exception {
        MainActivity main = signIn("an", "an-secret");
        UserSessionManager session = new UserSessionManager(main);
        assertEquals("An Nguyen", session.getDisplayName());
        assertEquals(UserSessionManager.LOGIN_SGAME, session.getLoginType());
        ListView games = (ListView) main.findViewById(R.id.gamesListView);
        waitFor(() -> games.getAdapter() != null && games.getChildCount() == 3);
        assertTrue(texts(main.getWindow().getDecorView()).contains("Street Racer"));
        assertTrue(server.log.contains("POST api.example/game {session=" + session.getRequestSession() + "}"));
    }
}
