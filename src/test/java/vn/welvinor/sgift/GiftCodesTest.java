/*
 * Robolectric tests of the gift-code screens against StandInServer: the list of games with codes
 * inside MainActivity, a game's GiftCodeList, a code's GiftCodeDetail and the exchange of a code.
 * The helpers follow a user's path in order, gamesWithCodes then dragonCodes then dragonCode, and
 * each waits for its list or detail to fill before returning. Tests edit server.data, then check
 * row texts, whether adapters are kept, the user's points, the stock left in the data, toasts and
 * started intents.
 */
package vn.welvinor.sgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import vn.welvinor.sgift.Sgame.model.GiftCode;
import vn.welvinor.sgift.Sgame.model.ListGiftCode;

/** Games with gift codes, the codes of a game, a code's detail and its exchange. */
public class GiftCodesTest extends StandInTest {

    /**
     * The list view exists only after the fragment swap runs, so it is waited for before the rows.
     * The sample data has two games with codes.
     */
    private ListView gamesWithCodes() throws Exception {
        MainActivity main = signIn("an", "an-secret");
        main.findViewById(R.id.giftCodesButton).performClick();
        waitFor(() -> main.findViewById(R.id.giftCodeListView) != null);
        ListView games = (ListView) main.findViewById(R.id.giftCodeListView);
        waitFor(() -> games.getChildCount() == 2);
        return games;
    }

    /**
     * Opens the first row, Dragon Quest Mobile, and returns its GiftCodeList once both of its
     * codes are shown.
     */
    private GiftCodeList dragonCodes() throws Exception {
        gamesWithCodes().getChildAt(0).performClick();
        GiftCodeList list = next(GiftCodeList.class);
        ListView codes = (ListView) list.findViewById(R.id.giftCodeListItems);
        waitFor(() -> codes.getChildCount() == 2);
        return list;
    }

    /** Opens the code at row of Dragon Quest's codes and waits for the stand-in's detail. */
    private GiftCodeDetail dragonCode(int row) throws Exception {
        ((ListView) dragonCodes().findViewById(R.id.giftCodeListItems)).getChildAt(row).performClick();
        // The item count stays empty until the server's detail arrives, so a non-empty count marks
        // the reply as handled.
        GiftCodeDetail detail = next(GiftCodeDetail.class);
        waitFor(() -> !text(detail, R.id.numberGiftItems).isEmpty());
        return detail;
    }

    /**
     * The click only sends the request, so each caller waits for the outcome it expects.
     */
    private static void exchange(GiftCodeDetail detail) {
        detail.findViewById(R.id.exchangeGiftCode).performClick();
    }

    @Test
    public void gamesWithCodesListRefreshesInPlaceAndOpensTheirCodes() throws Exception {
        ListView games = gamesWithCodes();
        assertEquals("[Dragon Quest Mobile, 2]", texts(games.getChildAt(0)).toString());
        assertEquals("[Kingdom Farm, 1]", texts(games.getChildAt(1)).toString());
        ListAdapter adapter = games.getAdapter();
        // Giving the third game one code means the refresh must add a third row. The JSON uses
        // unquoted keys and single quotes, which org.json accepts.
        server.data.getJSONArray("games").getJSONObject(2).put("giftcodes", new org.json.JSONArray()
                .put(new JSONObject("{id:'31',name:'Nitro',sgpoint_price:5,detail:'',photo:'',codes:['N-1']}")));
        pullDown(games);
        waitFor(() -> games.getChildCount() == 3);
        assertSame(adapter, games.getAdapter());
        // The new row opens that game's codes, titled Street Racer, which shows that the row and
        // its game stay matched after a refresh.
        games.getChildAt(2).performClick();
        GiftCodeList list = next(GiftCodeList.class);
        assertEquals("Street Racer", text(list, R.id.gameTitleTextView));
    }

    @Test
    public void twoMainScreensKeepTheirOwnRows() throws Exception {
        ListView first = gamesWithCodes();
        // Codes are removed from the second game before a second MainActivity loads, so that
        // screen shows one row while the first screen's adapter still counts two: each list keeps
        // its own rows.
        server.data.getJSONArray("games").getJSONObject(1).remove("giftcodes");
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        second.findViewById(R.id.giftCodesButton).performClick();
        waitFor(() -> second.findViewById(R.id.giftCodeListView) != null
                && ((ListView) second.findViewById(R.id.giftCodeListView)).getChildCount() == 1);
        assertEquals(2, first.getAdapter().getCount());
    }

