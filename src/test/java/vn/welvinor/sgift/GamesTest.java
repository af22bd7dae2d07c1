/*
 * Robolectric tests of the games list, its row buttons and the game detail, run against
 * StandInServer. They use helpers inherited from StandInTest, such as signIn, waitFor, pullDown
 * and waitForToast. Each test edits server.data or stops the server, waits for the screens to
 * catch up, and then checks row texts, button drawables, started intents and the server's request
 * log. gamesList is the usual start: it marks one package as installed, signs in and waits for the
 * three rows of the sample data.
 */
package vn.welvinor.sgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import vn.welvinor.sgift.Sgame.Utils;
import vn.welvinor.sgift.Sgame.model.ListGames;

/** The games list, play or download, and the game's detail. */
public class GamesTest extends StandInTest {
    /**
     * A store link whose id is followed by another parameter, which checks that getPackageName
     * stops at the &.
     */
    static final String DRAGON_LINK = "https://play.google.com/store/apps/details?id=com.example.dragon&hl=vi";

    /**
     * The package is installed before sign-in so that the first load already sees it, and the wait
     * is for exactly three rows.
     */
    private ListView gamesList() throws Exception {
        install("com.example.dragon");
        MainActivity main = signIn("an", "an-secret");
        ListView games = (ListView) main.findViewById(R.id.gamesListView);
        waitFor(() -> games.getChildCount() == 3);
        return games;
    }

