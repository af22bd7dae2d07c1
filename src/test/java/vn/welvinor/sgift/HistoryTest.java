/*
 * Runs the exchange and point history screens end to end against the test server. The exchange
 * helper buys gifts through GiftCodeDetail, and the list helper waits for a history ListView to
 * fill. The tests open each history from MainActivity and check row texts, the clipboard copy and
 * the toast that a row click shows. Another test signs in a user with empty histories and expects
 * the empty labels to replace both lists. The last test calls both adapters directly to check row
 * backgrounds when a row view is reused at another position.
 */
package vn.welvinor.sgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import vn.welvinor.sgift.Sgame.adapter.HistoryExchangeAdapter;
import vn.welvinor.sgift.Sgame.adapter.HistorySpointAdapter;
import vn.welvinor.sgift.Sgame.model.GiftCode;
import vn.welvinor.sgift.Sgame.model.Spoint;

/** The exchange and point histories. */
public class HistoryTest extends StandInTest {

    /**
     * Opens GiftCodeDetail for the given gift id and taps exchange. It returns only once the box
     * showing the received code is visible, so one exchange has finished before the caller goes
     * on.
     */
    private void exchange(String giftId) throws Exception {
        GiftCode gift = new GiftCode();
        gift.setGiftID(giftId);
        GiftCodeDetail detail = Robolectric.buildActivity(GiftCodeDetail.class, new Intent().putExtra("gift", gift)).setup().get();
        detail.findViewById(R.id.exchangeGiftCode).performClick();
        waitFor(() -> detail.findViewById(R.id.giftCodeLayoutBox).getVisibility() == View.VISIBLE);
    }

    /**
     * getChildCount counts laid-out row views, not adapter items. Waiting for exactly rows
     * children therefore also needs every row to fit on screen.
     */
    private static ListView list(android.app.Activity activity, int id, int rows) throws Exception {
        ListView list = (ListView) activity.findViewById(id);
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    @Test
    public void exchangeHistoryListsEachExchangeCopiesItsCodeAndToastsItsDetails() throws Exception {
        // Gives the first user enough points for both exchanges below; the toast checked later
        // shows one exchange costing 30.
        server.data.getJSONArray("users").getJSONObject(0).put("points", 1000);
        MainActivity main = signIn("an", "an-secret");
        exchange("11");
        exchange("12");
        main.findViewById(R.id.exchangeHistoryButton).performClick();
        GiftCodeHistory history = next(GiftCodeHistory.class);
        ListView rows = list(history, R.id.listViewHistoryExchange, 2);
        // Only the first two texts have fixed values. The third is read back from the row and
        // reused in the expected toast.
        assertEquals(Arrays.asList("Dragon royal chest", "ROYAL-0001"), texts(rows.getChildAt(1)).subList(0, 2));
        rows.getChildAt(1).findViewById(R.id.copyGiftCodeHistory).performClick();
        // The copy button writes to the system clipboard, so the code is read from the
        // application's ClipboardManager.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ROYAL-0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        rows.getChildAt(0).performClick();
        // The toast is built from the game name, the point cost and the row's own third text, so
        // that value need not be known in advance.
        waitForToast("Game: Dragon Quest Mobile\nPoint: 30\n" + texts(rows.getChildAt(0)).get(2));
    }

    @Test
    public void pointHistoryListsInstallBonusAndExchangeAndToastsTheirDetails() throws Exception {
        // The package is marked installed before sign-in so that sign-in pays the 50-point install
        // bonus whose toast is awaited next.
        install("com.example.dragon");
        MainActivity main = signIn("an", "an-secret");
        waitForToast("Bonus for installing: 50 SPoint");
        exchange("11");
        main.findViewById(R.id.pointHistoryButton).performClick();
        HistoryPoint history = next(HistoryPoint.class);
        ListView rows = list(history, R.id.listViewSpointHistory, 2);
        // The install bonus is expected as the first row with a positive amount, and the exchange
        // as the second row with a negative one.
        assertEquals(Arrays.asList("Installed Dragon Quest Mobile", "50"), texts(rows.getChildAt(0)).subList(0, 2));
        assertEquals(Arrays.asList("Exchanged Dragon Quest Mobile", "-30"), texts(rows.getChildAt(1)).subList(0, 2));
        rows.getChildAt(1).performClick();
        waitForToast("Exchanged: Dragon Quest Mobile\n-30 SPoint\n" + texts(rows.getChildAt(1)).get(2));
    }

    @Test
    public void emptyHistoriesShowTheirLabelsAndNoList() throws Exception {
        MainActivity main = signIn("binh", "binh-secret");
        main.findViewById(R.id.exchangeHistoryButton).performClick();
        GiftCodeHistory exchanges = next(GiftCodeHistory.class);
        // The history loads asynchronously, so the label only becomes visible once the empty
        // answer has been handled.
        waitFor(() -> exchanges.findViewById(R.id.noGiftCodeDisplay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, exchanges.findViewById(R.id.listViewHistoryExchange).getVisibility());
        main.findViewById(R.id.pointHistoryButton).performClick();
        HistoryPoint points = next(HistoryPoint.class);
        waitFor(() -> points.findViewById(R.id.noSpointDisplay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, points.findViewById(R.id.listViewSpointHistory).getVisibility());
    }

    @Test
    public void recycledEvenRowLosesTheEvenColourOnAnOddPosition() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        int even = activity.getResources().getColor(R.color.even_background);
        // Two empty gifts are enough, since only the row background depends on position here.
        HistoryExchangeAdapter exchanges = new HistoryExchangeAdapter(activity, new ArrayList<GiftCode>(Arrays.asList(new GiftCode(), new GiftCode())));
        View row = exchanges.getView(0, null, null);
        assertEquals(even, ((ColorDrawable) row.getBackground()).getColor());
        // Passing row 0 back as convertView for position 1 checks that getView sets the colour for
        // odd rows too, not only for even ones.
        assertNotEquals(even, ((ColorDrawable) exchanges.getView(1, row, null).getBackground()).getColor());
        HistorySpointAdapter points = new HistorySpointAdapter(activity, new ArrayList<Spoint>(Arrays.asList(new Spoint(), new Spoint())));
        row = points.getView(0, null, null);
        assertEquals(even, ((ColorDrawable) row.getBackground()).getColor());
        assertNotEquals(even, ((ColorDrawable) points.getView(1, row, null).getBackground()).getColor());
        // An adapter over an empty list must report isEmpty.
        assertTrue(new HistorySpointAdapter(activity, new ArrayList<Spoint>()).isEmpty());
    }
}
