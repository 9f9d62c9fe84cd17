/*
 * A banner carousel widget that asks the server for banner data as soon as it is built, turns the
 * first bean's ad entries into image views, and shows them in a ViewPager with a circle indicator.
 * The response is mapped into BannerBeans2 objects, sorted by ordernum and handed to setData,
 * which builds imageViews; the adapter then reads advertBeans and imageViews by the same page
 * index. While the view is attached, a timer moves to the next page every four seconds. A tap on a
 * page looks up that index in the first bean and either starts an activity with its url or passes
 * feed-ad forward data to AdClient. On detach, the request and the timer are disposed.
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
 * advertBeans, imageViews and currentItem are shared by the network callback, the timer, the
 * adapter, the page listener and the click handler. imageViews must stay index-aligned with the
 * first bean's listguanggao, because both are looked up with the same page position.
 */
public class BannerView_copy extends LinearLayout {
    private AdvertPageAdapter advertAdapter;
    private CirclePageIndicator indicator;
    private ViewPager viewPager;
    private Context mContext;
    /**
     * Subscription of the auto-advance interval; startBanner replaces it and stopBanner disposes
     * it.
     */
    private Disposable timer;
    /**
     * Subscription of the banner request, kept so onDetachedFromWindow can dispose it.
     */
    private Disposable disposable;
    private List<BannerBeans2> advertBeans = new ArrayList<>();
    /**
     * The timer raises this by one per tick and wraps it only when passing it to the pager;
     * onPageSelected then sets it back to the real page index.
     */
    private int currentItem = 0;
    private List<SimpleDraweeView> imageViews;
    private LoadDataFinishListener loadListener;
    private TextView tv_title;
    /**
     * Scratch reference reused by the loop in setData; each iteration assigns a fresh view before
     * adding it to imageViews.
     */
    SimpleDraweeView imageView;

    //哪个位置
    private int gpostion=1;
    //圆角多大
    private int roundedCornerRadius;

    /**
     * This constructor reads no attributes, so gpostion stays 1 and roundedCornerRadius stays 0.
     */
    public BannerView_copy(Context context) {
        super(context);
        initView(context);
    }

    public BannerView_copy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read before initView because initView starts loadData, which sends
        // gpostion, and setData later reads roundedCornerRadius.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.bannerViewNew, defStyleAttr, 0);
        gpostion = typedArray.getInt(R.styleable.bannerViewNew_gpostion, 1);
        roundedCornerRadius = typedArray.getDimensionPixelSize(R.styleable.bannerViewNew_roundedCornerRadius, 0);
        typedArray.recycle();

