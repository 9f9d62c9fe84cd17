/*
 * Shows a web page in an embedded WebView, adding the stored user id and key to the url it was
 * started with, and lets that page start payments through a JavaScript bridge. afterViews does all
 * setup: title and back handling, share data read from the url's query, WebView settings and
 * clients, the page load, EventBus registration and the bridge named "android". A payment goes
 * from the page's payment() call to alipay or wxpay, and paySuccess loads the url the page passed
 * in. paySuccess runs from the alipay observer or from a PAY_SUCCESS event. The title's back arrow
 * and the hardware back key share one rule: when the "jump_back" extra is "1" they open the
 * welfare list before finishing.
 */
package com.obdevex.kids.ui.browser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obdevex.kids.R;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.logic.PayUtil;
import com.obdevex.kids.logic.ShareService;
import com.obdevex.kids.network.http.HttpH5Params;
import com.obdevex.kids.ui.welfare.WelfareActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.Logger;
import com.obdevex.kids.utils.PlatformUtil;
import com.obdevex.kids.view.PayPopupWindow;
import com.obdevex.kids.view.Title;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import de.greenrobot.event.EventBus;

import io.reactivex.SingleObserver;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_welfare_detail)
public class WelfareDetailActivity extends ThemedActivity {

    /**
     * Shown only until the page reports its own title, which onReceivedTitle then puts in the
     * title bar.
     */
    @Extra("title")
    String titleText;

    /**
     * Must be non-null, since afterViews calls contains on it straight away; it is both the page
     * to load and the source of the share fields.
     */
    @Extra("url")
    String url;

    @ViewById
    Title title;
    @ViewById
    WebView webView;

    /**
     * The four share fields are filled only when url contains "fxurl"; title and description are
     * URL-decoded, while the link and image address are kept as they appear in the url.
     */
    String shareUrl;//分享链接
    String shareImageUrl;//分享图片地址
    String shareTitle;// 分享标题
    String shareDescInfo;// 分享描述

    @ViewById
    ProgressBar progressBar;

    public String welfaredetailUrl;//福利详情url
    public String webviewTitle;

    /**
     * Set by payment() before any pay call starts, so paySuccess always loads the url from the
     * latest payment request.
     */
    String paySuccessUrl;//支付成功返回的url

    /**
     * Hold the arguments of the most recent payment() call from the page.
     */
    String publicpwd_;
    String terminalid_;
    String productpayid_;
    String playtype_;

    @Extra("taskId")
    String taskId;

    private PayPopupWindow popupWindow;

    private ShareService shareService;

    /**
     * Collects the subscriptions of the pay calls; it is created in afterViews, so it exists
     * before the bridge can call payment().
     */
    private CompositeDisposable compositeDisposable;

