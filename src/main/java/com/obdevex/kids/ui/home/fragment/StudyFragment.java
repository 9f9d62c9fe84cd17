/*
 * Shows a web page of study content for the care tab and sends every link tapped in it to a
 * separate browser activity. initView runs from onCreateView. It reads the stored user id and key
 * plus the device MAC and IMEI, then loads the page. The host activity's progress indicator stays
 * up until the page reports full progress. For links on the same host as the start page, the
 * credentials and device identifiers are added to the query before the hand-off. A title bar
 * appears only after the content scrolls past 32dp. The host can use onBackPressed to step back
 * through the web view's history, and onDestroyView releases the web view.
 */
package com.obdevex.kids.ui.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.BaseFragment;
import com.obdevex.kids.network.http.HttpH5Params;
import com.obdevex.kids.ui.browser.BrowserActivity_;
import com.obdevex.kids.ui.home.HomeModel;
import com.obdevex.kids.ui.home.OnObserveScrollChangedListener2;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.DensityUtil;
import com.obdevex.kids.utils.MacUtils;
import com.obdevex.kids.utils.MobileInfoUtil;
import com.obdevex.kids.view.ObserveScrollView2;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class StudyFragment extends BaseFragment {
    @Override
    public int getTabImageId() {
        return R.drawable.tab_ad;
    }

    @Override
    public int getTabTextId() {
        return R.string.care;
    }
    HomeModel model;
    TextView study_title;
    WebView study_webview;
    public AppDefault appDefault;
    public String userid;
    public String userkey;
    String IMEI= "";
    String MAC= "";
    private ObserveScrollView2 scrollView;
    private LinearLayout xigua_english;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching context must be a BaseActivity, or the cast throws ClassCastException.
        model = (HomeModel) ((BaseActivity) context).getModel();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        study_webview = (WebView) view.findViewById(R.id.study_webview);
        study_title = (TextView) view.findViewById(R.id.study_title);
        scrollView = (ObserveScrollView2) view.findViewById(R.id.scrollView);
        xigua_english = (LinearLayout) view.findViewById(R.id.xigua_english);
        xigua_english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        appDefault =new AppDefault();
        userid= appDefault.getUserid();
        userkey= appDefault.getUserkey();
        MAC= MacUtils.getMobileMAC(getActivity());
        IMEI= MobileInfoUtil.getIMEI(getActivity());
        // The user id and key are joined onto the host-wrapped base address first, and only then
        // is the whole string passed to getH5SuffixUrl.
        String url= HttpH5Params.getH5SuffixUrl(com.obdevex.kids.network.Host.of("http://businessapp.kids.example/eqchtml/GrowupHtml/love_study_List.html?userid=")+userid+"&userkey="+userkey);
        study_webview.getSettings().setJavaScriptEnabled(true);
        ((BaseActivity)getActivity()).showProgress();
        study_webview.loadUrl(url);
        // The start page's host is captured once, so every later navigation is compared against it
        // and not against the current page.
        final String homeHost = Uri.parse(url).getHost();
        study_webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url) {
                // A null url gives a null host, which never equals homeHost, so such a link is
                // forwarded unchanged.
                String host = url == null ? null : Uri.parse(url).getHost();
                if (homeHost != null && homeHost.equalsIgnoreCase(host)) {
                    String link = HttpH5Params.getH5SuffixUrl(url+(url.contains("?") ? "&" : "?")+"userid="+userid+"&userkey="+userkey);
                    url=link+"&imei="+IMEI+"&mac="+MAC;
                }
                // Links on any host, matching or not, open in BrowserActivity_, and returning true
                // keeps the embedded view on its first page.
                Intent intent = new Intent(getActivity(), BrowserActivity_.class);
                intent.putExtra("url", url);
                intent.putExtra("jump_back", "0");
                intent.putExtra("title", "");
                intent.putExtra("autoTitle", true);
                startActivity(intent);
                return true;//false:允许webview内部跳转
            }
        });
        study_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged( WebView webView, int i) {
                super.onProgressChanged(webView, i);
                // The load can finish after the fragment has been detached, when getActivity() is
                // null, so the check avoids a NullPointerException.
                if (i == 100 && getActivity() != null) {
                    ((BaseActivity)getActivity()).hideProgress();
                }
            }
        });
        study_title.setVisibility(View.GONE);

        // The 32dp threshold is converted to pixels once, and each scroll offset t is compared
        // against that value.
        int height = DensityUtil.dip2px(getActivity(),32);
        scrollView.setOnScrollChangedListener2(new OnObserveScrollChangedListener2() {
            @Override
            public void onScrollChanged(int t, int oldt) {
                if (t < height) {
                    study_title.setVisibility(View.GONE);
                } else {
                    study_title.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Returns true when it consumed the back press by going back one page in the web history. It
     * returns false, leaving the press to the caller, when there is no history or the view is
     * already destroyed.
     */
    public boolean onBackPressed() {
        if (study_webview != null && study_webview.canGoBack()) {
            study_webview.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        if (study_webview != null) {
            // The web view is destroyed and its field set to null, so a later onBackPressed finds
            // null and returns false.
            study_webview.destroy();
            study_webview = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
