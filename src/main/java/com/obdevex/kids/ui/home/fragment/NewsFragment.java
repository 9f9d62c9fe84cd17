/*
 * Drives the home screen for an account's watch terminals: a ViewPager of terminal cards, a news
 * list, a chat button with an unread dot, and up to two advert rows. onViewCreated wires the
 * views, starts the banner request and subscribes to the model's terminal list. Each time a
 * terminal becomes current, onTerminalSelected fires location, diary, knowledge and optional game
 * and product queries, and their results are pushed into the shared pager adapter. Most
 * subscriptions are collected in one CompositeDisposable that onDestroyView disposes. EventBus
 * events and push-message callbacks update the same adapter and dot views while the view exists.
 */
package com.obdevex.kids.ui.home.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.BaseFragment;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dialog.LoadingDialog;
import com.obdevex.kids.entities.NewsChannel;
import com.obdevex.kids.entities.TaobaoMessage;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.entities.Weather;
import com.obdevex.kids.logic.PushManager;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.QueryBannerListParams2;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.QueryBannerListResult2;
import com.obdevex.kids.network.response.QueryGameBSResult;
import com.obdevex.kids.network.response.QueryGrowupDiaryListResult;
import com.obdevex.kids.network.response.QueryKnowledgeResult;
import com.obdevex.kids.network.response.QueryProductPictureResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;
import com.obdevex.kids.ui.banner.BannerBeans;
import com.obdevex.kids.ui.banner.BannerBeans2;
import com.obdevex.kids.ui.browser.BrowserActivity_;
import com.obdevex.kids.ui.contest.ContestActivity_;
import com.obdevex.kids.ui.diary.DiaryActivity_;
import com.obdevex.kids.ui.home.HomeModel;
import com.obdevex.kids.ui.home.HomeViewDelegate;
import com.obdevex.kids.ui.home.MyPagerAdapter;
import com.obdevex.kids.ui.home.OnObserveScrollChangedListener1;
import com.obdevex.kids.ui.iknowledgenew.KnowledgeActivity_;
import com.obdevex.kids.ui.map.MapActivity_;
import com.obdevex.kids.ui.oscardactivity.OscardActivity_;
import com.obdevex.kids.ui.personalinfo.PersonalInfoActivity_;
import com.obdevex.kids.ui.pipi.PipiActivity_;
import com.obdevex.kids.ui.scan.ScanActivity_;
import com.obdevex.kids.ui.weather.WeatherActivity_;
import com.obdevex.kids.utils.DensityUtil;
import com.obdevex.kids.utils.PermissionsUtil;
import com.obdevex.kids.view.DividerItemDecoration;
import com.obdevex.kids.view.ObserveScrollView1;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as a tab page and as a push listener; both push callbacks only toggle the chat unread dots
 * for the currently selected terminal.
 */
public class NewsFragment extends BaseFragment implements PushManager.EiotMessageListener, PushManager.TaobaoMessageListener {

    /**
     * Taken from the host activity in onAttach, so it is available before any view is created;
     * every terminal query goes through it.
     */
    private HomeModel model;
    private HomeViewDelegate viewDelegate;
    private MyPagerAdapter pagerAdapter;
    private TextView news_title;
    private RelativeLayout rl_title;
    private ObserveScrollView1 observe_scrollview;
    private ViewPager terminals_pager;
    private View loading_iv;
    private View loading_ll;
    private View place_holder;
    private View pipi_dot;
    private View pipi_dot2;
    private View bg_ll;
    private View pipi_iv;
    private View pipi_iv2;
    /**
     * Created by showProgress and ended by hideProgress; it stays null until the first
     * showProgress call.
     */
    private Animator animator;
    /**
     * Created in onViewCreated before the first subscription and disposed in onDestroyView. Each
     * Observer adds its Disposable here in onSubscribe, so pending replies stop reaching views
     * that have been nulled.
     */
    private CompositeDisposable compositeDisposable;
    private ViewGroup content_view;
    private View advertView;

