/*
 * Shows a swipeable, auto-rotating image banner whose entries are fetched from the network as soon
 * as the view is built. The constructor reads a banner type and corner radius from XML, then
 * initView inflates the layout, sizes the pager, wires the adapter and indicator and starts
 * loadData. Results arrive on the main thread and go through setData, which builds one image view
 * per entry that the pager adapter hands out by position. Attaching to a window starts a
 * four-second page timer; detaching cancels both the timer and any pending request. Clicks open
 * the entry's target in one of two activities.
 */
package com.obdevex.kids.ui.banner;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.QueryBannerListParams;
import com.obdevex.kids.network.response.QueryBannerListResult;
import com.obdevex.kids.ui.banner.indicator.CirclePageIndicator;
import com.obdevex.kids.ui.browser.BrowserActivity_;
import com.obdevex.kids.ui.jaltalor.ScreenUtils;
import com.obdevex.kids.ui.youzan.YouzanActivity;
import com.obdevex.kids.utils.DensityUtil;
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
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 广告栏
 * 可以设置圆角半径，默认没有
 * 设置类型，默认为1
 * 设置数据：setData（）
 */
public class BannerView extends LinearLayout {

    /**
     * Replaced wholesale by setData; getCount and the timer both read its size, and imageViews
     * must stay index-aligned with it.
     */
    private List<BannerBeans> advertBeans = new ArrayList<>();
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    /**
     * Null until setData runs; instantiateItem and onPageSelected index into it by page position.
     */
    private List<ImageView> imageViews; // 滑动的图片集合

    /**
     * Page index the timer advances; onPageSelected resets it to the page actually shown, so
     * manual swipes and auto-rotation stay in step.
     */
    private int currentItem = 0;
    private AdvertPageAdapter advertAdapter;
    private TextView tv_title;
    private Context mContext;
    private Disposable disposable;//网络请求的订阅
    private Disposable timer;//轮播的订阅
    private LoadDataFinishListener loadListener;
    /**
     * Sent as the request parameter in loadData; stays "1" unless the first styleable attribute is
     * set in XML.
     */
    private String bannerType = "1";
    /**
     * Zero means square corners; setData builds a rounded hierarchy only when this is non-zero.
     */
    private int roundedCornerRadius;//圆角半径

