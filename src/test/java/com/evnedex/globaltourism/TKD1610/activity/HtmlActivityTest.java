/*
 * Covers the web page screen reached from the grid's Bulletins tile: the title it shows, the
 * abstracts URL it loads for the current language, and how its web client routes link taps and
 * load errors. Links are driven by calling the client's callbacks directly on the shadow web view,
 * and each intent they start is read back from the activity shadow. One test changes the default
 * locale, which is restored after each test.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HtmlActivityTest {

    /**
     * Prefix of the abstracts page; the screen appends the language code and .html, giving en.html
     * under English and tr.html under Turkish.
     */
    private static final String ABSTRACTS = "https://api.example/clients/GlobalTourism/TKD1610/Assets/CommonPages/Abstracts_002_";

    private final Locale locale = Locale.getDefault();

    @After
    public void resetLocale() {
        Locale.setDefault(locale);
    }

    /** Taps the grid's Bulletins tile and opens the screen it starts. */
    private static HtmlActivity openBulletins() {
        MasterGridActivity grid = Robolectric.buildActivity(MasterGridActivity.class).setup().get();
        GridView cells = (GridView) grid.findViewById(R.id.activity_master_grid_grid_view);
        // Tile index 3 is Bulletins in the grid's order.
        cells.performItemClick(cells.getChildAt(3), 3, 3);
        Intent next = shadowOf(grid).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HtmlActivity.class, next).setup().get();
    }

    private static WebView webView(HtmlActivity activity) {
        return (WebView) activity.findViewById(R.id.activity_local_html_webView);
    }

    @Test
    public void bulletinsTileLoadsTheAbstractsPageForTheLanguage() {
        HtmlActivity activity = openBulletins();
        assertEquals("Bulletins", ((TextView) activity.findViewById(R.id.toolbar_middle_title)).getText().toString());
        assertEquals(ABSTRACTS + "en.html", shadowOf(webView(activity)).getLastLoadedUrl());

        Locale.setDefault(new Locale("tr"));
        // A fresh grid and screen are built after the change, so the language is picked when the
        // screen loads.
        assertEquals(ABSTRACTS + "tr.html", shadowOf(webView(openBulletins())).getLastLoadedUrl());
    }

    @Test
    public void linksGoToMailOwnPagesOrOutsideAndALoadErrorCloses() {
        HtmlActivity activity = openBulletins();
        WebView web = webView(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Returning true means the web view does not load the link itself; the address before the
        // query becomes the single mail recipient.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:info@congress.example?subject=Hi"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"info@congress.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Both the tour pages host and a www host open a new instance of this screen with the same
        // URL instead of loading it in place.
        for (String own : new String[]{"https://tourapi.example/pages/About_en.html", "https://www.etud.example/a.html"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, own));
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(own, page.getStringExtra(HtmlActivity.BUNDLE_PAGE_URL));
        }

        // Other hosts go to an outside viewer with the link as the intent data.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/x.html"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://other.example/x.html", outside.getDataString());

        // An error on a non-web URL is ignored and the screen stays open.
        client.onReceivedError(web, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "", "x:y");
        assertFalse(activity.isFinishing());
        // A host lookup failure on the page itself shows the no-connection toast and closes the
        // screen.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "", ABSTRACTS + "en.html");
        assertEquals(activity.getString(R.string.NoInternetConnection), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
