/*
 * A full-screen in-app browser. It reads "url" and "eventUrls" from the intent, builds a custom
 * action bar with back, reload and title views, sets up a WebView and loads the URL. Links with
 * http or file schemes load inside the WebView, while other schemes and downloads are handed to
 * the system as ACTION_VIEW intents. The reported flag is set when a page finishes or fails,
 * survives recreation under "hasReport", and is reset on each new intent.
 */
package com.aliyun.da.render.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.aliyun.da.render.util.LogUtil2;

import java.util.List;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView webView = null;
    private TextView titleView = null;
    private String url = "";
    private List<String> eventUrls;
    /**
     * Becomes true after the first page finish or load error. It is restored from saved state and
     * cleared again by onNewIntent.
     */
    private boolean reported = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Window features must be requested before setContentView; Android rejects a feature
        // request made after the content is set.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        setContentView(
            getResources().getIdentifier("activity_web_view", "layout", getPackageName()));

        // Must run before the load below. If the intent has no "url" extra, url becomes null.
        readIntentExtras();

        // Without a support action bar the activity finishes here, before the WebView is
        // configured, so webView remains null.
        if (!setupActionBar()) {
            closeActivity();
            return;
        }

        if (savedInstanceState != null) {
            reported = savedInstanceState.getBoolean("hasReport", false);
        }

        webView = (WebView) findViewById(
            getResources().getIdentifier("webview", "id", getPackageName()));
        WebSettings webSettings = webView.getSettings();
        // JavaScript and zoom are enabled, while password saving, the app cache and file access
        // are turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setSavePassword(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(false);

        // Removes these three named JavaScript interfaces so that page scripts cannot call them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // "http" also matches "https". Returning false lets the WebView load the page
                // itself. Any other scheme, such as "tel:", is viewed externally and true is
                // returned even when no app handles it, so the WebView never tries to load it.
                if (url.startsWith("http") || url.startsWith("file")) {
                    return false;
                } else {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent appIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(appIntent);
                    } catch (ActivityNotFoundException e) {
                        LogUtil2.info("WebViewActivity", e.getMessage() + e);
                    }
                    return true;
                }

            }

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override public void onPageFinished(WebView view, String url) {
                 reported = true;
                super.onPageFinished(view, url);
            }

            @Override public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
                reported = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil2.warn("WebViewActivity",
                    "redirect error" + errorCode + "," + description + "," + failingUrl);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override public void onReceivedTitle(WebView view, String title) {
                // The title is shown only when the custom action bar supplied a title view and the
                // page title is not empty.
                if (titleView != null && !TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            // Downloads are not saved in-app; the URL is viewed through the system instead, and a
            // missing handler is only logged.
            @Override public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                try {
                    LogUtil2.info("WebViewActivity", "click url:" + url);
                    Uri uri = Uri.parse(url);
                    Intent appIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(appIntent);
                } catch (ActivityNotFoundException e) {
                    LogUtil2.info("WebViewActivity", "no action_view", e);
                } catch (Exception e) {
                    LogUtil2.info("WebViewActivity", "click in webview error", e);
                }
            }
        });

        webView.loadUrl(url);
    }

    /**
     * Reuses the existing WebView and loads the new URL only if it is non-empty; otherwise the
     * current page stays.
     */
    @Override protected void onNewIntent(Intent intent) {
        LogUtil2.info("WebViewActivity", "onNewIntent intent");
        super.onNewIntent(intent);
        setIntent(intent);
        reported = false;
        readIntentExtras();

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            eventUrls = intent.getStringArrayListExtra("eventUrls");
        }
    }

    @Override public void onSaveInstanceState(Bundle bundle) {
        // The flag is stored before super so that onCreate can restore it after the activity is
        // recreated.
        bundle.putBoolean("hasReport", reported);
        super.onSaveInstanceState(bundle);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates "actionbar_layout" by name to fill the whole bar and routes the back and reload
     * views to onClick. It returns false only when there is no action bar.
     */
    private boolean setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            LogUtil2.warn("WebViewActivity", "no actionbar");
            return false;
        }
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflator =
            (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v =
            inflator.inflate(getResources().getIdentifier("actionbar_layout", "layout", getPackageName()), null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

        actionBar.setCustomView(v, params);
        v.findViewById(getResources().getIdentifier("webview_back", "id", getPackageName())).setOnClickListener(this);
        v.findViewById(getResources().getIdentifier("webview_update", "id", getPackageName())).setOnClickListener(this);
        titleView = (TextView) v.findViewById(
            getResources().getIdentifier("webview_title", "id", getPackageName()));
        return true;
    }

    @Override public void onClick(View v) {
        // View ids are resolved again by name on each click, matching the run-time lookups used
        // when the views were bound.
        if (v.getId() == getResources().getIdentifier("webview_back", "id", getPackageName())) {
            closeActivity();
        } else if (v.getId() == getResources().getIdentifier("webview_update", "id", getPackageName())) {
            if (webView != null) {
                webView.reload();
            }
        }
    }

    @Override public void onBackPressed() {
        // Back first walks the WebView's history and closes the activity only when there is no
        // page left to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            closeActivity();
            super.onBackPressed();
        }
    }

    private void closeActivity() {
        finish();
    }
}
