/*
 * A banner carousel that loads banner groups for one position from the network and pages through
 * their images in a ViewPager with a circle indicator. The constructor reads the position and
 * corner radius, and initView wires the pager, adapter and indicator before it calls loadData.
 * Results are converted to BannerBeans2 groups, sorted by ordernum, turned into image views by
 * setData, and then shown by the adapter, which reads only the first group. Groups of type "2"
 * fetch a feed ad on their own, and the adapter, registered as the ali listener, stores it and
 * refreshes. startBanner and stopBanner control a 4-second auto-advance, and detaching from the
 * window cancels both the request and the timer.
 */
package com.obdevex.kids.ui.banner;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.da.render.AdClient;
import com.aliyun.da.render.IFeedsCallback;
import com.aliyun.da.render.rest.FeedsAd;
import com.obdevex.kids.R;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.QueryBannerListParams2;
import com.obdevex.kids.network.response.QueryBannerListResult2;
import com.obdevex.kids.ui.banner.indicator.CirclePageIndicator;
import com.obdevex.kids.ui.browser.BrowserActivity_;
import com.obdevex.kids.ui.jaltalor.ScreenUtils;
import com.obdevex.kids.ui.youzan.YouzanActivity;
import com.obdevex.kids.utils.DensityUtil;
import com.obdevex.kids.utils.Logger;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The layout is inflated into this view, and auto-scrolling starts only when a caller invokes
 * startBanner.
 */
public class BannerView2 extends LinearLayout {

    private Context mContext;
    private ViewPager viewPager;
    /**
     * Replaced wholesale by setData; the adapter, the timer and click handling all read only index
     * 0.
     */
    private List<BannerBeans2> advertBeans = new ArrayList<>();
    /**
     * Null until setData runs; instantiateItem and onPageSelected index into it by page position.
     */
    private List<SimpleDraweeView> imageViews;
    private TextView tv_title;
    private AdvertPageAdapter advertAdapter;

    /**
     * Advanced by the timer and overwritten on each page selection, so auto-scroll resumes from a
     * page the user picked.
     */
    private int currentItem = 0; // 当前图片的索引号
    /**
     * Banner position sent in the request; comes from styled attribute index 0 and defaults to 1.
     */
    private int gpostion = 1;

    /**
     * In pixels; 0 means image views keep their default hierarchy with no rounding.
     */
    private int roundedCornerRadius;

    private CirclePageIndicator indicator;

    /**
     * Auto-advance subscription, kept separate from the network request held in disposable.
     */
    private Disposable timer;
    private Disposable disposable;
    private LoadDataFinishListener loadListener;//数据加载完成监听
    private AliDataFinishListener aliListener;//阿里数据加载监听
    /**
     * Scratch reference reused by the loop in setData, so it ends up holding the last view
     * created.
     */
    SimpleDraweeView imageView;

    /**
     * Skips attribute reading, so gpostion stays 1 and roundedCornerRadius stays 0.
     */
    public BannerView2(Context context) {
        super(context);
        initView(context);
    }

    public BannerView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Values are read by index 0 and 1, so they depend on the attribute order declared in
        // bannerViewNew.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.bannerViewNew, defStyleAttr, 0);
        gpostion = typedArray.getInt(0, 1);
        roundedCornerRadius = typedArray.getDimensionPixelSize(1, 0);
        typedArray.recycle();

