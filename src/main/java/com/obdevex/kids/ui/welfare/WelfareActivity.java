/*
 * Loads a web page in a WebView with JavaScript enabled, taking the address and title from the
 * "url" and "title" extras. Without a url it builds the welfare list address from the stored user
 * id and key. Both the back key and the title arrow step back through the WebView's history before
 * closing the screen.
 */
package com.obdevex.kids.ui.welfare;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.network.Host;
import com.obdevex.kids.network.http.HttpH5Params;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/** The welfare list: the H5 page it is given. */
@EActivity(R.layout.activity_welfare)
public class WelfareActivity extends ThemedActivity {
    @ViewById
    Title title;
    @ViewById
    WebView webView;
    @Extra("url")
    String url;
    @Extra("title")
    String titleText;

    @AfterViews
    void afterViews() {
        title.setTitle(titleText);
        title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String t) {
                // A title given as an extra wins. The page's own title shows only when no title
                // extra was given.
                if (titleText == null) title.setTitle(t);
            }
        });
        if (url == null) { // the home entry with no new offer: the welfare list, as the detail page's back opens it
            AppDefault appDefault = new AppDefault();
            // The base address goes through Host.of, then the user id and key are appended as
            // query values, and the whole string goes through getH5SuffixUrl.
            url = HttpH5Params.getH5SuffixUrl(Host.of("http://businessapp.example/eqchtml/GrowupHtml/welfare.html?userid=") + appDefault.getUserid() + "&userkey=" + appDefault.getUserkey());
        }
        webView.loadUrl(url);
    }

    /**
     * Shared by the system back key and the title arrow.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) webView.goBack();
        else finish();
    }
}
