/*
 * Exercises the futures menu, 60, in two tests under Robolectric. The first switches the three
 * pages through changeMenu, the same call the spinner makes, and opens the watchlist editor from
 * the chart icon. The editor must list every saved contract in MarketUtil.futureWatchlist. The
 * second fills the quote and watchlist pages from StandInServer, then checks the rows' fields,
 * captions and panel remarks, and the display mode chosen from the Hong Kong session clock. page()
 * always reads the fragment in contentFrame, so each check sees whichever page changeMenu last put
 * there.
 */
package app.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;

import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import testsupport.MainScreen;
import testsupport.OnScreen;

/** The futures menu (60) shows its three pages from the spinner and the watchlist editor from its icon. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class FuturesMenuJobTest {

    /** Each test's screen leaves the window after it (MainScreen.leave). */
    @After
    public void leaveScreen() {
        MainScreen.leave();
    }

    @Test
    public void futuresMenuSwitchesItsPagesAndOpensTheEditor() throws Exception {
        MainActivity main = MainScreen.start();
        // MainScreen.open returns the menu's fragment, cast here to QuoteMenuFragment.
        QuoteMenuFragment menu = (QuoteMenuFragment) MainScreen.open(main, 60);
        Class<?>[] pages = {FuturesQuoteFragment.class, HkFuturesWatchlistFragment.class, FuturesIntervalFragment.class};
        for (int i = 0; i < pages.length; i++) {
            menu.changeMenu(i); // what the spinner's item click calls
            MainScreen.idle();
            assertEquals(pages[i], page(menu).getClass());
        }
        // The editor replaces the page in contentFrame, so page(menu) returns
        // EditWatchlistFragment after the click.
        menu.getView().findViewById(R.id.chartIcon).performClick();
        MainScreen.idle();
        assertTrue(page(menu) instanceof EditWatchlistFragment);
        // the editor lists the saved contracts inside the window
        View editor = page(menu).getView();
        // The expected count is the size of the watchlist itself, so the test follows whatever
        // contracts are saved. The assertion below then makes sure that size was not zero.
        MainScreen.waitFor(() -> OnScreen.shownTexts(editor, R.id.itemText).size() == MarketUtil.futureWatchlist.size(), 10000);
        assertFalse(MarketUtil.futureWatchlist.isEmpty());
    }

    @Test
    public void futuresQuotesAndWatchlistFillTheirRowsFromTheStandIn() throws Exception {
        QuoteMenuFragment menu = (QuoteMenuFragment) MainScreen.open(MainScreen.start(), 60);
        QuoteListFragment list = null;
        for (int i = 0; i < 2; i++) {
            menu.changeMenu(i);
            MainScreen.idle();
            // list keeps the last page shown, the watchlist at index 1, for the checks after the
            // loop. shown is a separate effectively final copy, as the lambdas require.
            QuoteListFragment shown = list = (QuoteListFragment) page(menu);
            // Both columns must hold four codes, and the first left code must have a nominal
            // price, so codes and prices have both arrived.
            MainScreen.waitFor(() -> shown.leftCodes.size() == 4 && shown.rightCodes.size() == 4
                    && !TextUtils.isEmpty(shown.itemMap.get(shown.leftCodes.get(0)).getNominal()), 20000);
            // Only page 0 is a FuturesQuoteFragment, so the cast and lastPrice are used only when
            // i is 0.
            if (i == 0) MainScreen.waitFor(() -> ((FuturesQuoteFragment) shown).lastPrice != null, 20000); // the underlying index
            // the rows' prices are laid out inside the window
            MainScreen.waitFor(() -> !OnScreen.shownTexts(shown.getView(), R.id.nominal).isEmpty(), 10000);
            // and their trades (the view QuoteRowHolder names volume), open interest (lot_size) and premium (trend_value)
            for (int id : new int[]{R.id.volume, R.id.lot_size, R.id.trend_value})
                MainScreen.waitFor(() -> !OnScreen.shownTexts(shown.getView(), id).isEmpty(), 10000);
        }
        // each of the watchlist's default contracts (HSI1, HSI2, HHI1, HHI2) has its alias's contract (table 39), none "null"
        assertFalse(list.rightCodes.contains(null));
        // a row's figures under their captions: its open (the view QuoteRowHolder names turnover) under "Open"
        assertTrue(OnScreen.shownTexts(list.getView(), R.id.turnoverCaption).contains("Open"));
        TextView open = list.getView().findViewById(R.id.turnover), caption = list.getView().findViewById(R.id.turnoverCaption);
        int[] at = new int[2], captionAt = new int[2];
        open.getLocationInWindow(at);
        caption.getLocationInWindow(captionAt);
        // The open value must start at the caption's left x and at or below the caption's bottom,
        // so it sits directly under it, and it must not be empty.
        assertTrue(open.getText().length() > 0 && at[0] == captionAt[0] && captionAt[1] + caption.getHeight() <= at[1]);
        // the watchlist's panels: HSI's contract, and its alias MHI (table 39) under HSI's name, marked "*"
        TextView left = list.tabViews.get(0).findViewById(R.id.remarkText), right = list.tabViews.get(1).findViewById(R.id.remarkText);
        MainScreen.waitFor(() -> left.getText().length() > 0 && right.getText().length() > 0, 10000);
        assertEquals("FHSI", left.getText().toString());
        assertEquals("FHSI*", right.getText().toString());
        // the page each row shows first: the contract itself while its session (market.txt's R|HKF line) runs, else its alias
        int now = Integer.parseInt(LocalTime.now(ZoneId.of("Asia/Hong_Kong")).format(DateTimeFormatter.ofPattern("HHmm")));
        // && binds before ||, which gives two ranges. For example, 1005 lies in 915–1200, so
        // displayModeLast must be 0. 1230 falls in the midday gap, so it must be 1.
        assertEquals(now >= 915 && now < 1200 || now >= 1300 && now < 1630 ? 0 : 1, MarketUtil.displayModeLast);
        // A NumberFormatException is only caught and logged, so the test scans Robolectric's log
        // to catch it.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> String.valueOf(l.msg).contains("NumberFormatException")));

        // the interval page: today's 15-minute intervals of the contract under its current quote, inside the window
        menu.changeMenu(2);
        MainScreen.idle();
        View intervals = page(menu).getView();
        // At least one nameText must read as two-digit hours and minutes, which is what an
        // interval row shows.
        MainScreen.waitFor(() -> OnScreen.shownTexts(intervals, R.id.nameText).stream().anyMatch(t -> t.matches("\\d{2}:\\d{2}")), 20000);
    }

    private static Fragment page(QuoteMenuFragment menu) {
        return menu.getChildFragmentManager().findFragmentById(R.id.contentFrame);
    }
}
