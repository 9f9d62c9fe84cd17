/*
 * Shows a shop web page, whose URL comes from the intent extra "url", in an embedded browser view,
 * keeps the title bar text in step with the page title, and shares the page on demand. onCreate
 * records an analytics event, wires the back and share buttons, and starts loading. share() reads
 * the browser's current URL and title when the button is pressed, so it shares whatever page the
 * user has navigated to.
 */
package com.obdevex.kids.ui.youzan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.logic.ShareService;
import com.obdevex.kids.utils.Logger;
import com.obdevex.kids.view.Title;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.youzan.androidsdk.basic.YouzanBrowser;

/**
 * 有赞商城
 */

public class YouzanActivity extends ThemedActivity {
    /**
     * share() passes whether this value is non-empty as the third argument of the share dialog.
     */
    private static final String APP_ID = "YOUR_APP_ID";

    /**
     * Assigned in onCreate and read by share(), so sharing relies on onCreate having run first.
     */
    public YouzanBrowser view_hybrid;
    private ShareService shareService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youzan);
        MobclickAgent.onEvent(this,"YZShopView");

        Title title = (Title) findViewById(R.id.title);
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        view_hybrid = (YouzanBrowser) findViewById(R.id.view_hybrid);

        // If the extra is absent, url is null and is handed to loadUrl unchanged.
        String url = getIntent().getStringExtra("url");
        view_hybrid.loadUrl(url);

        shareService = new ShareService();

        title.setRightButton(R.drawable.icon_share,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        // Runs each time the page reports a title, so in-page navigation also updates the title
        // bar.
        view_hybrid.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title1) {
                super.onReceivedTitle(view, title1);
                title.setTitle(title1);
            }
        });
    }

    private void share(){
        // Taken from the browser rather than the intent extra, so the shared link follows
        // navigation inside the page.
        String shareUrl = view_hybrid.getUrl();
        Logger.i("shareUrl="+shareUrl);

        UMWeb web = new UMWeb(shareUrl);
        web.setTitle("超值！和相伴优选商城拼团");//标题
        web.setThumb(new UMImage(this, R.drawable.share_thumb ));  //缩略图
        // The shared description is the page title at this moment; the share title is fixed text.
        web.setDescription(view_hybrid.getTitle());//描述
        shareService.showCustomDialog(this, web, !TextUtils.isEmpty(APP_ID));
    }
}