    /**
     * Built from code without attributes, so the default type and a zero radius are used.
     */
    public BannerView(Context context) {
        super(context);
        initView(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Index 0 is the banner type string and index 1 the corner radius in pixels; both are read
        // before initView because initView starts the request that uses bannerType.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.bannerView, defStyleAttr, 0);
        String type = ta.getString(0);
        if (type != null) {
            bannerType = type;
        }
        roundedCornerRadius = ta.getDimensionPixelSize(1, 0);
        // Releases the TypedArray; it must not be used after this.
        ta.recycle();

        initView(context);
    }

    public void initView(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.advert_model_view, this, true);
        viewPager = (ViewPager) view.findViewById(R.id.vp);
        // Height keeps a 318:750 ratio to screen width; on a 1080-pixel-wide screen this is 1080 *
        // 318 / 750 = 457 after integer division.
        FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                ScreenUtils.getScreenWidth(context) * 318 / 750);
        viewPager.setLayoutParams(rl);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        viewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touch handling to the ViewPager, so swiping still works.
                return false;
            }

        });
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        advertAdapter = new AdvertPageAdapter();
        viewPager.setAdapter(advertAdapter);
        indicator.setViewPager(viewPager);
        indicator.setCurrentItem(currentItem);
        indicator.setRadius(DensityUtil.dip2px(context, 3.5f));
        indicator.setFillColor(getResources().getColor(R.color.colorPrimary));
        indicator.setStrokeWidth(0);
        // Page changes are observed through the indicator, which is bound to the pager above.
        indicator.setOnPageChangeListener(new MyPageChangeListener());
        // The request starts during construction, before the view is attached; results are
        // delivered on the main thread later.
        loadData();//加载数据
    }

    /**
     * 设置数据
     *
     * @param bannerBeans
     */
    public void setData(List<BannerBeans> bannerBeans) {
        // Swaps in the new entries and rebuilds imageViews with one view per entry in the same
        // order, so page k shows entry k.
        advertBeans = bannerBeans;
        imageViews = new ArrayList<>();
        // With an empty list no views are built and the adapter is not notified.
        if (!bannerBeans.isEmpty()) {
            for (int k = 0; k < advertBeans.size(); k++) {
                SimpleDraweeView imageView = new SimpleDraweeView(mContext);
                imageView.setImageURI(advertBeans.get(k).getImgUrl());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Log.i("test","roundedCornerRadius--->"+roundedCornerRadius);
                // A new hierarchy with rounded corners replaces the default only when a radius was
                // configured.
                if (roundedCornerRadius != 0) {//自定义了圆角属性
                    RoundingParams roundingParams = new RoundingParams();
                    roundingParams.setCornersRadius(roundedCornerRadius);
                    GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
                    GenericDraweeHierarchy hierarchy = builder.build();
                    hierarchy.setRoundingParams(roundingParams);
                    imageView.setHierarchy(hierarchy);
                }
                imageViews.add(imageView);
            }
            // With a single entry the indicator is hidden and the click handler is attached here,
            // because with one page there is no page change to trigger onPageSelected, which
            // attaches handlers otherwise.
            if (advertBeans != null && advertBeans.size() == 1) {// 只有一个广告
                indicator.setVisibility(View.GONE);
                imageViews.get(0).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imageViewClick(0);
                    }
                });
            }
            // Makes the pager query getCount again and instantiate the new views.
            advertAdapter.notifyDataSetChanged();
        }
    }

    // 轮播图
    public void startBanner() {
        // Cancelling first means only one timer runs even if this is called repeatedly.
        stopBanner();
        // Ticks every four seconds on the main thread and does nothing with fewer than two
        // entries. For three entries and currentItem 2, the next tick makes it 3 and shows page 3
        // % 3 = 0, after which onPageSelected sets currentItem back to 0.
        timer = Observable.interval(4, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (advertBeans != null && advertBeans.size() > 1) {
                            currentItem++;
                            viewPager.setCurrentItem(currentItem % advertBeans.size());
                        }
                    }
                });
    }

    /**
     * Does nothing if no timer was started or it is already disposed.
     */
    public void stopBanner() {
        if (timer != null && !timer.isDisposed()) {
            timer.dispose();
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Runs on every page change, whether from a swipe or the timer.
         */
        public void onPageSelected(final int position) {
            // A 500 ms translation with zero distance on the pager; it moves nothing.
            Animation animation = new TranslateAnimation(0, 0, 0, 0);
            animation.setFillAfter(true);// 图片停在动画结束位置
            animation.setFillEnabled(true);
            animation.setDuration(500);
            viewPager.startAnimation(animation);
            // Keeps the timer counting from the page now shown.
            currentItem = position;

            // The handler on the selected page is replaced so a click opens the entry at this
            // position.
            imageViews.get(position).setOnClickListener(null); // 消除多出一个的影响
            imageViews.get(position).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageViewClick(position);
                }
            });

            oldPosition = position;

        }

        public void onPageScrollStateChanged(int arg0) {

        }
    }

    private class AdvertPageAdapter extends PagerAdapter {

        public AdvertPageAdapter() {

        }

        @Override
        public int getCount() {
            // Page count follows the entry list, so it must match the size of imageViews for
            // instantiateItem to find a view.
            return advertBeans == null ? 0 : advertBeans.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void startUpdate(View container) {
        }

        /**
         * Adds the prebuilt view for this position to the pager and returns it as the key; no view
         * is created here.
         */
        @Override
        public Object instantiateItem(View container, final int position) {
            ((ViewPager) container).addView(imageViews.get(position));
            return imageViews.get(position);
        }

        /**
         * Removes the page view when the pager drops it; the view stays in imageViews and is added
         * again if the page returns.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        /**
         * No adapter state is saved or restored.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

    }

    public List<BannerBeans> getAdvertBeans() {
        return advertBeans;
    }


    // 图片点击事件
    private void imageViewClick(int position) {
        // Routes a click on the entry at position: targets containing "youzan" open
        // YouzanActivity, others open BrowserActivity_, each receiving the address and an empty
        // title.
        String url;
        try {
            url = advertBeans.get(position).getTarget();
            Intent intent = new Intent();

            // A null target throws here and an index outside the list throws above; the catch
            // below swallows both, so the click does nothing.
            if (url.contains("youzan")) {
                intent.setClass(mContext, YouzanActivity.class);
            } else {
                intent.setClass(mContext, BrowserActivity_.class);
            }

            // An empty target starts no activity.
            if (!TextUtils.isEmpty(url)) {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                intent.putExtra("url", url);
                intent.putExtra("title", "");
                mContext.startActivity(intent);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 加载banner 数据
     */
    private void loadData() {
        // The banner type from XML selects which banners the server returns.
        QueryBannerListParams queryBannerListParams = new QueryBannerListParams(bannerType);
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        Observable<QueryBannerListResult> observable = networkClient.socketRequestV5(QueryBannerListResult.class, queryBannerListParams);
        // The request runs on an IO thread and results come back on the main thread, where views
        // may be touched.
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<QueryBannerListResult>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDetachedFromWindow can cancel the request.
                        disposable = d;
                    }

                    @Override
                    public void onNext(QueryBannerListResult queryBannerListResult) {
                        // Each server entry maps its picture address to imgUrl and its link to
                        // target; its other fields are dropped.
                        List<BannerBeans> advertBeans = new ArrayList<>();
                        if (queryBannerListResult.result != null && queryBannerListResult.result.size() > 0) {
                            BannerBeans advertBean;
                            for (QueryBannerListResult.Data data : queryBannerListResult.result) {
                                advertBean = new BannerBeans();
                                advertBean.setImgUrl(data.bannerpicurl);
                                advertBean.setTarget(data.bannerurl);
                                advertBeans.add(advertBean);
                            }
                            // Views are rebuilt only when the server returned at least one entry.
                            setData(advertBeans);
                        }
                        // The listener is called even when the result is empty, and then receives
                        // an empty list.
                        if (loadListener != null){
                            loadListener.loadFinish(advertBeans);
                        }
                    }

                    // Errors are ignored: the banner stays as it was and the listener is not
                    // called.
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
        // Rotation runs only while the view is attached.
        startBanner();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels an unfinished request so its result does not reach a detached view; loadData is
        // not run again if the view is attached later.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        stopBanner();//关闭轮播
        super.onDetachedFromWindow();
    }

    public LoadDataFinishListener getLoadListener() {
        return loadListener;
    }

    public void setLoadListener(LoadDataFinishListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Receives the entry list after each response that reaches onNext, possibly an empty one.
     */
    public interface LoadDataFinishListener {//加载完成监听器
         void loadFinish(List<BannerBeans> advertBeans);
    }
}
