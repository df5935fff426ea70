/*
 * Shows a fixed remote contact page inside the tab: the layout is inflated, its WebView found by
 * id, JavaScript turned on and the page loaded before the root view is returned.
 */
package com.evnedex.globaltourism.TKD1610.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evnedex.globaltourism.TKD1610.R;

/**
 * Tab fragment showing the contact page, the one the grid's "Contact" entry opens in
 * LocalHtmlActivity.
 */
public class ContactFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_contact, container, false);

        WebView webView = (WebView) rootView.findViewById(R.id.fragment_contact_webView);
        // JavaScript has to be on before loadUrl so the page's scripts run on the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://api.example/clients/global/congress/Content/iletisim.html");

        return rootView;
    }
}
