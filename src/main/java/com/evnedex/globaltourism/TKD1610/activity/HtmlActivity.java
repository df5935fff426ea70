/*
 * Loads one web page, whose URL and title come from the launching intent, into a WebView with
 * JavaScript enabled, and shows a busy indicator until the page finishes or fails. Each link the
 * user follows is intercepted: mailto links become a send-mail intent, hosts containing either of
 * two fixed substrings open a new HtmlActivity, and the rest go to an external viewer. The back
 * key walks the WebView history before leaving the screen.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.annotation.SuppressLint;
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
import com.wang.avi.AVLoadingIndicatorView;

public class HtmlActivity extends SingleInstanceActionBarActivity {

    public static final String BUNDLE_PAGE_TITLE = "BUNDLE_PAGE_TITLE";

    public static final String BUNDLE_PAGE_URL = "BUNDLE_PAGE_URL";

    private WebView mWebView;

    private AVLoadingIndicatorView mLoadingIndicator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_local_html);
        // The launching intent must carry extras, or this line throws.
        setPageTitle(getIntent().getExtras().getString(BUNDLE_PAGE_TITLE));
        hideSearch();

        mLoadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.activity_local_html_avi);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to the screen reloads the intent's URL from the
        // start.
        fetchData();
    }

    @Override
    public void onPause() {
        super.onPause();

        hideBusy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void fetchData(){
        mWebView = (WebView) findViewById(R.id.activity_local_html_webView);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideBusy();
            }
            // Always returns true, so the WebView never navigates by itself and every link is
            // handed to an intent.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();

                // Only the recipient address is passed on; if parsing fails the intent stays null,
                // and if no mail app can take it the exception is printed.
                if(url.startsWith("mailto:")){
                    Intent intent = null;

                    try{
                        MailTo mailTo = MailTo.parse(url);
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                        intent.setType("message/rfc822");
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    if(intent != null){
                        try{
                            startActivity(intent);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                else if(host != null && host.contains("tourapi")) {
                    // Links to the own service stay inside the app
                    Intent intent = new Intent(HtmlActivity.this, HtmlActivity.class);
                    // Pages opened this way get an empty title.
                    intent.putExtra(HtmlActivity.BUNDLE_PAGE_TITLE, "");
                    intent.putExtra(HtmlActivity.BUNDLE_PAGE_URL, url);

                    HtmlActivity.this.startActivity(intent);
                }
                else if (host != null && host.contains("etud")) {
                    Intent intent = new Intent(HtmlActivity.this, HtmlActivity.class);
                    intent.putExtra(HtmlActivity.BUNDLE_PAGE_TITLE, "");
                    intent.putExtra(HtmlActivity.BUNDLE_PAGE_URL, url);

                    HtmlActivity.this.startActivity(intent);
                }
                else {
                    // If no installed app can show the URL, the exception is printed and the tap
                    // does nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try{
                        HtmlActivity.this.startActivity(intent);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                hideBusy();

                // Unsupported-scheme errors keep the screen open; any other error shows a toast
                // and closes it.
                if(errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME){
                    Toast.makeText(HtmlActivity.this, R.string.NoInternetConnection, Toast.LENGTH_SHORT).show();
                    HtmlActivity.this.finish();
                }
            }
        });

        revealBusy();

        String pageUrl = getIntent().getExtras().getString(HtmlActivity.BUNDLE_PAGE_URL);
        mWebView.loadUrl(pageUrl);
    }

    private void revealBusy() {
        if (mLoadingIndicator != null) {
            if (mLoadingIndicator.getVisibility() != View.VISIBLE) {
                mLoadingIndicator.setVisibility(View.VISIBLE);
                mLoadingIndicator.smoothToShow();
            }
        }
    }

    private void hideBusy() {
        if (mLoadingIndicator != null) {
            if (mLoadingIndicator.getVisibility() != View.GONE) {
                mLoadingIndicator.smoothToHide();
                mLoadingIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // mWebView is assigned in fetchData, which runs from onResume. Without history, the
        // default back handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