    @Test
    public void codesOfAGameShowNameAndPriceRefreshAndOpenTheirDetail() throws Exception {
        GiftCodeList list = dragonCodes();
        // The header shows the number of codes, and each row shows a code's name and price.
        assertEquals("2", text(list, R.id.numberGiftCodesTextView));
        ListView codes = (ListView) list.findViewById(R.id.giftCodeListItems);
        assertEquals("[Dragon starter pack, 30 SPoint]", texts(codes.getChildAt(0)).toString());
        // A renamed code must appear after a pull-down, and opening that row passes the new name
        // on to the detail.
        server.data.getJSONArray("games").getJSONObject(0).getJSONArray("giftcodes").getJSONObject(1).put("name", "Dragon imperial chest");
        pullDown(codes);
        waitFor(() -> texts(codes.getChildAt(1)).contains("Dragon imperial chest"));
        codes.getChildAt(1).performClick();
        assertEquals("Dragon imperial chest", text(next(GiftCodeDetail.class), R.id.giftItemNameDetail));
        // The back button finishes the list activity.
        list.findViewById(R.id.backButtonGiftCodeList).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void codeDetailShowsTheStandInsDetailAndCachesIt() throws Exception {
        GiftCodeDetail detail = dragonCode(0);
        assertEquals("30 SPoint", text(detail, R.id.giftItemPrice));
        assertEquals("3", text(detail, R.id.numberGiftItems));
        assertEquals("500 gold and a baby dragon.", text(detail, R.id.giftItemDescription));

        // With the server stopped, a fresh detail for gift id 11 still shows the description, so
        // it must come from the cache filled by the first load. The server is restarted
        // afterwards.
        server.stop();
        GiftCode gift = new GiftCode();
        gift.setGiftID("11");
        GiftCodeDetail again = Robolectric.buildActivity(GiftCodeDetail.class,
                new Intent().putExtra("gift", gift).putExtra("game", new ListGiftCode())).setup().get();
        assertEquals("500 gold and a baby dragon.", text(again, R.id.giftItemDescription));
        server = standin.StandInServer.start(SAMPLE);
    }

    @Test
    public void exchangeShowsTheCodeTakesPointsAndStockAndCopiesIt() throws Exception {
        GiftCodeDetail detail = dragonCode(0);
        // The exchange shows DRAGON-0001 and takes the 30-point price, leaving 70. It also removes
        // one code from the stock, so 2 of the 3 remain.
        exchange(detail);
        waitFor(() -> detail.findViewById(R.id.giftCodeLayoutBox).getVisibility() == View.VISIBLE);
        assertEquals("DRAGON-0001", text(detail, R.id.giftCodeEditText));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.showGiftCodeTextView).getVisibility());
        assertEquals(70, server.points("an"));
        assertEquals(2, server.data.getJSONArray("games").getJSONObject(0).getJSONArray("giftcodes").getJSONObject(0).getJSONArray("codes").length());

        // Copy puts the shown code on the system clipboard as the first item of the primary clip
        // and then shows a toast.
        detail.findViewById(R.id.copyGiftCode).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("DRAGON-0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        waitForToast("Copied to the clipboard");
    }

    @Test
    public void exchangeRefusesByEarlierExchangePointsStockAndId() throws Exception {
        GiftCodeDetail detail = dragonCode(0);
        exchange(detail);
        waitFor(() -> detail.findViewById(R.id.giftCodeLayoutBox).getVisibility() == View.VISIBLE);
        // The box is hidden so that the second exchange's own result can be seen. A repeat
        // exchange shows the already-exchanged view, keeps the code text and takes no more points.
        detail.findViewById(R.id.giftCodeLayoutBox).setVisibility(View.GONE);
        exchange(detail);
        waitFor(() -> detail.findViewById(R.id.exchangedGiftCode).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.showGiftCodeTextView).getVisibility());
        assertEquals("DRAGON-0001", text(detail, R.id.giftCodeEditText));
        assertEquals(70, server.points("an"));

        GiftCode gift = new GiftCode();
        // Each pair is a gift id and the refusal toast it draws: 12 for too few points and 21 for
        // a code that is sold out. Each uses a fresh detail with no game extra.
        for (String[] refusal : new String[][] {{"12", "You do not have enough SPoint"}, {"21", "This gift code is sold out"}}) {
            gift.setGiftID(refusal[0]);
            exchange(Robolectric.buildActivity(GiftCodeDetail.class, new Intent().putExtra("gift", gift)).setup().get());
            waitForToast(refusal[1]);
        }

        // a gift code withdrawn while its detail is open
        server.data.getJSONArray("games").getJSONObject(0).getJSONArray("giftcodes").remove(0);
        // Exchanging the removed code draws the "does not exist" toast and returns to the codes of
        // game 1, which is passed as the game extra.
        exchange(detail);
        waitForToast("This gift code does not exist");
        assertEquals("1", ((ListGiftCode) nextIntent(GiftCodeList.class).getSerializableExtra("game")).getGameID());
    }

    @Test
    public void gameWithoutCodesShowsAnEmptyList() throws Exception {
        // Game 3 has no codes in the sample data, so the list gets an adapter with zero items and
        // lays out no rows.
        signIn("an", "an-secret");
        ListGiftCode racer = new ListGiftCode();
        racer.setGameID("3");
        GiftCodeList list = Robolectric.buildActivity(GiftCodeList.class, new Intent().putExtra("game", racer)).setup().get();
        ListView codes = (ListView) list.findViewById(R.id.giftCodeListItems);
        waitFor(() -> codes.getAdapter() != null);
        assertEquals(0, codes.getAdapter().getCount());
        assertEquals(0, codes.getChildCount());
    }
}
