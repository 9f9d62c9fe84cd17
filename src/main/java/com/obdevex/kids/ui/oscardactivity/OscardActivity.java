/*
 * Shows the picture products available for the terminal passed in as an extra, together with a
 * bundled promo video and a button that either opens or downloads the app with package OSCARD_PKN.
 * After view injection, afterViews builds the title bar, list and video, requests products from
 * the server, sets the button state and registers for EventBus events. On a successful response
 * each returned group becomes a tab, and fillData hands the merged first group to OscardAdapter.
 * Tapping a row stores that product in selectedProduct and opens the show screen. A Product later
 * posted on the EventBus copies its purchase fields onto that same object and redraws the list.
 */
package com.obdevex.kids.ui.oscardactivity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.NetworkModel;
import com.obdevex.kids.network.http.HttpH5Params;
import com.obdevex.kids.network.request.OscardProductsParams;
import com.obdevex.kids.network.response.OscardProductsResult;
import com.obdevex.kids.ui.browser.HelpActivity_;
import com.obdevex.kids.ui.oscardshowactivity.OscardShowActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.DensityUtil;
import com.obdevex.kids.utils.PlatformUtil;
import com.obdevex.kids.view.FixHeightRecyclerView;
import com.obdevex.kids.view.Title;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_oscard)
public class OscardActivity extends ThemedActivity {
    @ViewById(R.id.tabLayout)
    TabLayout tabLayout;
    @ViewById(R.id.recyclerview)
    FixHeightRecyclerView recyclerview;
    @ViewById(R.id.oscard_title)
    Title oscard_title;
    int itemOffset;
    /**
     * Product groups from the last response with code 0, one tab per group; null until then.
     */
    List<OscardProductsResult.Data> list;
    /**
     * The group whose productpay the adapter binds, so adapter positions index into it.
     */
    OscardProductsResult.Data selectedItem;
    OscardAdapter adapter;
    /**
     * Last tapped product; it is the same object held in the adapter's list, so writing into it
     * changes that row.
     */
    OscardProductsResult.Product selectedProduct;

    // 附加字段
    @Extra("terminal")
    Terminal terminal;

    @ViewById(R.id.videowiew)
    VideoView videowiew;

    @ViewById(R.id.video_preview_iv)
    View video_preview_iv;

    @ViewById(R.id.video_play)
    ImageView video_play;

    @ViewById(R.id.download_btn)
    TextView download_btn;

    /**
     * Package both checked for installation and launched by the download button.
     */
    private static final String OSCARD_PKN = "com.askjt";

    NetworkModel networkModel;

    AppDefault appDefault;

    String appDownloadUrl;
    /**
     * Written by initDownloadButton and read by download to choose between launching the app and
     * opening the web page.
     */
    boolean oscardAppInstalled;

