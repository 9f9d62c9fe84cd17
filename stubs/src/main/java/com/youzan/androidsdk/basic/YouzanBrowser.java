// Stand-in for the shop SDK's YouzanBrowser: a WebView that loads the shop page it is given and takes the sign-in cookie.
package com.youzan.androidsdk.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.youzan.androidsdk.YouzanToken;

public class YouzanBrowser extends WebView {

    public YouzanBrowser(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    /** Signs the shown page in: sets the token's session cookie for its site and reloads it. */
    public void sync(YouzanToken token) {
        String url = getUrl();
        if (url == null) return;
        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        cookies.setCookie(url, token.getCookieKey() + "=" + token.getCookieValue());
        cookies.flush();
        reload();
    }

    public boolean pageCanGoBack() {
        return canGoBack();
    }

    public void pageGoBack() {
        goBack();
    }
}
