/*
 * Drives the Info screen end to end: each test sets the JSON array the stub service returns for
 * common pages, opens the master grid, taps its sixth tile and builds the page list from the
 * intent that tap starts. Helpers then read the row titles, or tap a row and return the intent it
 * starts, so tests can check order, filtering and where each destination leads. The
 * health-provider flag and the default locale are process-wide and some tests change them, so the
 * after-test hook restores both.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.Idle;
import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.StubService;
import com.evnedex.globaltourism.TKD1610.utility.ArkConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonPagesActivityTest {

    /**
     * Captured when the test instance is created, before any test changes it, so reset can put it
     * back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void reset() {
        // Static flag; left set, it would make later tests show pages that should stay hidden.
        ArkConstants.mIsHealthProvider = false;
        Locale.setDefault(locale);
    }

    /** An info page record as the service sends it. */
    static String page(int sequence, String title, String destination, String asset) {
        // Both languages carry the title, the Turkish one with a suffix, and the index is built
        // from the title, so pages get distinct indexes as long as their titles differ.
        return "{\"Title\":{\"en\":\"" + title + "\",\"tr\":\"" + title + " TR\"},\"Sequence\":" + sequence
                + ",\"Destination\":\"" + destination + "\",\"Asset\":\"" + asset + "\",\"Icon\":\"\","
                + "\"KP_Index\":\"cp-" + title + "\",\"SearchTokens\":\"\",\"CreatedAt\":1,\"UpdatedAt\":2}";
    }

    /** Serves the pages, opens the grid, taps its Info tile and waits for the list to fill. */
    static CommonPagesActivity openInfo(int expected, String... pages) {
        // Pages are joined into one JSON array in the order given, so any sorting seen in the list
        // comes from the screen and not from this input.
        StubService.put("KPCommonPage", "[" + String.join(",", pages) + "]");
        MasterGridActivity grid = Robolectric.buildActivity(MasterGridActivity.class).setup().get();
        GridView cells = (GridView) grid.findViewById(R.id.activity_master_grid_grid_view);
        // Tile index 5 is Info, the last of the six tiles the grid shows.
        cells.performItemClick(cells.getChildAt(5), 5, 5);
        Intent next = shadowOf(grid).getNextStartedActivity();
        assertEquals(CommonPagesActivity.class.getName(), next.getComponent().getClassName());
        CommonPagesActivity info = Robolectric.buildActivity(CommonPagesActivity.class, next).setup().get();
        ListView list = (ListView) info.findViewById(R.id.activity_common_pages_grid);
        // Loading is asynchronous; this waits until exactly the expected number of rows is laid
        // out, so a wrong filter shows up here as a timeout rather than as a wrong list.
        Idle.until(() -> list.getChildCount() == expected);
        return info;
    }

    /**
     * Reads only laid-out children, so it returns the visible titles in on-screen order.
     */
    static List<String> titles(CommonPagesActivity info) {
        ListView list = (ListView) info.findViewById(R.id.activity_common_pages_grid);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.row_common_pages_name)).getText().toString());
        }
        return titles;
    }

    /** Taps the row at position and returns the screen it starts (null when none). */
    static Intent tap(CommonPagesActivity info, int position) {
        ListView list = (ListView) info.findViewById(R.id.activity_common_pages_grid);
        // getNextStartedActivity consumes the intent, so each tap sees only what that tap started.
        list.performItemClick(list.getChildAt(position), position, position);
        return shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void infoTileListsPagesBySequenceThenTitleAndOpensAWebPage() {
        CommonPagesActivity info = openInfo(3,
                page(2, "Beta", "https://tourapi.example/pages/Beta.html", ""),
                page(1, "Zeta", "https://tourapi.example/pages/Zeta.html", ""),
                page(2, "alpha", "https://tourapi.example/pages/Alpha.html", ""));
        // Zeta has sequence 1 and leads; alpha and Beta tie at 2 and alpha comes first, which a
        // case-sensitive compare would reverse since B (66) sorts before a (97), so ties are
        // ordered ignoring case.
        assertEquals(asList("Zeta", "alpha", "Beta"), titles(info));

        Intent web = tap(info, 2);
        assertEquals(HtmlActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Beta", web.getStringExtra(HtmlActivity.BUNDLE_PAGE_TITLE));
        // The page URL gains the language code before its extension; under the default English
        // locale Beta.html becomes Beta_en.html.
        assertEquals("https://tourapi.example/pages/Beta_en.html", web.getStringExtra(HtmlActivity.BUNDLE_PAGE_URL));
    }

    @Test
    public void healthProviderPagesShowOnlyForHealthProviders() {
        String[] pages = {page(1, "About", "", ""), page(2, "Boehringer Corner", "", "")};
        // Without the flag only the first page is listed, hence one expected row.
        assertEquals(asList("About"), titles(openInfo(1, pages)));

        ArkConstants.mIsHealthProvider = true;
        // With the flag set the second page joins the list; openInfo rebuilds both screens, so the
        // flag is read anew.
        assertEquals(asList("About", "Boehringer Corner"), titles(openInfo(2, pages)));
    }

    @Test
    public void eachDestinationOpensItsScreenOrNothing() {
        CommonPagesActivity info = openInfo(6,
                page(1, "Map", "***MAP***", ""),
                page(2, "Plan", "***IMAGE***", "https://api.example/plan.png"),
                page(3, "NoAsset", "***IMAGE***", ""),
                page(4, "Web", "https://tourapi.example/pages/About.html", ""),
                page(5, "Www", "www.congress.example/Corner.html", ""),
                page(6, "Other", "ftp://congress.example/a.html", ""));

        // The map destination opens the venues screen.
        assertEquals(VenuesActivity.class.getName(), tap(info, 0).getComponent().getClassName());

        Intent image = tap(info, 1);
        assertEquals(TouchImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("Plan", image.getStringExtra(TouchImageActivity.BUNDLE_PAGE_TITLE));
        assertEquals("https://api.example/plan.png", image.getStringExtra(TouchImageActivity.BUNDLE_IMAGE_URL));

        // An image destination with an empty asset starts nothing.
        assertNull(tap(info, 2));
        assertEquals("https://tourapi.example/pages/About_en.html",
                tap(info, 3).getStringExtra(HtmlActivity.BUNDLE_PAGE_URL));
        // A bare www address is also treated as a web page and gets the language suffix, with no
        // scheme added.
        assertEquals("www.congress.example/Corner_en.html", tap(info, 4).getStringExtra(HtmlActivity.BUNDLE_PAGE_URL));
        // A scheme other than the web ones starts nothing.
        assertNull(tap(info, 5));

        // Changing the default locale after the list is built still changes the suffix on the next
        // tap, so the language is read at tap time.
        Locale.setDefault(new Locale("tr"));
        assertEquals("https://tourapi.example/pages/About_tr.html",
                tap(info, 3).getStringExtra(HtmlActivity.BUNDLE_PAGE_URL));
    }

    @Test
    public void failedFirstLoadEndsTheBusyIndicator() {
        SessionsActivityTest.failingServiceEndsBusy(CommonPagesActivity.class, null, R.id.activity_common_pages_avi);
    }
}