    /**
     * initView must run before initData, because the network success callback calls fillData,
     * which uses the adapter created in initView.
     */
    @AfterViews
    void afterViews() {
        MobclickAgent.onEvent(this, "AoshikaView");

        itemOffset = DensityUtil.dip2px(this, 6);

        appDefault = new AppDefault();

        networkModel = new NetworkModel();


        initTitle();

        initView();

        initData();

        initDownloadButton();

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initTitle() {
        oscard_title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        oscard_title.setTitle(getResources().getString(R.string.oscard));
        oscard_title.setTitleTextColor(Color.BLACK);
        oscard_title.setRightText(R.string.help, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(OscardActivity.this, HelpActivity_.class); //这里写目标，声明想要启动的组件
                AppDefault appDefault = new AppDefault();
                String userid = appDefault.getUserid();
                String userkey = appDefault.getUserkey();
                // User id and key are sent as query parameters; HttpH5Params then adds its suffix
                // to the whole URL.
                String url = com.obdevex.kids.network.Host.of("http://h5.example/eqchtml/GrowupHtml/enchanted_help.html?userid=") + userid + "&userkey=" + userkey;
                String suffixUrl = HttpH5Params.getH5SuffixUrl(url);
                intent.putExtra("url", suffixUrl);
                intent.putExtra("title", getString(R.string.help));
                startActivity(intent);
            }

        });
        oscard_title.setRightTextColor(getResources().getColor(R.color.black));
        oscard_title.setRightTextSize(16);
    }

    /**
     * Receives a Product posted on the default EventBus and copies ifbuy and orderid onto
     * selectedProduct. A row must have been tapped first so that selectedProduct is set; the
     * redraw then shows "已购" if ifbuy is "1" and iffree is not.
     */
    public void onEvent(OscardProductsResult.Product product) {
        selectedProduct.ifbuy = product.ifbuy;
        selectedProduct.orderid = product.orderid;
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Rechecks on every start, so installing or removing the app while away updates the label.
        initDownloadButton();
    }

    /**
     * Installed means an open label with compound drawables cleared; otherwise a download label
     * with a left icon and 5 px padding. Clearing is needed because the icon would otherwise
     * remain after the state flips.
     */
    private void initDownloadButton() {
        boolean avilible = PlatformUtil.isAvilible(this, OSCARD_PKN);
        if (avilible) {
            oscardAppInstalled = true;
            download_btn.setText("打开奥狮卡APP");
            download_btn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            oscardAppInstalled = false;
            download_btn.setText("下载奥狮卡");
            Drawable drawable = getResources().getDrawable(R.drawable.oscard_download);
            download_btn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            download_btn.setCompoundDrawablePadding(5);
        }
    }

    private void initData() {
        // terminal comes from the intent extra and must be non-null here.
        OscardProductsParams params = new OscardProductsParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid);
        networkModel.loadDataFromServer(new NetworkModel.SocketRequest<>(params, new NetworkModel.NetworkListener<OscardProductsResult>() {
            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onSuccess(OscardProductsResult response) {
                // Only code 0 with a non-empty result changes the screen.
                if (response.code == 0) {
                    list = response.result;
                    if (list != null && !list.isEmpty()) {
                        // Clears old tabs so a repeated load does not append a second set.
                        tabLayout.removeAllTabs();
                        for (OscardProductsResult.Data data : list) {
                            tabLayout.addTab(tabLayout.newTab().setText(data.productname));
                        }

                        // The argument passed here is 0, and fillData reads group 0 in any case.
                        fillData(0);
                    }
                }
            }
        }, OscardProductsResult.class));
    }

    private void initView() {
        // All three callbacks are empty, so picking a tab does not change the list.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));

        adapter = new OscardAdapter(getLayoutInflater(), this);
        recyclerview.setAdapter(adapter);
        adapter.setMyListener(new OscardAdapter.MyOnItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                showOscardPictures(position);
            }
        });

        // Plays a raw resource bundled with this app, addressed by package name and resource name.
        String uri = "android.resource://" + getPackageName() + "/raw/aoshika_watchx10s1280x720";
        videowiew.setVideoURI(Uri.parse(uri));
        videowiew.requestFocus();
        // When playback ends, bring back the overlay, play icon and button that startPlay hid.
        videowiew.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                video_preview_iv.setVisibility(View.VISIBLE);
                video_play.setVisibility(View.VISIBLE);
                download_btn.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A tap on video_icon starts the video and hides the overlay and download button while it
     * plays.
     */
    @Click(R.id.video_icon)
    void startPlay(View view) {
        videowiew.start();
        video_preview_iv.setVisibility(View.GONE);
        video_play.setVisibility(View.GONE);
        download_btn.setVisibility(View.GONE);
    }

    private void showOscardPictures(int position) {

        // The position comes from the adapter, which binds selectedItem.productpay, so the index
        // matches the tapped row.
        selectedProduct = selectedItem.productpay.get(position);

        Intent intent = new Intent(this, OscardShowActivity_.class);
        // Put extras into the intent as usual
        intent.putExtra("terminal", terminal);
        intent.putExtra("product", selectedProduct);
        startActivity(intent);
    }

    // Shows the first group together with the products of the second one
    private void fillData(int position) {
        // Always takes group 0, and addAll extends that group's own productpay in place. For
        // example, groups A with 3 products and B with 2 leave A holding 5 products, and A is
        // shown.
        selectedItem = list.get(0);
        if (list.size() > 1) {
            selectedItem.productpay.addAll(list.get(1).productpay);
        }
        adapter.setData(selectedItem);
    }

    @Click(R.id.download_btn)
    void download() {
        // Any exception while getting the launch intent or starting it is only printed, and the
        // screen stays.
        if (oscardAppInstalled) {
            try {
                PackageManager packageManager = getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(OSCARD_PKN);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // When the app is not installed, the page is opened with ACTION_VIEW, so a browser or
            // other handler shows it.
            Uri uri = Uri.parse("http://shouji.baidu.com/software/9838260.html");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            startActivity(intent);
        }

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        networkModel.onStop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        // Leaving the screen stops playback and restores the overlay, so the screen shows the idle
        // state when the user returns.
        if (videowiew != null && videowiew.isPlaying()) {
            videowiew.stopPlayback();
            video_preview_iv.setVisibility(View.VISIBLE);
            video_play.setVisibility(View.VISIBLE);
            download_btn.setVisibility(View.VISIBLE);
        }
    }
}