        // Runs after the attributes are read because loadData sends gpostion.
        initView(context);
    }

    /**
     * Each call inflates the layout and issues a fresh network request at the end.
     */
    public void initView(Context context) {
        this.mContext = context;

        View view = LayoutInflater.from(context).inflate(R.layout.advert_model_view, this, true);
        viewPager = (ViewPager) view.findViewById(R.id.vp);
        // Height is 318/750 of the screen width, with the multiplication done first so integer
        // division loses less: a 1080 px screen gives 1080*318/750 = 457.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.getScreenWidth(context) * 318/750
        );
        viewPager.setLayoutParams(params);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        // Returning false leaves touch handling to the ViewPager, so swiping still works.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        tv_title = (TextView) view.findViewById(R.id.tv_title);

        advertAdapter = new AdvertPageAdapter();
        viewPager.setAdapter(advertAdapter);
        indicator.setViewPager(viewPager);
        indicator.setCurrentItem(currentItem);

        indicator.setRadius(DensityUtil.dip2px(context, 2.5f));


        indicator.setFillColor(getResources().getColor(R.color.color_adadad));
        indicator.setStrokeColor(Color.rgb(147,147,147));  //设置轮廓颜色
        indicator.setStrokeWidth(0);
        // Page selections are delivered to MyPageChangeListener through the indicator rather than
        // set directly on the ViewPager.
        indicator.setOnPageChangeListener(new MyPageChangeListener());

        //阿里广告监听
        setAliListener(advertAdapter);

        // Called last so the adapter and ali listener already exist when results arrive.
        loadData();
    }

    /**
     * Builds one image view for every entry of every open group; closed groups add none. An empty
     * list still replaces advertBeans and clears imageViews, but the adapter is not notified.
     */
    public void setData(List<BannerBeans2> bannerBeans) {
        advertBeans = bannerBeans;
        imageViews = new ArrayList<>();

        if (!bannerBeans.isEmpty()) {
            for (int k = 0; k < advertBeans.size(); k++) {
                BannerBeans2 bb = advertBeans.get(k);
                for (int i = 0; i < bb.listguanggao.size(); i++) {
                    if (bb.ifopen == 1) {//广告是开启的
                        imageView = new SimpleDraweeView(mContext);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        // A new hierarchy carrying the corner radius is built per view, because
                        // one hierarchy cannot be shared between views.
                        if (roundedCornerRadius != 0) {
                            RoundingParams roundingParams = new RoundingParams();
                            roundingParams.setCornersRadius(roundedCornerRadius);
                            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
                            GenericDraweeHierarchy hierarchyBuilder = builder.build();
                            hierarchyBuilder.setRoundingParams(roundingParams);
                            imageView.setHierarchy(hierarchyBuilder);
                        }

                        imageViews.add(imageView);
                    }
                }
            }
            // With a single page the indicator is hidden and its click is wired here; other pages
            // get their click listener only when onPageSelected fires for them.
            if (imageViews != null && imageViews.size() == 1) {
                indicator.setVisibility(View.GONE);
                imageViews.get(0).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imageViewClick(0);
                    }
                });
            }

            advertAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Calling stopBanner first keeps at most one timer alive across repeated calls.
     */
    public void startBanner() {
        stopBanner();
        timer = Observable.interval(4, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        try {
                            // Advances only when the first group has more than one entry, wrapping
                            // by modulo: with 3 entries and currentItem 2, the tick sets 3 and
                            // shows page 3 % 3 = 0. An empty list throws on get(0), and the catch
                            // absorbs it.
                            if (advertBeans != null && advertBeans.get(0).listguanggao.size() > 1) {
                                currentItem++;
                                viewPager.setCurrentItem(currentItem % advertBeans.get(0).listguanggao.size());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Safe to call before startBanner, because a null timer is skipped.
     */
    public void stopBanner() {
        if (timer != null && !timer.isDisposed()) {
            timer.dispose();
        }
    }


    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;

        public void onPageSelected(final int position) {
            // All offsets are 0, so the animation moves nothing over its 500 ms.
            Animation animation = new TranslateAnimation(0, 0, 0, 0);
            animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
            animation.setFillEnabled(true);
            animation.setDuration(500);
            viewPager.startAnimation(animation);
            // Keeps the timer in step, so the next tick moves to position + 1.
            currentItem = position;

            imageViews.get(position).setOnClickListener(null);
            // The listener captures the final position, so a click reports the page that was
            // selected.
            imageViews.get(position).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageViewClick(position);
                }
            });

            oldPosition = position;
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * 填充ViewPager页面的适配器
     */
    private class AdvertPageAdapter extends PagerAdapter implements AliDataFinishListener {

        @Override
        public int getCount() {
            try {
                // The page count comes only from the first group's list, and is 0 while that group
                // is closed; when the list is empty, get(0) throws and the catch turns that into a
                // count of 0.
                return advertBeans != null && advertBeans.get(0).ifopen == 1 ? advertBeans.get(0).listguanggao.size() : 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the image views themselves, since instantiateItem returns the view it
            // added.
            return view == object;
        }

        /**
         * No pager state is saved or restored; pages are rebuilt from imageViews.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        /**
         * Adds the stored view for this position, then loads its image: type "1" uses the entry's
         * bannerpicurl, type "2" uses the first image of the group's feedsAd, and any other type
         * or a closed group leaves it blank.
         */
        @Override
        public Object instantiateItem(View container, int position) {

            ((ViewPager) container).addView(imageViews.get(position));
            SimpleDraweeView imageView = imageViews.get(position);
            BannerBeans2 bannerBeans2 = advertBeans.get(0);
            if (bannerBeans2.ifopen == 1) {//轮播图展开
                if (bannerBeans2.gtype.equals("1")) {//轮播图
                    if (!bannerBeans2.listguanggao.isEmpty()) {
                        imageView.setImageURI(bannerBeans2.listguanggao.get(position).bannerpicurl);
                    }
                } else if (bannerBeans2.gtype.equals("2")) {//阿里广告
                    // Until loadFinish stores the ad, feedsAd is null and the page stays empty.
                    if (bannerBeans2.feedsAd != null) {
                        imageView.setImageURI(bannerBeans2.feedsAd.image.get(0));
                    }
                }
            }
            return imageView;
        }

        /**
         * Only detaches the view; it stays in imageViews and is added again when the page returns.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Stores the ad on the first group that equals the reported one, then refreshes and stops;
         * if no group matches, nothing changes.
         */
        @Override
        public void loadFinish(BannerBeans2 bannerBeans2, FeedsAd feedsAd) {
            for (BannerBeans2 advertBean : advertBeans) {
                if (advertBean.equals(bannerBeans2)) {
                    advertBean.feedsAd = feedsAd;
                    this.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * An entry whose own gtype is "2" is handed to AdClient.doAction at once; otherwise the URL
     * picks YouzanActivity when it contains "youzan" and BrowserActivity_ for anything else. Any
     * exception, such as a null url or an out-of-range position, is swallowed and nothing opens.
     */
    private void imageViewClick(int position) {
        try {
            BannerBeans2 bannerBeans2 = advertBeans.get(0);
            if (bannerBeans2.listguanggao.get(position).gtype.equals("2")) {
                AdClient.getInstance().doAction(bannerBeans2.listguanggao.get(position).bannerurl);
                return;
            }
            String url = bannerBeans2.listguanggao.get(position).bannerurl;
            Intent intent = new Intent();
            if (url.contains("youzan")) {
                intent.setClass(mContext, YouzanActivity.class);
            } else {
                intent.setClass(mContext, BrowserActivity_.class);
            }


            // Opens the page only for an open group of type "1" with a non-empty url.
            if (bannerBeans2.ifopen == 1) {//整个广告关闭后不再显示
                if (bannerBeans2.gtype.equals("1")) {//轮播图
                    if (!TextUtils.isEmpty(url)) {
                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;
                        intent.putExtra("url", url);
                        intent.putExtra("title", "");
                        mContext.startActivity(intent);
                    }

                } else if (bannerBeans2.gtype.equals("2")) {//阿里广告
                    AdClient.getInstance().doAction(bannerBeans2.listguanggao.get(position).bannerurl);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The request runs on the io scheduler, and results are delivered on the main thread, where
     * views can be touched.
     */
    private void loadData() {
        QueryBannerListParams2 params = new QueryBannerListParams2(gpostion);
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        networkClient.socketRequestV5(QueryBannerListResult2.class, params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<QueryBannerListResult2>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so onDetachedFromWindow can cancel a request that is still pending.
                disposable = d;
            }

            @Override
            public void onNext(QueryBannerListResult2 queryBannerListResult) {

                // This local raw list shadows the field and becomes the new data passed to
                // setData.
                ArrayList advertBeans = new ArrayList<>();
                // Created once before the loop and assigned to every group at the bottom, so all
                // groups share the entries collected from every non-ad group.
                ArrayList<BannerBeans2.GuangGao> listGuanGao = new ArrayList<>();

                if (queryBannerListResult.result != null && queryBannerListResult.result.size() > 0) {

                    for (QueryBannerListResult2.Data data : queryBannerListResult.result) {
                        final BannerBeans2 bb = new BannerBeans2(data.gtype, data.ifopen, data.ordernum);
                        // Type "2" asks AdClient for up to 5 feed ads, keeps only the first, and
                        // reports it through aliListener; an empty result or an error leaves
                        // feedsAd null.
                        if (data.gtype.equals("2")) {//阿里广告
                            AdClient.getInstance().queryFeedsAd("YOUR_AD_SLOT_ID", 5, new IFeedsCallback() {
                                @Override
                                public void onProcess(List<FeedsAd> feedsAds) {
                                    if (feedsAds.size() != 0) {
                                        bb.feedsAd = feedsAds.get(0);
                                    }

                                    if (aliListener != null && feedsAds.size() != 0) {
                                        aliListener.loadFinish(bb, feedsAds.get(0));
                                    }

                                    Logger.i("onProcess");
                                    for (int i = 0; i < feedsAds.size(); i++) {
                                        Logger.i(feedsAds.get(i).toString());
                                    }
                                }

                                @Override
                                public void onError(String s) {
                                    Logger.i("queryFeedsAd error:" + s);
                                }
                            });

                        } else if (data.gtype.equals("3")) {

                        } else {
                            for (QueryBannerListResult2.GuangGao guangGao : data.listguanggao) {
                                // Only entries whose advertype is "1" are kept; the rest are
                                // dropped.
                                if (guangGao.advertype.equals("1")) {
                                    final BannerBeans2.GuangGao gg = new BannerBeans2.GuangGao(
                                            guangGao.atitle,
                                            guangGao.bannerpicurl,
                                            guangGao.bannerurl, guangGao.btitle,
                                            guangGao.ordernum,
                                            guangGao.gtype);
                                    listGuanGao.add(gg);
                                }

                            }
                        }
                        bb.listguanggao = listGuanGao;
                        advertBeans.add(bb);
                    }
                }
                // Sorting happens before setData, so page order follows ordernum, and loadListener
                // receives the same sorted list.
                sortListByOrderNum(advertBeans);
                setData(advertBeans);
                if (loadListener != null) loadListener.loadFinish(advertBeans);
            }

            // Errors are ignored, so the banner simply stays empty.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disposing prevents onNext from touching views after detach. Reattaching does not reload
        // data or restart the timer; only initView and startBanner do that.
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        stopBanner();
        super.onDetachedFromWindow();
    }

    /**
     * initView registers the adapter here; replacing it stops feed ads from reaching the adapter.
     */
    public void setAliListener(AliDataFinishListener aliListener) {
        this.aliListener = aliListener;
    }

    public LoadDataFinishListener getLoadListener() {
        return loadListener;
    }

    public void setLoadListener(LoadDataFinishListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * 数据加载完成回调
     */
    public interface LoadDataFinishListener {
        void loadFinish(List<BannerBeans> bannerBeans);
    }

    /**
     * 阿里数据加载完成回调
     */
    public interface AliDataFinishListener {
        void loadFinish(BannerBeans2 bannerBeans2, FeedsAd feedsAd);
    }

    /**
     * Sorts in place by ascending ordernum, comparing instead of subtracting so large values
     * cannot overflow. Collections.sort is stable, so equal ordernums keep their order: 3, 1, 1, 2
     * becomes 1, 1, 2, 3.
     */
    private void sortListByOrderNum(List<BannerBeans2> list) {
        if (list.isEmpty()) return;
        Collections.sort(list, new Comparator<BannerBeans2>() {
            @Override
            public int compare(BannerBeans2 p1, BannerBeans2 p2) {
                if (p1.ordernum > p2.ordernum)
                    return 1;
                else if (p1.ordernum == p2.ordernum)
                    return 0;
                else
                    return -1;
            }
        });
    }
}
