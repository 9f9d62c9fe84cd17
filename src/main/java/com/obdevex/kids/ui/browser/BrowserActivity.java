/*
 * Shows a web page from the url extra in an in-app WebView, with a title bar, a progress bar and
 * back navigation through page history. It also exposes a script bridge that lets the page start a
 * payment. Page script calls payment on the bridge, which stores the page's success URL and starts
 * either the alipay or the wxpay path through PayUtil. The alipay path reports success directly
 * from its Single. Success on the wxpay path arrives as a PAY_SUCCESS event on the EventBus, which
 * is registered when views are ready and unregistered on destroy. Non-web links are handed to
 * other apps.
 */
package com.obdevex.kids.ui.browser;

import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obdevex.kids.R;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.logic.PayUtil;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.Logger;
import com.obdevex.kids.utils.PlatformUtil;
import com.obdevex.kids.view.PayPopupWindow;
import com.obdevex.kids.view.Title;
import com.igexin.sdk.PushManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import de.greenrobot.event.EventBus;

import io.reactivex.SingleObserver;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_growup)
public class BrowserActivity extends ThemedActivity {

    @ViewById
    WebView webView;
    @ViewById
    Title title;
    @Extra("title")
    String titleText;
    @Extra("url")
    String url;
    /**
     * When true, each page's own title replaces the title extra as soon as it is received.
     */
    @Extra("autoTitle")
    boolean autoTitle = true;
    @ViewById
    ProgressBar progressBar;

    @Extra("taskId")
    String taskId;
    @Extra("messageId")
    String messageId;
    @Extra("feedback")
    boolean feedback;
    private PayPopupWindow popupWindow;
    private CompositeDisposable compositeDisposable;
    /**
     * Set by the bridge's payment call; paySuccessUrl is the page loaded after a successful
     * payment and stays null until payment runs.
     */
    String publicpwd_, terminalid_, productpayid_, playtype_,paySuccessUrl;
    String shareTitle, shareDescInfo, shareImageUrl, shareUrl;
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
        webView.loadUrl(url);
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i(url);
                try {
                    // A link passing either check stays in this view; failing both sends it out
                    // through an ACTION_VIEW intent.
                    if (Patterns.WEB_URL.matcher(url).matches() || URLUtil.isValidUrl(url)) {
                        view.loadUrl(url);
                    } else {//微信唤起等非网页链接交给外部应用处理
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning true tells the WebView the link was handled here in every case,
                // including after a failed external launch.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar shows the current percentage until progress reaches 100, then hides.
                if (newProgress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String t) {
                super.onReceivedTitle(view, t);
                if (autoTitle) {
                    title.setTitle(t);
                }
            }
        });
        // Feedback is sent only when both ids are present and the feedback extra is true.
        if (taskId != null && messageId != null && feedback)
            PushManager.getInstance().sendFeedbackMessage(this, taskId, messageId, 90102);
        // Registering lets onEventMainThread receive payment result events; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        compositeDisposable = new CompositeDisposable();
        // Exposes the bridge to page script under the name android, so the page calls
        // android.payment with six string arguments.
        webView.addJavascriptInterface(new PayJavascriptInterface(), "android");
    }

    public void alipay(String terminalid, String productId, String publicpwd) {
        AppDefault appDefault = new AppDefault();
        PayUtil.alipay(this,
                appDefault.getUserkey(),
                appDefault.getUserid(),
                terminalid,
                productId,
                publicpwd
        ).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onSuccess(@NonNull String s) {
                paySuccess();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Toast.makeText(BrowserActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void wxpay(String terminalid, String productId, String publicpwd) {
        // If the com.tencent.mm package is not installed, a toast is shown and no payment request
        // is made.
        if (!PlatformUtil.isAvilible(this, "com.tencent.mm")) {
            Toast.makeText(this, "未安装微信！", Toast.LENGTH_SHORT).show();
            return;
        }
        AppDefault appDefault = new AppDefault();
        PayUtil.wxpay(this,
                appDefault.getUserkey(),
                appDefault.getUserid(),
                terminalid,
                productId,
                publicpwd
        ).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onSuccess(@NonNull String s) {
                // Success here only logs the returned string; the page moves on only when a
                // PAY_SUCCESS event arrives on the bus, and errors show nothing.
                Logger.i(s);
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }
        });
    }

    /**
     * Named by the EventBus convention so it runs on the main thread for each posted Event; events
     * other than the two payment cases are ignored.
     */
    public void onEventMainThread(Event message) {
        switch (message) {
            case PAY_ERROR:
                Toast.makeText(this, "微信支付失败", Toast.LENGTH_SHORT).show();
                break;
            case PAY_SUCCESS:
                paySuccess();
                break;
        }
    }

    private void paySuccess() {
        title.setTitle("支付成功");
        // Loads the URL that the page passed as tzurl in its last payment call.
        webView.loadUrl(paySuccessUrl);
    }

    public class PayJavascriptInterface {

        @JavascriptInterface
        public void payment(String publicpwd, String terminalid, String productpayid, String playtype, String userinfo,String tzurl) {
            publicpwd_ = publicpwd;
            terminalid_ = terminalid;
            productpayid_ = productpayid;
            playtype_ = playtype;
            paySuccessUrl = tzurl;
            Logger.i("paySuccessUrl=" + paySuccessUrl);
            // A playtype of "0" takes the alipay path; every other value takes wxpay.
            if (playtype.equals("0")) {
                alipay(terminalid, productpayid, publicpwd);
            } else {
                wxpay(terminalid, productpayid, publicpwd);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        // Unregistering keeps bus events from reaching this finished page.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and closes the activity only when there is
        // none; the title bar's arrow uses this same path.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
