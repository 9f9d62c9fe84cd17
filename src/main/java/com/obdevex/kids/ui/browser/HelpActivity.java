/*
 * Opens a web page inside the app. The url extra from the starting Intent loads into a WebView
 * under a title bar whose back arrow closes the screen.
 */
package com.obdevex.kids.ui.browser;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/** A help page: loads the "url" it is given. */
@EActivity(R.layout.activity_help)
public class HelpActivity extends ThemedActivity {
    /**
     * Injected from the Intent extra named url before afterViews runs; loadUrl gets it as it is.
     */
    @Extra("url")
    String url;
    @ViewById(R.id.help_title)
    Title help_title;
    @ViewById(R.id.help_webview)
    WebView help_webview;

    @AfterViews
    void afterViews() {
        help_title.setTitle(R.string.help_title);
        help_title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        help_webview.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links the page follows load in this WebView instead of leaving
        // for another app.
        help_webview.setWebViewClient(new WebViewClient());
        help_webview.loadUrl(url);
    }
}
