/*
 * Checks the home tab, opened as menu id 10. The four tile titles must be laid out and wrap only
 * at spaces, each of the three web tiles must load its page into the fragment's WebView, and menu3
 * must swap the main content for the calendar menu. Robolectric's WebView fetches nothing, so the
 * test takes the last loaded URL from the shadow and fetches it with HttpURLConnection, checking
 * the HTML content type and a text expected on that page.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import app.calendar.CalendarMenuFragment;
import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import testsupport.MainScreen;
import testsupport.OnScreen;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobTest {

    /** The tiles show on the screen, each title whole (wrapped at spaces only); each web tile loads its page (served as HTML, the announcements naming the market's offerings); the calendar tile opens the calendar. */
    @Test
    public void theHomeTilesOpenTheirPagesAndTheCalendar() throws Exception {
        MainActivity main = MainScreen.start();
        HomeFragment tab = (HomeFragment) MainScreen.open(main, 10);
        View home = tab.getView();
        WebView web = home.findViewById(R.id.webview);
        // tiles and pages are parallel arrays: clicking tiles[i] must load a page that contains
        // pages[i].
        int[] tiles = {R.id.menu1, R.id.menu2, R.id.menu4};
        String[] pages = {"Trading on HKG, US, ASHG", "NORTHLINK BIO (02899)", "deposits in HKD, USD"};
        for (int id : new int[] {R.id.menu_title1, R.id.menu_title2, R.id.menu_title3, R.id.menu_title4}) {
            android.widget.TextView title = home.findViewById(id);
            assertTrue(title.getText() + "", OnScreen.laidOut(main, title) && OnScreen.wholeWords(title)); // Announcements, not Announcem / ents
        }
        for (int i = 0; i < tiles.length; i++) {
            assertTrue(OnScreen.laidOut(main, home.findViewById(tiles[i])));
            home.findViewById(tiles[i]).performClick();
            MainScreen.idle();
            assertTrue(OnScreen.laidOut(main, home.findViewById(R.id.content_ly))); // the page's frame (a WebView here is never measured)
            // The shadow only records the URL, so the page is fetched here to check what the tile
            // points at.
            HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
            try (InputStream in = page.getInputStream()) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(html, page.getContentType().startsWith("text/html") && html.contains(pages[i]));
            }
            // onBackPressed returns true when it has handled back by leaving the page, and the
            // next tile can only be clicked once the tiles show again.
            assertTrue(tab.onBackPressed()); // back to the tiles, as the back key
            MainScreen.idle();
        }
        home.findViewById(R.id.menu3).performClick();
        MainScreen.idle();
        // The calendar tile opens no web page; it replaces the activity's main content fragment
        // instead.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof CalendarMenuFragment);
    }
}