        initView(context);
    }

    public BannerView_copy(Context context, AttributeSet attrs) {
        // Delegates with defStyleAttr 0, so only attributes from XML and the theme apply.
        this(context, attrs, 0);
    }

    /**
     * Called from every constructor, so inflating, wiring and the network fetch all happen at
     * construction time.
     */
    public void initView(Context context){
        mContext=context;
        View view = LayoutInflater.from(context).inflate(R.layout.advert_model_view, this, true);
        viewPager = view.findViewById(R.id.vp);
        // Height is screen width times 318/750, multiplied before dividing; for a 1080 px wide
        // screen that is 343440/750, truncated to 457 px.
        FrameLayout.LayoutParams lp =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth(context)*318/750);
        viewPager.setLayoutParams(lp);
        indicator = view.findViewById(R.id.indicator);

        // Returning false leaves the touch unconsumed, so the pager still handles swipes itself.
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        tv_title = view.findViewById(R.id.tv_title);
        //实例化适配器
        advertAdapter = new AdvertPageAdapter();
        viewPager.setAdapter(advertAdapter);
        //设置指示器
        indicator.setViewPager(viewPager);
        //设置页面索引
        indicator.setCurrentItem(currentItem);
        //设置指示器宽度

        indicator.setRadius(DensityUtil.dip2px(context,2.5f));
        indicator.setFillColor(getResources().getColor(R.color.color_adadad));
        indicator.setStrokeColor(Color.rgb(0x93, 0x93, 0x93));
        // A stroke width of 0 leaves only the fill of the indicator dots visible.
        indicator.setStrokeWidth(0);

        //设置页面改变监听器
        indicator.setOnPageChangeListener(new MyPageChangeListener());

        // The adapter itself becomes the ali listener, so a later loadFinish call attaches a
        // FeedsAd to the matching bean and refreshes the pages.
        setAliListener(advertAdapter);

        // The fetch is asynchronous; the pager shows zero pages until setData runs on the main
        // thread.
        loadData();
    }

    //设置数据
    public void setData(List<BannerBeans2> bannerBeans){

            // The caller's list is stored by reference, so later changes to it are visible to the
            // adapter.
            advertBeans=bannerBeans;

            // Views from an earlier call are dropped; each call builds a new set.
            imageViews = new ArrayList<>();

            // For an empty list, imageViews stays empty and the adapter is not notified.
            if(!bannerBeans.isEmpty()) {
                // Every bean shares one ad list and the pager reads only the first bean, so only
                // that bean gets image views.
                for (int k = 0; k < 1; k++) {
                    BannerBeans2 bb = advertBeans.get(k);

                    for (int i = 0; i < bb.listguanggao.size(); i++) {

                        // Views are made only for an open bean, which matches getCount returning 0
                        // for a closed one.
                        if(bb.ifopen==1) {

                            imageView = new SimpleDraweeView(mContext);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            // A radius of 0 keeps the default hierarchy with square corners.
                            if(roundedCornerRadius!=0) {
                                RoundingParams roundingParams = new RoundingParams();
                                roundingParams.setCornersRadius(roundedCornerRadius);

                                GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
                                GenericDraweeHierarchy hierarchy = builder.build();
                                hierarchy.setRoundingParams(roundingParams);
                                imageView.setHierarchy(hierarchy);
                            }
                            imageViews.add(imageView);

                        }

                    }

                }

                // onPageSelected never fires for the first page shown, so its click is wired here.
                // With one page the indicator is hidden.
                if(imageViews!=null && imageViews.size()==1){
                    indicator.setVisibility(View.GONE);
                }
                if(imageViews!=null && !imageViews.isEmpty()){
                    imageViews.get(0).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                          imageViewClick(0);
                        }
                    });
                }

                // The adapter reads advertBeans and imageViews directly, so this refresh must come
                // after both are set.
                advertAdapter.notifyDataSetChanged();
            }

    }

    //开启自动轮播线程
    public void startBanner() {
        // Disposing the previous timer first keeps repeated attaches from stacking several
        // intervals.
        stopBanner();

        // interval emits on a background scheduler, so observeOn moves each tick to the main
        // thread before touching the pager.
        timer = Observable.interval(4, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        try {

                            // With no beans, get(0) throws and the catch below swallows it, so
                            // ticks do nothing until data arrives. With 3 entries and currentItem
                            // 2, the next tick gives 3 % 3 = 0 and wraps to the first page.
                            if(advertBeans!=null && advertBeans.get(0).listguanggao.size()>1) {
                                currentItem = currentItem + 1;
                                viewPager.setCurrentItem(currentItem % advertBeans.get(0).listguanggao.size());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //停止自动轮播线程
    public void stopBanner() {
        //清理上一个
        if (null != timer && !timer.isDisposed()) {
            timer.dispose();
        }
    }

    //图片点击
    private void imageViewClick(int position) {
        // Any failure, such as a null url or a missing entry, is swallowed and the tap does
        // nothing.
        try {
            // Pages always come from the first bean, so the page position indexes that bean's
            // entries.
            BannerBeans2 bannerBeans2 = advertBeans.get(0);
            String url = bannerBeans2.listguanggao.get(position).bannerurl;
            Intent intent1 = new Intent();

            // 有赞地址
            if (url.contains("youzan")) {
                intent1.setClass(mContext, YouzanActivity.class);
            } else {
                intent1.setClass(mContext, BrowserActivity_.class);
            }

            // Gtype "1" opens the entry's url; gtype "2" hands the feed ad's forward data to
            // AdClient; any other gtype does nothing.
            if (bannerBeans2.ifopen == 1) {
                if (bannerBeans2.gtype.equals("1")) {
                    if (!TextUtils.isEmpty(url)) {

                        if (url.startsWith("http://") || url.startsWith("https://")) {
                        } else {
                            url = "http://" + url;
                        }

                        intent1.putExtra("url", url);
                        intent1.putExtra("title", "");
                        mContext.startActivity(intent1);
                    }
                } else if (bannerBeans2.gtype.equals("2")) {
                    AdClient.getInstance().doAction(bannerBeans2.feedsAd.forwardData);
                }

            }
        }catch (Exception e){

        }
    }

    private void loadData() {
        // gpostion from the XML attribute, default 1, is sent as the request parameter.
        QueryBannerListParams2 queryBannerListParams = new QueryBannerListParams2(gpostion);
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        Logger.i("------------------socketRequestV5--------------------");



        // The request runs on the io scheduler and results arrive on the main thread, because
        // setData creates and updates views.
        networkClient.socketRequestV5(QueryBannerListResult2.class, queryBannerListParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<QueryBannerListResult2>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so onDetachedFromWindow can cancel a request that is still
                        // pending.
                        disposable = d;
                    }

                    @Override
                    public void onNext(QueryBannerListResult2 queryBannerListResult) {
                        // This local raw list hides the field of the same name; setData later
                        // assigns it to the field.
                        List advertBeans = new ArrayList<>();
                        List<BannerBeans2.GuangGao> listGuanGao = new ArrayList<>();

                        if(queryBannerListResult.result!=null && queryBannerListResult.result.size()>0){
                            for (QueryBannerListResult2.Data data : queryBannerListResult.result){
                                BannerBeans2 bb = new BannerBeans2(data.gtype, data.ifopen,data.ordernum);

                                // For gtype "2" or "3", no ad entries are copied from the
                                // response.
                                if(!data.gtype.equals("2") && !data.gtype.equals("3")) {
                                    for (QueryBannerListResult2.GuangGao guangGao : data.listguanggao) {
                                        BannerBeans2.GuangGao gg = new BannerBeans2.GuangGao(guangGao.atitle, guangGao.bannerpicurl, guangGao.bannerurl, guangGao.btitle,guangGao.ordernum,guangGao.gtype);
                                        listGuanGao.add(gg);
                                    }
                                }
                                bb.listguanggao = listGuanGao;
                                advertBeans.add(bb);
                            }
                        }

                        // Ascending ordernum puts the lowest-numbered bean first, and that first
                        // bean is the only one shown.
                        sortListByOrderNum(advertBeans);

                        setData(advertBeans);

                        if(loadListener!=null) {
                            // The listener gets the same list that was passed to setData.
                            loadListener.loadFinish(advertBeans);
                        }

                    }

                    // Errors are ignored, so a failed request leaves the banner with zero pages.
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
        // Auto-advance runs only while the view is attached to a window.
        startBanner();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disposing here stops a late response from calling setData on a detached view.
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
        stopBanner();
        super.onDetachedFromWindow();
    }

    //适配器
    private class AdvertPageAdapter extends PagerAdapter implements AliDataFinishListener{

        @Override
        public int getCount() {
            try {
                // A closed first bean gives 0 pages. When there are no beans, get(0) throws and the
                // pager reports 0 pages.
                return (advertBeans != null && advertBeans.get(0).ifopen == 1) ? advertBeans.get(0).listguanggao.size() : 0;
            }catch (Exception e){
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * The view for a position is prebuilt in setData; this adds it to the pager and loads its
         * image: for gtype "1" the entry's bannerpicurl, for gtype "2" the first image of the feed
         * ad.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViews.get(position));
            SimpleDraweeView imageView = imageViews.get(position);
            BannerBeans2 bannerBeans2 = advertBeans.get(0);
            if(bannerBeans2.ifopen==1) {
                if (bannerBeans2.gtype.equals("1")) {
                    if (!bannerBeans2.listguanggao.isEmpty()) {
                        imageView.setImageURI(bannerBeans2.listguanggao.get(position).bannerpicurl);
                    }
                } else if (bannerBeans2.gtype.equals("2")) {
                    if (bannerBeans2.feedsAd != null) {
                        imageView.setImageURI(bannerBeans2.feedsAd.image.get(0));
                    }
                }
            }

            // The view itself is the page key, which isViewFromObject checks by identity.
            return imageView;
        }

        /**
         * The removed view stays in imageViews, so it can be added again when the page comes back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState ignores whatever it receives.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

        @Override
        public void finishUpdate(View arg0) {

        }

        /**
         * Beans are matched with equals; only the first match gets the feed ad, and the pages are
         * then refreshed.
         */
        @Override
        public void loadFinish(BannerBeans2 bannerBeans2,FeedsAd feedsAd) {
            for(BannerBeans2 advertBean:advertBeans){
                if(advertBean.equals(bannerBeans2)){
                    advertBean.feedsAd = feedsAd;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    //轮播监听器
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // From and to offsets are both 0, so the pager stays in place for the 500 ms run;
            // fill-after keeps that end state.
            Animation animation = new TranslateAnimation(0, 0, 0, 0);
            animation.setFillAfter(true);
            animation.setFillEnabled(true);

            animation.setDuration(500);
            viewPager.startAnimation(animation);
            //记录当前页的index
            currentItem=position;

            //因为setOnClickListener一次设置一个，下面的图片会覆盖掉上面的图片，导致我们点击时会把下面的图片响应掉，所以我们只能用最上面的图片setOnClickListener
            imageViews.get(position).setOnClickListener(null);
            // The handler captures this position, so a tap opens the entry for the page that was
            // selected; pages already visited keep the handlers they were given.
            imageViews.get(position).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageViewClick(position);
                }
            });

            oldPosition = position;
        }

    }

    /**
     * Stores the listener only; this class itself never calls it back.
     */
    public void setAliListener(AliDataFinishListener aliListener) {
        this.aliListener = aliListener;
    }

    //轮播数据加载完毕后回调接口
    public interface LoadDataFinishListener{
        /**
         * loadData passes its raw list, so at runtime the elements are BannerBeans2 objects,
         * whatever the declared element type.
         */
        void loadFinish(List<BannerBeans> beans);
    }
    private AliDataFinishListener aliListener;
    //阿里数据加载完毕后回调
    public interface AliDataFinishListener{
        void loadFinish(BannerBeans2 bannerBeans, FeedsAd feedsAd);
    }
    //设置接口
    public LoadDataFinishListener getLoadListener() {
        return loadListener;
    }
    public void setLoadListener(LoadDataFinishListener loadListener) {
        this.loadListener = loadListener;
    }

    //排序轮播数据
    private void sortListByOrderNum(List<BannerBeans2> list){
        // An empty list has nothing to order, so it returns early.
        if(list.isEmpty()){
            return;
        }
        Collections.sort(list,new Comparator<BannerBeans2>() {

            @Override
            public int compare(BannerBeans2 o1, BannerBeans2 o2)
            {
                // Sorts in ascending ordernum. Ties return 0, and Collections.sort is stable, so
                // equal beans keep the server's order; ordernum values 3, 1, 2 become 1, 2, 3.
                if (o1.ordernum > o2.ordernum)
                    return 1;
                if (o1.ordernum == o2.ordernum)
                    return 0;
                return -1;
            }

        });
    }

}
