/*
 * Shows the detail page of one card product for a terminal: cover, price or purchase state,
 * download count, card count, size, and a four-column grid of the product's pictures fetched from
 * the server. The download button either opens a payment popup or asks the server to send the
 * cards to the terminal, depending on `needPay`. Alipay success updates the page at once. A wx
 * payment only records its order id and waits for a PAY_SUCCESS or PAY_ERROR `Event` on EventBus.
 * Registration happens in `afterViews` and is undone in `onDestroy`, where the network model is
 * also stopped.
 */
package com.obdevex.kids.ui.oscardshowactivity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obdevex.kids.R;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.PayUtil;
import com.obdevex.kids.network.NetworkModel;
import com.obdevex.kids.network.http.HttpH5Params;
import com.obdevex.kids.network.request.OscardPictureDownParams;
import com.obdevex.kids.network.request.OscardPicturesParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.OscardPicturesResult;
import com.obdevex.kids.network.response.OscardProductsResult;
import com.obdevex.kids.ui.browser.HelpActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.DensityUtil;
import com.obdevex.kids.utils.Logger;
import com.obdevex.kids.utils.PlatformUtil;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.view.PayPopupWindow;
import com.obdevex.kids.view.Title;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.reactivex.SingleObserver;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_oscard_show)
public class OscardShowActivity extends ThemedActivity {

    /**
     * Created in afterViews and stopped in onDestroy; it carries both the picture-list request and
     * the download request.
     */
    NetworkModel networkModel;

    /**
     * Supplies the name shown in the title and the terminalid sent with every request and payment.
     */
    @Extra("terminal")
    Terminal terminal;

    /**
     * Read for every displayed value. refresh also changes its orderid and ifbuy and posts it on
     * EventBus.
     */
    @Extra("product")
    OscardProductsResult.Product product;

    AppDefault appDefault;

    @ViewById(R.id.recyclerview)
    RecyclerView recyclerview;


    @ViewById(R.id.activity_oscard_show_title)
    Title activity_oscard_show_title;

    @ViewById(R.id.cover_simpleDraweeView)
    SimpleDraweeView cover_simpleDraweeView;

    @ViewById(R.id.state_tv)
    TextView state_tv;
    @ViewById(R.id.name_tv)
    TextView name_tv;
    @ViewById(R.id.download_btn)
    Button download_btn;
    @ViewById(R.id.download_count_tv)
    TextView download_count_tv;

    @ViewById(R.id.cardnum_tv)
    TextView cardnum_tv;

    @ViewById(R.id.size_tv)
    TextView size_tv;


    private String titlename;

    /**
     * 8dp converted to pixels for this screen, used by the grid's item decoration.
     */
    int itemOffset;
    PicturesAdapter adapter;

    /**
     * Set true in initView only for a product that is neither free nor bought, and cleared by
     * refresh. It decides whether the download button pays or downloads.
     */
    boolean needPay;
    private PayPopupWindow popupWindow;

    /**
     * Order id of a wx payment still waiting for its result. While it is null, onEvent ignores
     * payment events.
     */
    private String wxOrderId;

    @AfterViews
    void afterViews() {
        MobclickAgent.onEvent(this, "AoshikaDetailView");
        itemOffset = DensityUtil.dip2px(this, 8);
        appDefault = new AppDefault();
        networkModel = new NetworkModel();
        initTitle();
        // initView must run before initData, because fillData uses the adapter that initView
        // creates.
        initView();
        initData();
        EventBus.getDefault().register(this);
    }

