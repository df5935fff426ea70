/*
 * Shows a web page whose URL and title come from the intent extras, with search hidden. JavaScript
 * is on, and pages render on a transparent background in a software layer. Links whose host
 * contains "kqapi" or "uck" keep loading in the WebView; every other link, including one with no
 * host, goes to an external app through ACTION_VIEW. The back key steps through WebView history
 * before leaving.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evnedex.globaltourism.TKD1610.R;

public class BulletinDetailActivity extends SingleInstanceActionBarActivity {

	public static final String BUNDLE_PAGE_TITLE = "BUNDLE_PAGE_TITLE";
    public static final String BUNDLE_HTML_URL = "BUNDLE_HTML_URL";

	private WebView mWebView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_local_html);

		String pageTitle = getIntent().getExtras().getString(BUNDLE_PAGE_TITLE);
		setPageTitle(pageTitle);
		hideSearch();

		mWebView =(WebView) findViewById(R.id.activity_local_html_webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            // links to other hosts open in an external app
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = false;
                // These are substring checks on the host; a mailto: link has no host and so opens
                // externally. Returning true stops the WebView from loading the URL itself.
                String hostname = Uri.parse(url).getHost();
                boolean opensExternally = hostname == null || (! hostname.contains("kqapi") && ! hostname.contains("uck"));
                if (opensExternally) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    handled = true;
                }
                return handled;
            }
        });

        mWebView.loadUrl(getIntent().getExtras().getString(BUNDLE_HTML_URL));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while history exists; otherwise default handling closes the
		// activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
