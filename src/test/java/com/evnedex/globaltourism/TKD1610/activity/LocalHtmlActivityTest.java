/*
 * Opens the local page screen with a title and a file name, checks that it loads that file under a
 * fixed content base URL, that it routes mail, own-host, outside and phone links, and that it
 * closes with a toast only on a web load error.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalHtmlActivityTest {

    @Test
    public void loadsTheFileUnderItsBaseRoutesLinksAndClosesOnALoadError() {
        Intent intent = new Intent().putExtra(LocalHtmlActivity.BUNDLE_PAGE_TITLE, "Contact")
                .putExtra(LocalHtmlActivity.BUNDLE_HTML_FILENAME, "iletisim.html");
        LocalHtmlActivity page = Robolectric.buildActivity(LocalHtmlActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.activity_local_html_webView);
        assertEquals("https://api.example/clients/global/congress/Content/iletisim.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Contact", ((TextView) page.findViewById(R.id.toolbar_middle_title)).getText().toString());

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:info@congress.example"));
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"info@congress.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Returning false lets the web view load these hosts in place, which is why no activity is
        // started for them.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://api.example/a.html"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.congress.example/b.html"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://maps.example/c"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        // Phone links go out with their URI unchanged as the intent data.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:+902120000000"));
        assertEquals("tel:+902120000000", shadowOf(page).getNextStartedActivity().getDataString());

        // Error codes are passed as raw numbers here; the first, on a phone URL, leaves the screen
        // open, while the second, on a web URL, shows the no-connection toast and finishes it.
        client.onReceivedError(web, -10, "unsupported scheme", "tel:1");
        assertFalse(page.isFinishing());
        client.onReceivedError(web, -2, "host lookup", "https://api.example/x");
        assertEquals(page.getString(R.string.NoInternetConnection), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }
}