    private ImageView title_left_btn, title_left_btn2;
    /**
     * The terminal whose card is shown. Location, weather and step results are compared against
     * its terminalid at arrival time, so replies for a terminal the user has paged away from are
     * ignored. It is reset to null in onDestroyView.
     */
    private Terminal selectedTerminal;
    /**
     * Pager position of the last selected terminal, used to reselect a card when the terminal list
     * is emitted again. It is clamped to the new list size and reset to 0 when the view is
     * destroyed.
     */
    private int lastIndex;
    /**
     * Count from the latest terminal list. The chat buttons use 0 to mean "no watch bound yet" and
     * open the scanner instead of the chat screen.
     */
    public int terminalsSize;

    private List<BannerBeans> bannerDatas = new ArrayList<>();

    RecyclerView jaltalor_recycler_view;
    private LinearLayout ad_ll, ad_ll2;
    private View ad_ll2_space;
    private SimpleDraweeView ad_pic, ad_pic2;
    private TextView ad_title1, ad_title12, ad_title2, ad_title22, ad_tag, ad_tag2;
    /**
     * Replaced by each banner response and read by the handler and the two ad click listeners by
     * position, 0 for the first row and 1 for the second. It is null until the first response
     * arrives.
     */
    public ArrayList<BannerBeans2.GuangGao> listGuanGao;//广告信息

    /**
     * Drawable resource id for this fragment's tab icon.
     */
    @Override
    public int getTabImageId() {
        return R.drawable.tab_watch;
    }

    /**
     * String resource id for this fragment's tab label.
     */
    @Override
    public int getTabTextId() {
        return R.string.text_group_message;
    }