    /**
     * Returns the drawable resource the button's background was created from, which is what tells
     * a play row from a download row.
     */
    private static int background(ListView games, int row) {
        return shadowOf(games.getChildAt(row).findViewById(R.id.downloadButton).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listMarksInstalledGamesReportsThemOnceAndRefreshesInPlace() throws Exception {
        ListView games = gamesList();
        // Row 0 is the installed game, so its button reads Go and uses the play drawable, while
        // row 1 shows the download drawable.
        assertEquals("[Dragon Quest Mobile, 1200, 50 SPoint, Go]", texts(games.getChildAt(0)).toString());
        assertEquals(R.drawable.button_play, background(games, 0));
        assertEquals(R.drawable.button_download, background(games, 1));
        // Row 0's install is reported and the 50-point bonus toast appears, after which the server
        // holds 150 points for the user.
        waitForToast("Bonus for installing: 50 SPoint");
        assertEquals(150, server.points("an"));

        // The adapter is kept so the test can prove that a pull-down updates the rows in place
        // rather than setting a new adapter.
        ListAdapter adapter = games.getAdapter();
        server.data.getJSONArray("games").getJSONObject(2).put("download_number", 4400);
        pullDown(games);
        waitFor(() -> texts(games.getChildAt(2)).contains("4400"));
        assertSame(adapter, games.getAdapter());
        // Two /game/install lines, one per load, with the points still at 150, show that a
        // repeated report earns no second bonus.
        waitFor(() -> server.log.stream().filter(line -> line.contains("/game/install")).count() == 2);
        assertEquals(150, server.points("an"));
    }

    @Test
    public void anEmptyFirstLoadOfEitherListFillsOnRefresh() throws Exception {
        JSONArray all = server.data.getJSONArray("games");
        server.data.put("games", new JSONArray());
        MainActivity main = signIn("an", "an-secret");
        // The loading dialog closing marks the empty reply as handled, and only then is the data
        // put back.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        server.data.put("games", all);
        ListView games = (ListView) main.findViewById(R.id.gamesListView);
        pullDown(games);
        waitFor(() -> games.getChildCount() == 3);

        server.data.put("games", new JSONArray());
        main.findViewById(R.id.giftCodesButton).performClick();
        // The gift-code list view exists only after the fragment swap has run, so the wait checks
        // for it before looking at the dialog.
        waitFor(() -> main.findViewById(R.id.giftCodeListView) != null && !ShadowDialog.getLatestDialog().isShowing());
        server.data.put("games", all);
        ListView codes = (ListView) main.findViewById(R.id.giftCodeListView);
        pullDown(codes);
        waitFor(() -> codes.getChildCount() == 2);
    }

    @Test
    public void anInstalledGameIsReportedEvenWhenItsListIsLeftFirst() throws Exception {
        install("com.example.dragon");
        // Signs in and consumes the MainActivity intent, then builds a new MainActivity only up to
        // start, so its list is created but never resumed.
        typeIn("an", "an-secret").findViewById(R.id.loginButton).performClick();
        nextIntent(MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().get();
        ListView games = (ListView) main.findViewById(R.id.gamesListView);
        // the refresh holds the app's serial background queue for a second, so the report waits
        pullDown(games);
        waitFor(() -> games.getAdapter() != null);
        // Switching to the gift-code list removes the games fragment while its report still waits
        // in the queue, and the report must still reach the server.
        main.findViewById(R.id.giftCodesButton).performClick();
        // commit is asynchronous, and this forces the replace to happen before the wait begins.
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> server.log.stream().anyMatch(line -> line.contains("/game/install")));
    }

    @Test
    public void rowButtonPlaysAnInstalledGameAndOpensTheLinkOfAnother() throws Exception {
        ListView games = gamesList();
        // Clears the record so the next lookup returns the activity that the button click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        games.getChildAt(0).findViewById(R.id.downloadButton).performClick();
        // For an installed game, the button starts an activity in that game's own package.
        assertEquals("com.example.dragon", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        games.getChildAt(1).findViewById(R.id.downloadButton).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // For a game that is not installed, the button opens its store link with ACTION_VIEW.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.farm", view.getDataString());
    }

    @Test
    public void detailLoadsTheDescriptionOnceThenFromTheCache() throws Exception {
        ListView games = gamesList();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        games.getChildAt(0).findViewById(R.id.gameNameTextView).performClick();
        GameDetail detail = next(GameDetail.class);
        String description = "Tame dragons and fly them across the seven kingdoms.";
        waitFor(() -> description.equals(text(detail, R.id.gameDescriptionDetail)));
        assertEquals(R.drawable.button_game_play, shadowOf(((android.widget.ImageView) detail.findViewById(R.id.gameDownloadPlayButton)).getDrawable()).getCreatedFromResId());
        detail.findViewById(R.id.gameDownloadPlayButton).performClick();
        assertEquals("com.example.dragon", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());

        // The avatar opens the same detail as the name. The second open shows the description, yet
        // the log holds a single /game/detail request.
        games.getChildAt(0).findViewById(R.id.gameAvatar).performClick();
        GameDetail again = next(GameDetail.class);
        assertEquals(description, text(again, R.id.gameDescriptionDetail));
        assertEquals(1, server.log.stream().filter(line -> line.contains("/game/detail")).count());
    }

    @Test
    public void detailOfAnUnknownGameOrWithoutNetworkGoesBackToMain() throws Exception {
        // Signs in first so the detail has a session. The unknown id 99 draws a refusal toast and
        // a return to MainActivity.
        signIn("an", "an-secret");
        ListGames unknown = new ListGames();
        unknown.setGameID("99");
        Robolectric.buildActivity(GameDetail.class, new Intent().putExtra("game", unknown)).setup();
        waitForToast("Game not exist!");
        nextIntent(MainActivity.class);

        // With the server stopped, a known id fails on the network and also returns to
        // MainActivity. The server is then restarted on SAMPLE so the field again holds a running
        // server.
        server.stop();
        unknown.setGameID("1");
        Robolectric.buildActivity(GameDetail.class, new Intent().putExtra("game", unknown)).setup();
        waitForToast("Plz check your connect network!");
        nextIntent(MainActivity.class);
        server = standin.StandInServer.start(SAMPLE);
    }

    @Test
    public void packageNameComesFromTheLinksIdParameter() {
        // getPackageName takes the id value from https and market links, returns a bare package
        // name unchanged and returns null for null.
        assertEquals("com.example.dragon", Utils.getPackageName(DRAGON_LINK));
        assertEquals("com.example.racer", Utils.getPackageName("https://play.google.com/store/apps/details?id=com.example.racer&"));
        assertEquals("com.example.farm", Utils.getPackageName("market://details?id=com.example.farm"));
        assertEquals("com.example.farm", Utils.getPackageName("com.example.farm"));
        assertNull(Utils.getPackageName(null));
    }
}