    @AfterViews
    void afterViews() {
        title.setTitle(titleText);
        title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            public void onClick(View v) {
                // Returning to the list is done by starting it again with fresh credentials;
                // either way this screen finishes.
                if ("1".equals(getIntent().getStringExtra("jump_back"))) {
                    Intent intent = new Intent(WelfareDetailActivity.this, WelfareActivity_.class);
                    AppDefault appDefault = new AppDefault();
                    String userIdString = appDefault.getUserid();
                    String userKeyString = appDefault.getUserkey();
                    // The list url is the host-mapped base plus the user id and key, passed
                    // through getH5SuffixUrl.
                    String url = HttpH5Params.getH5SuffixUrl(com.obdevex.kids.network.Host.of("http://businessapp.example/eqchtml/GrowupHtml/welfare.html?userid=") + userIdString + "&userkey=" + userKeyString);
                    intent.putExtra("url", url);
                    intent.putExtra("title", getResources().getString(R.string.welfare));
                    startActivity(intent);
                }
                finish();
            }
        });


        // The share button and share fields exist only for urls that carry an "fxurl" parameter.
        if (url.contains("fxurl")) {
            title.setRightButton(R.drawable.icon_share, new View.OnClickListener() {
                public void onClick(View v) {
                    share();
                }
            });
            String params[] = url.replace("?isShare=true?", "").split("&");
            for (int i = 0; i < params.length; i++) {
                if (params[i].contains("imgurl")) {
                    shareImageUrl = params[i].split("=", 2)[1];
                }
                if (params[i].contains("title")) {
                    shareTitle = params[i].split("=", 2)[1];
                }
                if (params[i].contains("descinfo")) {
                    shareDescInfo = params[i].split("=", 2)[1];
                }
                if (params[i].contains("fxurl")) {
                    shareUrl = params[i].split("=", 2)[1];
                }
            }
            // UTF-8 is always supported on Java, so the catch is only there to satisfy the checked
            // exception.
            try {
                if (shareTitle != null) {
                    shareTitle = URLDecoder.decode(shareTitle, "UTF-8");
                }
                if (shareDescInfo != null) {
                    shareDescInfo = URLDecoder.decode(shareDescInfo, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Records in the "welfare_data" preferences that the welfare page has been read; commit
        // writes it synchronously.
        SharedPreferences preferences = getSharedPreferences("welfare_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("isread", "1");
        editor.commit();

        // No cache means each load fetches the page again; DOM storage is on so the page's scripts
        // can keep local state.
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        //设置是否显示缩放按钮
        webSettings.setBuiltInZoomControls(false);
        //不支持缩放
        webSettings.setSupportZoom(false);
        //设置是否显示缩放按钮
        webSettings.setDisplayZoomControls(false);
        //设置wenview排版
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //开启DOMstorage功能
        webSettings.setDomStorageEnabled(true);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //启用文件的访问权限
        webSettings.setAllowFileAccess(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);

        //允许加载网络图片
        webSettings.setBlockNetworkImage(false);
        //设置是否可以使用滚动条
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        webView.setWebViewClient(new WebViewClient());
        // JavaScript is enabled before loadUrl so the first load already runs the page's scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        Logger.i("shareTitle = " + shareTitle);
        Logger.i("shareDesc = " + shareDescInfo);

        AppDefault appDefault = new AppDefault();
        welfaredetailUrl = url + (url.contains("?") ? "&userid=" : "?userid=") + appDefault.getUserid() + "&userkey=" + appDefault.getUserkey();
        Logger.i("welfare_url=" + url);
        webView.loadUrl(welfaredetailUrl);

        Logger.i("welfaredetailUrl=" + url);

        // Replaces the client set above; its onPageFinished only calls super.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // Any value below 100 shows the bar at that progress; 100 hides it until the next
                // load starts.
                if (newProgress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);//设置进度值
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // The page's title takes over from titleText and is kept in webviewTitle.
                webviewTitle = s;
                title.setTitle(s);
            }
        });

        // Paired with unregister in onDestroy; events arrive in onEventMainThread.
        EventBus.getDefault().register(this);
        compositeDisposable = new CompositeDisposable();
        // Page script reaches PayJavascriptInterface as window.android; only its
        // @JavascriptInterface method can be called.
        webView.addJavascriptInterface(new PayJavascriptInterface(), "android");
        shareService = new ShareService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts one "welfareView" analytics event each time the screen resumes, including returns
        // from other screens.
        MobclickAgent.onEvent(this, "welfareView");
    }

    /**
     * Adds "?isShare=true" to the shared link unless it is already there, then hands the link,
     * title, thumbnail and description to ShareService's dialog.
     */
    void share() {
        Logger.i("shareUrl=" + this.shareUrl);
        UMWeb web = null;
        if (!shareUrl.contains("?isShare=true")) {
            web = new UMWeb(shareUrl + "?isShare=true");
        } else {
            web = new UMWeb(shareUrl);
        }
        web.setTitle(shareTitle);
        web.setThumb(new UMImage(this, shareImageUrl));
        web.setDescription(shareDescInfo);

        boolean isMiniProgram = !TextUtils.isEmpty("YOUR_WX_MINI_APP_ID");
        shareService.showCustomDialog(this, web, isMiniProgram);

    }

    /**
     * Takes the credentials from AppDefault and keeps the subscription in compositeDisposable.
     * Success reloads via paySuccess; any error only shows a toast and leaves the page as it is.
     */
    public void alipay(String terminalid, String productId, String publicpwd) {
        AppDefault appDefault = new AppDefault();
        PayUtil.alipay(this, appDefault.getUserkey(), appDefault.getUserid(), terminalid, productId, publicpwd).subscribe(new SingleObserver<String>() {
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
                Toast.makeText(WelfareDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 微信支付
     *
     * @param terminalid
     * @param productId
     * @param publicpwd
     */
    private void wxpay(String terminalid, String productId, String publicpwd) {
        // Stops with a toast when the "com.tencent.mm" package is not installed. This observer
        // only logs the result; the page change on success comes from a PAY_SUCCESS event in
        // onEventMainThread.
        if (!PlatformUtil.isAvilible(this, "com.tencent.mm")) {
            Toast.makeText(this, "未安装微信！", Toast.LENGTH_SHORT).show();
            return;
        }
        AppDefault appDefault = new AppDefault();
        PayUtil.wxpay(this, appDefault.getUserkey(), appDefault.getUserid(), terminalid, productId, publicpwd).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onSuccess(@NonNull String s) {
                Logger.i(s);
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }
        });
    }

    /**
     * Registered on the WebView as "android"; page script calls payment() with strings.
     */
    public class PayJavascriptInterface {

        /**
         * 发起支付
         * paySuccessUrl  支付结束后的跳转链接
         */
        @JavascriptInterface
        public void payment(String publicpwd, String terminalid, String productpayid, String playtype, String userinfo, String tzurl) {
            // Stored before dispatch so paySuccess can later find paySuccessUrl. playtype "0"
            // selects alipay, and any other value selects wxpay; playtype must be non-null because
            // equals is called on it.
            publicpwd_ = publicpwd;
            terminalid_ = terminalid;
            productpayid_ = productpayid;
            playtype_ = playtype;
            paySuccessUrl = tzurl;
            Logger.i("paySuccessUrl=" + paySuccessUrl);
            if (playtype.equals("0")) {
                alipay(terminalid, productpayid, publicpwd);
            } else {
                wxpay(terminalid, productpayid, publicpwd);
            }
        }
    }

    /**
     * EventBus delivers events to onEventMainThread on the main thread; Event values other than
     * the two cases are ignored.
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

    /**
     * Changes the title first, then loads the url stored by the last payment() call.
     */
    private void paySuccess() {
        title.setTitle("支付成功");
        webView.loadUrl(paySuccessUrl);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the WebView and drops the EventBus registration so no more events reach this
        // finished screen.
        webView.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Uses the same rule as the title's back arrow; returning true consumes the key so the
        // system does not handle it again.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if ("1".equals(getIntent().getStringExtra("jump_back"))) {
                Intent intent = new Intent(WelfareDetailActivity.this, WelfareActivity_.class);
                AppDefault appDefault = new AppDefault();
                String userIdString = appDefault.getUserid();
                String userKeyString = appDefault.getUserkey();
                String url = HttpH5Params.getH5SuffixUrl(com.obdevex.kids.network.Host.of("http://businessapp.example/eqchtml/GrowupHtml/welfare.html?userid=") + userIdString + "&userkey=" + userKeyString);
                intent.putExtra("url", url);
                intent.putExtra("title", getResources().getString(R.string.welfare));
                startActivity(intent);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
