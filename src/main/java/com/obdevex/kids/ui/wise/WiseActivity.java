/*
 * Shows the page from the "url" extra in a JavaScript-enabled WebView, with a share button in the
 * title bar. Sharing builds a UMWeb link from shareUrl, or from url when no share url was given.
 * It uses shareTitle as both title and description, adds a bundled thumbnail, and hands the link
 * to ShareService's dialog. Back steps through the page history before finishing.
 */
package com.obdevex.kids.ui.wise;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.logic.ShareService;
import com.obdevex.kids.view.Title;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/** A news article page with a share button. */
@EActivity(R.layout.activity_wise)
public class WiseActivity extends ThemedActivity {
    @ViewById
    Title title;
    @ViewById
    WebView webView;
    @Extra("url")
    String url;
    @Extra("shareUrl")
    String shareUrl;
    @Extra("shareTitle")
    String shareTitle;
    @Extra("title")
    String titleText;
    private final ShareService shareService = new ShareService();

    @AfterViews
    void afterViews() {
        title.setTitle(titleText);
        title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        title.setRightButton(R.drawable.icon_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing shareUrl falls back to the page being shown.
                UMWeb web = new UMWeb(shareUrl == null ? url : shareUrl);
                web.setTitle(shareTitle);
                web.setThumb(new UMImage(WiseActivity.this, R.drawable.share_thumb));
                web.setDescription(shareTitle);
                shareService.showCustomDialog(WiseActivity.this, web, true);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // A plain WebChromeClient is used, so the page title is ignored and the bar keeps the
        // title extra.
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
    }

    /**
     * The system back key and the title arrow both land here.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) webView.goBack();
        else finish();
    }
}
