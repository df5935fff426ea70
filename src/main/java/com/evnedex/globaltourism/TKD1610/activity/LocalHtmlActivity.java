/*
 * Shows one remote HTML page in a WebView, with its title and file name taken from the launching
 * intent's extras. The WebViewClient decides for each link: links to the two listed hosts load
 * inside the view, mailto links go to a mail app, and every other link goes to an external viewer.
 * A load error other than an unsupported scheme closes the screen. The back key walks the WebView
 * history before leaving.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evnedex.globaltourism.TKD1610.R;

public class LocalHtmlActivity extends SingleInstanceActionBarActivity {

    public static final String BUNDLE_PAGE_TITLE = "BUNDLE_PAGE_TITLE";
    public static final String BUNDLE_HTML_FILENAME = "BUNDLE_HTML_FILENAME";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_html);
        // The launching intent must carry extras, because bundle is used without a null check.
        Bundle bundle = getIntent().getExtras();
        String pageTitle = bundle.getString(BUNDLE_PAGE_TITLE);
        setPageTitle(pageTitle);
        hideSearch();

        mWebView = (WebView) findViewById(R.id.activity_local_html_webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // render the page in software
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the link was handled here and the WebView does not load it;
                // only the two hosts below set false, so those pages open in place.
                boolean exclude = true;
                if (url.startsWith("mailto:")) {
                    Intent intent = null;
                    try {
                        // If parsing throws, intent stays null and the finally block starts
                        // nothing; a failure to launch a mail app is dropped as well.
                        MailTo mailto = MailTo.parse(url);
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL  , new String[]{mailto.getTo()});
                        intent.setType("message/rfc822");
                    } catch (Exception e) {
                    } finally {
                        if (intent != null) {
                            try {
                                startActivity(intent);
                            }
                            catch (Exception e) {
                            }
                        }
                    }
                }
                else if("api.example".equals(Uri.parse(url).getHost())){
                    exclude = false;
                }
                else if("www.congress.example".equals(Uri.parse(url).getHost())){
                    exclude = false;
                } else {
                    // Any other URL, including one without a host, goes to whatever app handles
                    // ACTION_VIEW; if no such app exists, the exception is dropped.
                    Intent externalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(externalIntent);
                    }
                    catch (Exception e) {
                    }
                }

                return exclude;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // An unsupported scheme error is ignored. Any other load error shows the
                // no-connection toast and closes the page.
                if(errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME){
                    Toast.makeText(LocalHtmlActivity.this,R.string.NoInternetConnection,Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        // The file name is appended unchanged, so "konaklama.html" loads
        // .../Content/konaklama.html; a missing extra appends the text "null".
        mWebView.loadUrl("https://api.example/clients/global/congress/Content/"  + bundle.getString(BUNDLE_HTML_FILENAME));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history; only when none is left does the default
        // handling close the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
