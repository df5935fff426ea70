/*
 * Checks the web page screen. It loads the URL and shows the title passed as extras, keeps links
 * on the same host inside the WebView, and hands links to other hosts to an ACTION_VIEW intent. On
 * back it first steps the WebView's history, and only finishes once there is none left.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BulletinDetailActivityTest {

    @Test
    public void loadsTheUrlOpensOtherHostsOutsideAndBackWalksHistoryFirst() {
        Intent intent = new Intent().putExtra(BulletinDetailActivity.BUNDLE_PAGE_TITLE, "Bulletin 3")
                .putExtra(BulletinDetailActivity.BUNDLE_HTML_URL, "https://kqapi.example/bulletins/3.html");
        BulletinDetailActivity page = Robolectric.buildActivity(BulletinDetailActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.activity_local_html_webView);
        assertEquals("https://kqapi.example/bulletins/3.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Bulletin 3", ((TextView) page.findViewById(R.id.toolbar_middle_title)).getText().toString());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the WebView loads the link itself, and no activity is started for a page on
        // kqapi.example.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://kqapi.example/bulletins/4.html"));
        assertNull(shadowOf(page).getNextStartedActivity());
        // true means the screen handled the link by starting ACTION_VIEW for the other host.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.congress.example/"));
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.congress.example/", view.getDataString());

        // Two pushed entries give the WebView a page to go back to.
        shadowOf(web).pushEntryToHistory("https://kqapi.example/bulletins/3.html");
        shadowOf(web).pushEntryToHistory("https://kqapi.example/bulletins/4.html");
        // Back is sent as a down then an up event; this first press calls goBack once and leaves
        // the screen open.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The goBack count stays at 1 and the activity finishes, so the second press found no
        // history to step back through.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(page.isFinishing());
    }
}