    private void initTitle() {
        // The ar_title format string gets the terminal name inserted.
        titlename = String.format(getResources().getString(R.string.ar_title), terminal.name);
        activity_oscard_show_title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        activity_oscard_show_title.setTitle(titlename);
        activity_oscard_show_title.setRightText(R.string.help, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(OscardShowActivity.this, HelpActivity_.class);
                AppDefault appDefault = new AppDefault();
                String userid = appDefault.getUserid();
                String userkey = appDefault.getUserkey();
                // The help page gets the user id and key as query parameters, and the URL is then
                // passed through HttpH5Params.getH5SuffixUrl before being handed to HelpActivity_.
                String url = com.obdevex.kids.network.Host.of("https://h5.example/eqchtml/GrowupHtml/enchanted_help.html?userid=") + userid + "&userkey=" + userkey;
                String h5suffixUrl = HttpH5Params.getH5SuffixUrl(url);
                intent.putExtra("url", h5suffixUrl);
                intent.putExtra("title", getString(R.string.help));
                startActivity(intent);
            }
        });
        activity_oscard_show_title.setRightTextColor(getResources().getColor(R.color.black));
        activity_oscard_show_title.setRightTextSize(16);
    }

    /**
     * Requests the picture list for this terminal and product. On an error, a nonzero code, or an
     * empty or null list, the grid stays empty.
     */
    private void initData() {
        OscardPicturesParams oscardPicturesParams = new OscardPicturesParams(
                appDefault.getUserkey(),
                appDefault.getUserid(),
                terminal.terminalid,
                product.productpayid
        );
        networkModel.loadDataFromServer(new NetworkModel.SocketRequest<>(oscardPicturesParams, new NetworkModel.NetworkListener<OscardPicturesResult>() {
            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onSuccess(OscardPicturesResult oscardPicturesResult) {
                if (oscardPicturesResult.code == 0 && oscardPicturesResult.result != null && !oscardPicturesResult.result.isEmpty()) {
                    fillData(oscardPicturesResult.result);
                }
            }
        }, OscardPicturesResult.class));
    }

    /**
     * Splits the pictures into two parallel lists in the same order, so index i of the URIs and of
     * the names belong to the same picture.
     */
    private void fillData(List<OscardPicturesResult.Pic> result) {
        ArrayList<Uri> uris1 = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();
        for (OscardPicturesResult.Pic pic : result) {
            uris1.add(Uri.parse(pic.picurl));
            strings.add(pic.picname);
        }
        adapter.setData(uris1,strings);
    }

    private void initView() {
        cover_simpleDraweeView.setImageURI(Uri.parse(product.producturl));
        // There are three states. A free product ("1" in iffree) wins even if ifbuy is also "1". A
        // bought one comes next. Anything else shows its price and sets needPay.
        if ("1".equals(product.iffree)) {
            state_tv.setText("免费");
            state_tv.setBackground(getResources().getDrawable(R.drawable.oscard_for_free));
            download_btn.setText("下载AR卡片到手表");
        } else {
            if ("1".equals(product.ifbuy)) {
                state_tv.setText("已购");
                state_tv.setBackground(getResources().getDrawable(R.drawable.oscard_have_brought));
                download_btn.setText("下载AR卡片到手表");
            } else {
                state_tv.setText(product.money + "￥");
                state_tv.setBackground(getResources().getDrawable(R.drawable.oscard_need_pay));
                download_btn.setText(getResources().getText(R.string.pay_study));
                needPay = true;
            }
        }
        download_btn.setTextColor(Color.WHITE);
        name_tv.setText(product.productname);
        // Counts below 10000 are shown as they are. Larger counts are shown in units of ten
        // thousand rounded half up to two places. For example, 123456 gives 12.3456, which becomes
        // 12.35 before the suffix.
        if (Integer.valueOf(product.productdownnum) < 10000) {
            download_count_tv.setText(product.productdownnum + "次下载");
        } else {
            double i = Integer.valueOf(product.productdownnum) / 10000.0;
            BigDecimal b = new BigDecimal(i);
            double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//四舍五入
            download_count_tv.setText(f1 + "万次下载");
        }

        cardnum_tv.setText(product.productpicnum + "张");
        size_tv.setText("共" + product.productsize + "K");


        // The grid has four columns, which must match the `% 4` used in the decoration below.
        recyclerview.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerview.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {

                // The column is the position modulo 4. Column 0 gets no left gap, column 3 no
                // right gap, and the middle two get both. Every item gets a top gap and none gets
                // a bottom gap, so neighbours are separated by one or two offsets.
                switch (itemPosition % 4) {
                    case 0:
                        outRect.set(0, itemOffset, itemOffset, 0);
                        break;
                    case 3:
                        outRect.set(itemOffset, itemOffset, 0, 0);
                        break;
                    default:
                        outRect.set(itemOffset, itemOffset, itemOffset, 0);
                        break;
                }
            }
        };
        recyclerview.addItemDecoration(itemDecoration);
        adapter = new PicturesAdapter(getLayoutInflater());
        recyclerview.setAdapter(adapter);
    }


    /**
     * Without a pending payment, the button sends the download request with the product's orderid.
     * That orderid is set by refresh after a payment made on this page.
     */
    @Click(R.id.download_btn)
    void download() {
        if (needPay) {
            showPayDialog(product.money);
        } else {
            // Disabling the button blocks repeated requests until either callback re-enables it.
            download_btn.setEnabled(false);
            OscardPictureDownParams oscardPictureDownParams = new OscardPictureDownParams(
                    appDefault.getUserkey(),
                    appDefault.getUserid(),
                    terminal.terminalid,
                    product.productpayid,
                    product.orderid
            );
            networkModel.loadDataFromServer(new NetworkModel.SocketRequest<>(oscardPictureDownParams, new NetworkModel.NetworkListener<BasicResult>() {
                @Override
                public void onError(Throwable throwable) {
                    download_btn.setEnabled(true);
                }

                @Override
                public void onSuccess(BasicResult basicResult) {
                    download_btn.setEnabled(true);
                    // The progress toast appears only on code 0, but the analytics event is logged
                    // for any successful response.
                    if (basicResult.code == 0) {
                        PromptUtil.longToast(getApplicationContext(), "手表下载AR卡片进行中，请注意查看...");
                    }
                    MobclickAgent.onEvent(OscardShowActivity.this, "OscardShowAct_download");
                }
            }, BasicResult.class));
        }
    }


    /**
     * The popup is built once and reused, so the price text is set only on its first creation. The
     * wx option first checks that the app with package com.tencent.mm is installed.
     */
    private void showPayDialog(String money) {
        if (popupWindow == null) {
            popupWindow = PayPopupWindow.create(this);
            popupWindow.setListener(new PayPopupWindow.Listener() {
                @Override
                public void onAlipay() {
                    alipay();
                }

                @Override
                public void onWxpay() {
                    if (!PlatformUtil.isAvilible(OscardShowActivity.this, "com.tencent.mm")) {
                        Toast.makeText(OscardShowActivity.this, "未安装微信！", Toast.LENGTH_SHORT).show();
                    } else {
                        wxpay();
                    }
                }
            });
            popupWindow.setPrice(String.format("￥%s元", money));
        }
        popupWindow.show(this);
    }

    /**
     * PayUtil.alipay returns a Single that emits the order id. Success is final here, so the page
     * is refreshed right away with that id.
     */
    private void alipay() {
        PayUtil.alipay(OscardShowActivity.this, appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid, product.productpayid, "").subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onSuccess(@NonNull String orderid) {
                Toast.makeText(OscardShowActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                refresh(orderid);
                Logger.i("alipay_onSuccess = " + orderid);

            }

            @Override
            public void onError(@NonNull Throwable e) {
                Toast.makeText(OscardShowActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Success here means only that an order was created. The real result arrives later as an
     * Event, so the id is stored for onEvent instead of calling refresh.
     */
    private void wxpay() {
        PayUtil.wxpay(OscardShowActivity.this, appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid, product.productpayid, "").subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onSuccess(@NonNull String orderid) {
                wxOrderId = orderid;
                Logger.i("wxOrderId = " + wxOrderId);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Toast.makeText(OscardShowActivity.this, "微信支付失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Switches the page to the bought state, stores the order id used by later download requests,
     * and posts the changed product so other EventBus subscribers can see the purchase.
     */
    private void refresh(String orderid) {
        state_tv.setText("已购");
        download_btn.setText("下载AR卡片到手表");
        needPay = false;
        product.orderid = orderid;
        product.ifbuy = "1";
        EventBus.getDefault().post(product);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the network model and unregistering here keep late responses and events from
        // reaching a destroyed activity.
        networkModel.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Acts only while a wx order is pending. Clearing wxOrderId after either outcome keeps a
     * repeated event from refreshing twice. Other event values leave the pending order in place.
     */
    public void onEvent(Event event) {
        if (wxOrderId != null) {
            if (Event.PAY_ERROR.equals(event)) {
                download_btn.setEnabled(true);
                wxOrderId = null;
            } else if (Event.PAY_SUCCESS.equals(event)) {
                refresh(wxOrderId);
                download_btn.setEnabled(true);
                wxOrderId = null;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page's resume and pause to MobclickAgent so its session time is counted.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