    /**
     * Casts the context to BaseActivity and its delegate and model to the Home types, so hosting
     * this fragment anywhere else throws ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        viewDelegate = (HomeViewDelegate) ((BaseActivity) context).getViewDelegate();
        model = (HomeModel) ((BaseActivity) context).getModel();

        // Registered here and unregistered in onDetach, so events can arrive while no view exists;
        // the handlers below assume onViewCreated has already run.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread naming convention,
     * so the view updates below need no thread hop.
     */
    public void onEventMainThread(Event message) {
        switch (message) {
            // There is no break here, so REFRESH_LIST continues into DIARY_REFRESH. It refreshes
            // the game data and then also reloads the growth diary list.
            case REFRESH_LIST:
                if (selectedTerminal != null) {
                    refreshGameBS(selectedTerminal);
                }
            case DIARY_REFRESH:
                if (selectedTerminal != null) {

                    model.queryGrowupDiaryList(selectedTerminal).subscribe(new Observer<List<QueryGrowupDiaryListResult.Result>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            compositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(List<QueryGrowupDiaryListResult.Result> results) {
                            // selectedTerminal is read when the reply arrives, not when the
                            // request was sent, so the adapter receives whichever terminal is
                            // current at that moment.
                            pagerAdapter.setGrowupDiaryListResult(results, selectedTerminal.terminalid, selectedTerminal);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
                break;

            case PIPI_DOT_REFRESH:

                //刷新是所有终端的消息数，用来确定需不需要显示消息提醒的红点
                int count = model.checkUnreadMsgCount2();
                // This only hides the dots and never shows them. The null check skips the update
                // after onDestroyView has cleared the views.
                if (count == 0 && pipi_dot != null) {
                    pipi_dot.setVisibility(View.GONE);
                    pipi_dot2.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the fragment manager adds the returned view
        // to the container.
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (compositeDisposable != null) {
            // Cancels every pending model query before the view fields below are nulled, so no
            // callback touches a cleared view.
            compositeDisposable.dispose();
        }

        // Resetting lastIndex and selectedTerminal makes a recreated view start at the first card.
        // Because selectedTerminal is null, onTerminalSelected cannot take its same-terminal early
        // return and reruns all queries.
        lastIndex = 0;
        selectedTerminal = null;
        bg_ll = null;
        loading_iv = null;
        loading_ll = null;
        place_holder = null;
        content_view = null;
        pipi_iv = null;
        pipi_dot = null;
        pipi_iv2 = null;
        pipi_dot2 = null;
        terminals_pager = null;
        observe_scrollview = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        ad_ll = view.findViewById(R.id.ad_ll);
        ad_pic = view.findViewById(R.id.ad_pic);
        ad_title1 = view.findViewById(R.id.ad_title1);
        ad_title2 = view.findViewById(R.id.ad_title2);
        ad_tag = view.findViewById(R.id.ad_tag);
        ad_ll2 = view.findViewById(R.id.ad_ll2);
        ad_ll2_space = view.findViewById(R.id.ad_ll2_space);
        ad_pic2 = view.findViewById(R.id.ad_pic2);
        ad_title12 = view.findViewById(R.id.ad_title12);
        ad_title22 = view.findViewById(R.id.ad_title22);
        ad_tag2 = view.findViewById(R.id.ad_tag2);

        ad_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BrowserActivity_.class);
                String mUrl = listGuanGao.get(0).bannerurl;
                if (!TextUtils.isEmpty(mUrl)) {
                    if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://")) {
                        mUrl = "http://" + mUrl;
                    }
                    intent.putExtra("url", mUrl);
                    intent.putExtra("title", "");
                    startActivity(intent);
                }
            }
        });

        // Same as the first row but for listGuanGao index 1. The handler makes this row visible
        // only when the list holds exactly two entries.
        ad_ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BrowserActivity_.class);
                String mUrl = listGuanGao.get(1).bannerurl;
                if (!TextUtils.isEmpty(mUrl)) {
                    if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://")) {
                        mUrl = "http://" + mUrl;
                    }
                    intent.putExtra("url", mUrl);
                    intent.putExtra("title", "");
                    startActivity(intent);
                }
            }
        });

        /**
         *  主页上滑后展示的小孩列表按钮
         */
        title_left_btn = (ImageView) view.findViewById(R.id.title_left_btn);
        title_left_btn2 = (ImageView) view.findViewById(R.id.title_left_btn2);
        // Both title buttons, the expanded one and the collapsed one, open the same add-watch
        // dialog anchored to the tapped view.
        title_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewDelegate.showAddWatchDialog(view);
            }
        });
        title_left_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewDelegate.showAddWatchDialog(view);
            }
        });//+按钮
        view.findViewById(R.id.add_watch_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner opens only if the camera permission check passes. The true argument
                // asks the utility to request the permission when it is missing.
                if (PermissionsUtil.checkCameraPermission(getActivity(), true)) {
                    startActivity(new Intent(getActivity(), ScanActivity_.class));
                }
            }
        });//扫一扫按钮


        pipi_iv = view.findViewById(R.id.pipi_iv);
        pipi_iv2 = view.findViewById(R.id.pipi_iv2);

        pipi_dot = view.findViewById(R.id.pipi_dot);
        pipi_dot2 = view.findViewById(R.id.pipi_dot2);

        //==============聊天按钮的监听事件==============
        pipi_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (terminalsSize == 0 && terminalsSize == 0) {
                    if (PermissionsUtil.checkCameraPermission(getActivity(), true)) {
                        getActivity().startActivity(new Intent(getActivity(), ScanActivity_.class));
                    }
                    return;
                }
                Intent intent = new Intent(getContext(), PipiActivity_.class);
                intent.putExtra("terminal", selectedTerminal);
                startActivity(intent);
            }
        });
        // Mirrors pipi_iv for the copy of the chat button in the collapsed title bar, so both
        // behave identically.
        pipi_iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (terminalsSize == 0 && terminalsSize == 0) {
                    if (PermissionsUtil.checkCameraPermission(getActivity(), true)) {
                        getActivity().startActivity(new Intent(getActivity(), ScanActivity_.class));
                    }
                    return;
                }
                Intent intent = new Intent(getContext(), PipiActivity_.class);
                intent.putExtra("terminal", selectedTerminal);
                startActivity(intent);

            }
        });

        news_title = (TextView) view.findViewById(R.id.news_title);//首页标题
        rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);//首页menu上面的小标题
        observe_scrollview = (ObserveScrollView1) view.findViewById(R.id.observe_scrollview);
        // The 32dp threshold is converted to pixels once, outside the listener. If the conversion
        // yields 96px, a scrollY of 95 hides the small title and 96 shows it.
        final int height = DensityUtil.dip2px(getActivity(), 32);

        observe_scrollview.setOnScrollChangedListener1(new OnObserveScrollChangedListener1() {
            @Override
            public void onScrollChanged(int scrollY, int oldScrollY) {
                if (scrollY < height) {//隐藏小标题
                    rl_title.setVisibility(View.INVISIBLE);
                } else {
                    rl_title.setVisibility(View.VISIBLE);
                }
            }
        });
        // The banner request runs before the loading views are looked up. Its reply is handled
        // through the handler, which only touches the ad views found above.
        loadData();


        loading_iv = view.findViewById(R.id.loading_iv);
        loading_ll = view.findViewById(R.id.loading_ll);
        place_holder = view.findViewById(R.id.place_holder);
        content_view = (ViewGroup) view.findViewById(R.id.content_view);
        bg_ll = view.findViewById(R.id.bg_ll);
        terminals_pager = (ViewPager) view.findViewById(R.id.terminals_pager);

        // The adapter is created and attached before any terminals arrive. The subscription below
        // fills it, and onPageSelected reads terminals back from it by position.
        pagerAdapter = new MyPagerAdapter(getLayoutInflater(), null);
        terminals_pager.setAdapter(pagerAdapter);

        // loading_ll and loading_iv must already be assigned here, because showProgress
        // dereferences both.
        showProgress();
        // This must exist before the subscriptions below and before onTerminalSelected runs, since
        // their onSubscribe callbacks add to it.
        compositeDisposable = new CompositeDisposable();
        //获取账户下面的所有终端
        Disposable disposable = model.getTerminals().subscribe(new io.reactivex.functions.Consumer<List<Terminal>>() {
            @Override
            public void accept(final List<Terminal> terminals) throws Exception {
                hideProgress();

                terminalsSize = terminals.size();
                // An empty list swaps the content for the placeholder and hides the chat button.
                // No terminal is selected, so selectedTerminal stays null.
                if (terminalsSize == 0) {
                    place_holder.setVisibility(View.VISIBLE);
                    content_view.setVisibility(View.GONE);
                    pipi_iv.setVisibility(View.INVISIBLE);

                } else {
                    place_holder.setVisibility(View.GONE);
                    content_view.setVisibility(View.VISIBLE);
                    pagerAdapter.setTerminals(terminals);

                    // Clamps the remembered page to the new list. For example, lastIndex 3 with a
                    // list that shrank to 2 terminals becomes 1, so the last card is selected.
                    if (lastIndex >= terminalsSize) {
                        lastIndex = terminalsSize - 1;
                    }
                    onTerminalSelected(terminals.get(lastIndex));
                }
            }
        });
        compositeDisposable.add(disposable);

        compositeDisposable.add(disposable);

        // Weather updates for every terminal arrive on one stream, and only those for the selected
        // terminal reach the adapter.
        disposable = model.onWeatherChange().subscribe(new io.reactivex.functions.Consumer<Weather>() {
            @Override
            public void accept(Weather weather) throws Exception {
                if (selectedTerminal == null) {
                    return;
                }
                if (weather.terminalid.equals(selectedTerminal.terminalid)) {
                    pagerAdapter.setWeather(weather);
                }
            }
        });
        compositeDisposable.add(disposable);

        // Step counts are filtered the same way as weather; the adapter also gets the selected
        // terminal alongside the data.
        disposable = model.onStepCountChange().subscribe(new io.reactivex.functions.Consumer<QueryStepDayListResult.Data>() {
            @Override
            public void accept(QueryStepDayListResult.Data data) throws Exception {
                if (selectedTerminal == null) {
                    return;
                }
                if (data.terminalid.equals(selectedTerminal.terminalid)) {
                    pagerAdapter.setStepCount(data, selectedTerminal);
                }
            }
        });
        compositeDisposable.add(disposable);

        terminals_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Recorded before the selection call so that a later terminal-list emission
                // reselects this page.
                lastIndex = position;
                onTerminalSelected(pagerAdapter.getTerminal(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The adapter's extra element is shown only when the pager is at rest and hidden
                // while it is dragged or settling.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    pagerAdapter.showSufei();
                } else {
                    pagerAdapter.hideSufei();
                }
            }
        });

        // Buttons 2 to 5, 7 and 8 go through startAct, which passes the selected terminal. Button
        // 1 also sets "home" true for the personal info screen. Button 6 does nothing.
        pagerAdapter.setListener(new MyPagerAdapter.Listener() {
            //==========点击监听==========
            @Override
            public void onClickActionButton1() {
                Intent intent = new Intent(getContext(), PersonalInfoActivity_.class);
                intent.putExtra("terminal", selectedTerminal);
                intent.putExtra("home", true);
                startActivity(intent);
            }

            //找天气
            @Override
            public void onClickActionButton2() {
                startAct(WeatherActivity_.class);
            }

            //找宝贝
            @Override
            public void onClickActionButton3() {
                startAct(MapActivity_.class);
            }

            //写日记
            @Override
            public void onClickActionButton4() {
                startAct(DiaryActivity_.class);
            }

            //萌宝库
            @Override
            public void onClickActionButton5() {
                startAct(KnowledgeActivity_.class);
            }

            @Override
            public void onClickActionButton6() {
            }

            @Override
            public void onClickActionButton7() {
                startAct(ContestActivity_.class);
            }

            @Override
            public void onClickActionButton8() {
                startAct(OscardActivity_.class);
            }
        });


        //===========新闻列表===========
        jaltalor_recycler_view = (RecyclerView) view.findViewById(R.id.jaltalor_recycler_view);
        // The list's size does not depend on its items, so adding or changing items does not force
        // a relayout of the recycler itself.
        jaltalor_recycler_view.setHasFixedSize(true);
        // Use a linear layout manager
        jaltalor_recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));

        // The divider is a white drawable whose 10dp intrinsic height sets the gap between news
        // items.
        PaintDrawable paintDrawable = new PaintDrawable(ContextCompat.getColor(getContext(), R.color.white));
        paintDrawable.setIntrinsicHeight(DensityUtil.dip2px(getContext(), 10));
        jaltalor_recycler_view.addItemDecoration(new DividerItemDecoration(paintDrawable));

        // Inflated with the recycler as parent only to get matching layout params; attachToRoot is
        // false, so it is not added here.
        advertView = LayoutInflater.from(getActivity()).inflate(R.layout.channel_advert, jaltalor_recycler_view, false);
        disposable = model.getNewsChannel().subscribe(new io.reactivex.functions.Consumer<List<NewsChannel>>() {
            @Override
            public void accept(List<NewsChannel> datas) throws Exception {
                if (bannerDatas != null && !bannerDatas.isEmpty()) {
                    for (int i = 0; i < datas.size(); i++) {
                    }
                }

            }
        });

        compositeDisposable.add(disposable);
    }

    /**
     * Requires selectedTerminal to be non-null. Callers check this first or call it right after
     * assigning it. Dots use INVISIBLE so they keep their layout space.
     */
    private void updatePipiDot() {
        if (selectedTerminal.pipiNoticeUnReadMessageCount != 0) {
            pipi_dot.setVisibility(View.VISIBLE);
            pipi_dot2.setVisibility(View.VISIBLE);
        } else {
            pipi_dot.setVisibility(View.INVISIBLE);
            pipi_dot2.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs on both hide and show transitions and re-queries location for the current terminal.
        // The try block catches anything the model throws synchronously, for example when no
        // terminal is selected yet.
        super.onHiddenChanged(hidden);

        try {
            model.queryLocationResult(selectedTerminal).subscribe(new Observer<LocationResult.Data>() {
                @Override
                public void onSubscribe(Disposable d) {
                    compositeDisposable.add(d);
                }

                @Override
                public void onNext(LocationResult.Data data) {
                    // The reply may arrive after the view is destroyed or the selection changes,
                    // so it is applied only if it still matches the selected terminal.
                    if (selectedTerminal == null) {
                        return;
                    }
                    if (data.terminalid.equals(selectedTerminal.terminalid)) {
                        pagerAdapter.setLocation(data, selectedTerminal.name);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onTerminalSelected(final Terminal terminal) {

        // Reselecting the same terminal only swaps in the newer object, so updated fields take
        // effect without repeating any network queries.
        if (selectedTerminal != null && selectedTerminal.terminalid.equals(terminal.terminalid)) {
            selectedTerminal = terminal;
            return;
        }
//=========获取位置信息
        model.queryLocationResult(terminal).subscribe(new Observer<LocationResult.Data>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(LocationResult.Data data) {
                if (selectedTerminal == null) {
                    return;
                }
                if (data.terminalid.equals(selectedTerminal.terminalid)) {
                    pagerAdapter.setLocation(data, selectedTerminal.name);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        // The adapter reports each card's height in dp. The pager is resized to it because a
        // ViewPager does not wrap its content's height.
        int height = pagerAdapter.getViewHeight(terminal);

        ViewGroup.LayoutParams layoutParams = terminals_pager.getLayoutParams();
        layoutParams.height = DensityUtil.dip2px(getContext(), height);

        terminals_pager.setLayoutParams(layoutParams);

        // Assigned before updatePipiDot and the queries below, which read selectedTerminal.
        selectedTerminal = terminal;
        model.setCurrentTerminal(terminal);

        updatePipiDot();
        // Game data is fetched only for terminals whose pedometer field is nonzero; others keep
        // whatever the adapter already shows.
        if (terminal.pedometer != 0) {
            refreshGameBS(terminal);
        }

        //查询商品推荐图片
        if (terminal.url_download != 0) {
            model.queryProductPicture(terminal)
                    .subscribe(new Observer<QueryProductPictureResult.Result>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            compositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(QueryProductPictureResult.Result result) {
                            pagerAdapter.setProductPictureResult(result, terminal.terminalid);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

        //成长日记
        model.queryGrowupDiaryList(terminal).
                subscribe(new Observer<List<QueryGrowupDiaryListResult.Result>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(List<QueryGrowupDiaryListResult.Result> results) {
                        // Unlike the other results, the diary is tagged with this terminal's id
                        // but paired with whatever terminal is selected when the reply lands.
                        pagerAdapter.setGrowupDiaryListResult(results, terminal.terminalid, selectedTerminal);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        //萌宝库
        model.queryIKnowledge(terminal).
                subscribe(new Observer<QueryKnowledgeResult.Result>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(QueryKnowledgeResult.Result result) {
                        // The result is keyed by terminalid so the adapter can place it on the
                        // matching card.
                        pagerAdapter.setIKnowledgeListResult(result, terminal.terminalid);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Package-private because the EventBus handler also calls it. The result is keyed by
     * terminalid, not checked against the current selection.
     */
    void refreshGameBS(final Terminal terminal) {
        model.queryGameBS(terminal)
                .subscribe(new Observer<QueryGameBSResult.Result>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(QueryGameBSResult.Result result) {
                        pagerAdapter.setGameBSResult(result, terminal.terminalid);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Recomputes the dot from the terminal's stored unread count when the fragment becomes
        // visible again, in case a push callback changed it while stopped.
        if (selectedTerminal != null) {
            updatePipiDot();
        }
    }

    @Override
    public void onNewEiotMessage(String terminalid, int count, int[] notifyType) {
        // A null terminal id clears both dots; an id for another terminal leaves them unchanged.
        if (terminalid == null) {
            pipi_dot.setVisibility(View.GONE);
            pipi_dot2.setVisibility(View.GONE);
        } else if (selectedTerminal != null && terminalid.equals(selectedTerminal.terminalid)) {
            pipi_dot.setVisibility(View.VISIBLE);
            pipi_dot2.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onNewTaobaoMessage(ArrayList<TaobaoMessage> messages) {
        if (selectedTerminal != null) {
            // The first message from the selected terminal lights the dots, and the loop stops
            // there because the remaining messages cannot change the result.
            for (TaobaoMessage message : messages) {
                if (message.getTerminalid().equals(selectedTerminal.terminalid)) {
                    pipi_dot.setVisibility(View.VISIBLE);
                    pipi_dot2.setVisibility(View.VISIBLE);
                    return;
                }

            }
        }
    }

    /**
     * Shared launcher for the card buttons. The selected terminal goes in as the "terminal" extra,
     * so Terminal must be Parcelable or Serializable for putExtra to accept it.
     */
    private void startAct(Class<? extends Activity> clazz) {
        Intent intent = new Intent(getContext(), clazz);
        intent.putExtra("terminal", selectedTerminal);
        startActivity(intent);
    }

    private void showProgress() {
        loading_ll.setVisibility(View.VISIBLE);
        // The returned animator is kept so hideProgress can stop it.
        animator = LoadingDialog.startLoadingAnimation(loading_iv);
    }

    private void hideProgress() {
        // The visibility check makes this a no-op on repeated calls.
        if (loading_ll.getVisibility() == View.VISIBLE) {
            loading_ll.setVisibility(View.INVISIBLE);
            animator.end();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records an analytics event named "dynamic" on every resume, so each return to this
        // screen is counted.
        MobclickAgent.onEvent(getActivity(), "dynamic");

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    private void loadData() {
        // Requests banner data through the socket client on an IO thread, with results delivered
        // on the main thread.
        final QueryBannerListParams2 params = new QueryBannerListParams2(3);
        final NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        networkClient
                .socketRequestV5(QueryBannerListResult2.class, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<QueryBannerListResult2>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(QueryBannerListResult2 queryBannerListResult) {
                        ArrayList<BannerBeans2> list = new ArrayList<>();
                        // A fresh list on each reply, so the handler and click listeners never see
                        // adverts from an earlier response mixed in.
                        listGuanGao = new ArrayList<>();

                        if (queryBannerListResult.result != null && queryBannerListResult.result.size() > 0) {
                            for (QueryBannerListResult2.Data data : queryBannerListResult.result) {
                                BannerBeans2 beans = new BannerBeans2(data.gtype, data.ifopen, data.ordernum);
                                // Groups with gtype "2" or "3" add nothing. Every advert of every
                                // other group is appended in the order received, so listGuanGao is
                                // one flat list across groups.
                                if (data.gtype.equals("2") || data.gtype.equals("3")) {

                                } else {
                                    for (QueryBannerListResult2.GuangGao result2 : data.listguanggao) {
                                        BannerBeans2.GuangGao gg2 = new BannerBeans2.GuangGao(result2.atitle, result2.bannerpicurl, result2.bannerurl,
                                                result2.btitle, result2.ordernum, result2.gtype);
                                        listGuanGao.add(gg2);
                                    }
                                }
                            }
                        }

                        // The handler does the view work. msg.what 0 is the only code it handles.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Created without a Looper, so it binds to the thread constructing the fragment, normally the
     * main thread, where view updates are allowed.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {

                // The first row is filled whenever at least one advert exists. gtype "1" shows a
                // tag in place of the second title line; any other gtype shows btitle.
                if (listGuanGao.size() > 0) {
                    ad_ll.setVisibility(View.VISIBLE);
                    ad_title1.setText(listGuanGao.get(0).getAtitle());
                    if (listGuanGao.get(0).getGtype().equals("1")) {
                        ad_tag.setVisibility(View.VISIBLE);
                        ad_title2.setVisibility(View.GONE);
                    } else {
                        ad_title2.setVisibility(View.VISIBLE);
                        ad_title2.setText(listGuanGao.get(0).getBtitle());
                    }
                    ad_pic.setImageURI(Uri.parse(listGuanGao.get(0).getBannerpicurl()));
                }

                // The second row needs exactly two adverts. With three entries only the first row
                // is filled, and with one the second row keeps its layout visibility.
                if (listGuanGao.size() == 2) {
                    ad_ll2.setVisibility(View.VISIBLE);
                    ad_ll2_space.setVisibility(View.VISIBLE);
                    ad_title12.setText(listGuanGao.get(1).getAtitle());
                    if (listGuanGao.get(1).getGtype().equals("1")) {
                        ad_tag2.setVisibility(View.VISIBLE);
                        ad_title22.setVisibility(View.GONE);
                    } else {
                        ad_title22.setVisibility(View.VISIBLE);
                        ad_title22.setText(listGuanGao.get(1).getBtitle());
                    }
                    ad_pic2.setImageURI(Uri.parse(listGuanGao.get(1).getBannerpicurl()));
                }

            }

        }
    };

}
