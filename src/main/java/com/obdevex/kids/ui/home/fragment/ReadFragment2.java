/*
 * Shows a recommended-reading tab as a header above a paged list, with pull-down refresh and
 * pull-up paging. afterfindvbc binds the list, inflates the header and hands it to the adapter,
 * and wires the header buttons through initHeadViewItemClick. It then makes a first fetch through
 * the HomeModel taken in onAttach that fills the list and stores bean. Swiping down runs
 * refreshData, which refetches that channel and replaces the list; pulling up runs loadMore, which
 * requests the next page with getData using bean's uid and the adapter's tid, and appends it. All
 * subscriptions share compositeDisposable, which onDestroy disposes, and the header buttons also
 * log an analytics event.
 */
package com.obdevex.kids.ui.home.fragment;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.BaseFragment;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dialog.LoadingDialog;
import com.obdevex.kids.network.http.HttpH5Params;
import com.obdevex.kids.ui.browser.BrowserActivity_;
import com.obdevex.kids.ui.jaltalor.bean.NewsItem;
import com.obdevex.kids.ui.jaltalor.bean.NewsListBean;
import com.obdevex.kids.ui.jaltalor.bean.NewsResult;
import com.obdevex.kids.ui.jaltalor.view.LoadMoreRecyclerView2;
import com.obdevex.kids.ui.jaltalor.view.OnPullUpRefreshListener;
import com.obdevex.kids.ui.home.HomeModel;
import com.obdevex.kids.ui.welfare.WelfareActivity_;
import com.obdevex.kids.ui.wise.JaltalorAdapter2;
import com.obdevex.kids.ui.wise.JaltalorListActivity_;
import com.obdevex.kids.ui.wise.WiseActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.utils.UserDefault;
import com.jaltalor.sdk.openapi.JaltalorApi;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ReadFragment2 extends BaseFragment {

    /**
     * List view that reports pull-up through OnPullUpRefreshListener and is told through
     * nothingToRefresh when a page brings nothing.
     */
    private LoadMoreRecyclerView2 jaltalor_recycleview;
    /**
     * Found in the header view, not the fragment layout, so it stays null when the adapter has no
     * header.
     */
    private RelativeLayout recommend_layout;
    private LinearLayoutManager manager;
    private CompositeDisposable compositeDisposable;
    JaltalorAdapter2 adapter;
    HomeModel model;
    /**
     * Set only by the first load when it returned items; loadMore and more_tv both read its uid,
     * and loadMore will not page while it is null.
     */
    NewsListBean bean;
    private View loading_ll, loading_iv;
    private Animator animator;
    private boolean sleep_story_supprot;
    /**
     * Pull-down refresh container; refreshData turns its spinner on and off.
     */
    private SwipeRefreshLayout swipe_refresh_ly;

    @Override
    public int getTabImageId() {
        // Drawable and string resource ids this fragment reports through the BaseFragment tab
        // methods.
        return R.drawable.tab_ad;
    }

    @Override
    public int getTabTextId() {
        return R.string.care;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity whose getModel returns a HomeModel, or this cast throws;
        // onAttach runs before the view is built.
        model = (HomeModel) ((BaseActivity) context).getModel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_read2, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        afterfindvbc(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    private void showProgress() {
        // Each call starts a new animation and overwrites animator, so hideProgress ends only the
        // latest one.
        loading_ll.setVisibility(View.VISIBLE);
        animator = LoadingDialog.startLoadingAnimation(loading_iv);
    }

    private void hideProgress() {
        // Repeated calls do nothing once the loader is hidden, so animator is ended only once.
        if (loading_ll.getVisibility() == View.VISIBLE) {
            loading_ll.setVisibility(View.INVISIBLE);
            animator.end();
        }
    }

    private void afterfindvbc(View view) {
        jaltalor_recycleview = view.findViewById(R.id.jaltalor_recycleview);
        loading_ll = view.findViewById(R.id.loading_ll);
        loading_iv = view.findViewById(R.id.loading_iv);

        jaltalor_recycleview.setHasFixedSize(true);
        manager = new LinearLayoutManager(getActivity());
        jaltalor_recycleview.setLayoutManager(manager);
        adapter = new JaltalorAdapter2(getLayoutInflater());
        jaltalor_recycleview.setAdapter(adapter);
        // The header must be set before the getHeadView check below, otherwise its buttons would
        // get no listeners.
        setHeaderView(jaltalor_recycleview);

        swipe_refresh_ly = view.findViewById(R.id.swipe_refresh_ly);
        // A pull-down gesture reloads the first page.
        swipe_refresh_ly.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // Reaching the end of the list asks for the next page.
        jaltalor_recycleview.setOnPullUpRefreshListener(new OnPullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {
                loadMore();
            }
        });

        if (adapter.getHeadView() != null)
            initHeadViewItemClick(adapter.getHeadView());

        adapter.setListener(new JaltalorAdapter2.Listener() {
            @Override
            public void onClick(NewsItem item) {
                // Each tapped item opens its detail URL, with its share URL and title passed for
                // sharing and a fixed screen title.
                Intent intent = new Intent(getActivity(), WiseActivity_.class);
                intent.putExtra("url", item.getDetailUrl());
                intent.putExtra("shareUrl", item.getShareUrl());
                intent.putExtra("shareTitle", item.getTitle());
                intent.putExtra("title","推荐阅读");
                startActivity(intent);
            }
        });

        // Shows the loader, cancels any load left from a previous view and fetches the first page.
        // Only a non-empty list stores bean, reveals recommend_layout and fills the adapter; the
        // loader is hidden once the result arrives.
        showProgress();
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        compositeDisposable = new CompositeDisposable();
        Disposable disposable = model.getRecommendChannel()
                .subscribe(new Consumer<NewsListBean>() {
                    @Override
                    public void accept(NewsListBean newsListBean) throws Exception {
                        NewsResult result = newsListBean.getResult();
                        if (result != null) {
                            List<NewsItem> itemList = result.getNewsList();
                            if (itemList != null && itemList.size() > 0) {
                                bean = newsListBean;
                                // recommend_layout is null when the adapter had no header, because
                                // initHeadViewItemClick never ran.
                                if (null != recommend_layout) {
                                    recommend_layout.setVisibility(View.VISIBLE);
                                }
                                adapter.setData(itemList);
                            }
                        }
                        hideProgress();
                    }
                });
        compositeDisposable.add(disposable);
    }


    /**
     * Binds the header's recommend container and buttons; it also saves recommend_layout, which
     * the first load later reveals.
     */
    private void initHeadViewItemClick(View headView) {
        recommend_layout = headView.findViewById(R.id.recommend_layout);
        headView.findViewById(R.id.more_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full recommended channel with the same fixed channel code loadMore
                // uses; the uid comes from bean.
                Intent intent = new Intent(getContext(), JaltalorListActivity_.class);
                intent.putExtra("channelName", "推荐");
                intent.putExtra("jaltalorUid", bean.getJaltalor_uid());
                intent.putExtra("channelCode", "90007");
                startActivity(intent);
            }
        });

        headView.findViewById(R.id.tv_welfare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), WelfareActivity_.class));
            }
        });

        headView.findViewById(R.id.tv_study).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the page URL from the user id and key stored at click time, marks
                // autoTitle false for the browser screen, and records a study analytics event
                // after starting it.
                Intent intent = new Intent();
                intent.setClass(getActivity(), BrowserActivity_.class);
                AppDefault appDefault = new AppDefault();
                String userid = appDefault.getUserid();
                String userkey = appDefault.getUserkey();
                String url = HttpH5Params.getH5SuffixUrl(com.obdevex.kids.network.Host.of("https://h5.vendor.example/eqchtml/GrowupHtml/love_study_List.html?userid=") + userid +"&userkey="+userkey);
                intent.putExtra("url", url);
                intent.putExtra("title", getResources().getString(R.string.text_study));
                intent.putExtra("autoTitle",false);
                getActivity().startActivity(intent);
                MobclickAgent.onEvent(getActivity(),"study");
            }
        });

        headView.findViewById(R.id.tv_listen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the study button, with the listening page, title and event name.
                Intent intent = new Intent();
                intent.setClass(getActivity(), BrowserActivity_.class);
                AppDefault appDefault = new AppDefault();
                String userid = appDefault.getUserid();
                String userkey = appDefault.getUserkey();
                String url = HttpH5Params.getH5SuffixUrl(com.obdevex.kids.network.Host.of("https://h5.vendor.example/eqchtml/GrowupHtml/love_study_tt.html?userid=") + userid +"&userkey="+userkey);
                intent.putExtra("url", url);
                intent.putExtra("title", getResources().getString(R.string.text_listen));
                intent.putExtra("autoTitle",false);
                getActivity().startActivity(intent);
                MobclickAgent.onEvent(getActivity(),"tingting");
            }
        });

        headView.findViewById(R.id.tv_wise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Username and user id come from a UserDefault for the stored user id and the key
                // from AppDefault; the event is logged after the screen starts.
                AppDefault appDefault = new AppDefault();
                UserDefault userDefault = new UserDefault(appDefault.getUserid());
                String url = HttpH5Params.getH5SuffixUrl(com.obdevex.kids.network.Host.of("https://h5.vendor.example/eqchtml/GrowupHtml/game_newv5.html?username=")
                        + userDefault.getLoginUsername() + "&userid=" + userDefault.getUserid()+"&userkey="+appDefault.getUserkey());
                Intent intent = new Intent();
                intent.setClass(getActivity(), BrowserActivity_.class);
                intent.putExtra("url", url);
                intent.putExtra("title", getResources().getString(R.string.text_wise));
                intent.putExtra("autoTitle",false);
                getActivity().startActivity(intent);
                MobclickAgent.onEvent(getActivity(),"yizhi");
            }
        });
    }


    private void refreshData() {
        // Refetches the recommended channel and replaces the list. onSubscribe turns the spinner
        // on, and onComplete and onError turn it off. A missing or empty list keeps the current
        // items, and bean is left untouched.
        model.getRecommendChannel()
                .subscribe(new Observer<NewsListBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                        swipe_refresh_ly.setRefreshing(true);
                    }

                    @Override
                    public void onNext(NewsListBean newsListBean) {
                        NewsResult result = newsListBean.getResult();
                        if (result != null) {
                            List<NewsItem> itemList = result.getNewsList();
                            if (itemList != null && itemList.size() > 0) {
                                adapter.setData(itemList);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipe_refresh_ly.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        // onComplete follows onNext, so the spinner stops after the new items are
                        // set.
                        swipe_refresh_ly.setRefreshing(false);
                    }
                });
    }


    private void loadMore() {
        // Needs bean, which is set only after the first load returned items. adapter.getT() and
        // "1" are passed through as JaltalorApi's tid and op arguments. The channel code matches the
        // one more_tv sends.
        if (bean == null) {
            jaltalor_recycleview.nothingToRefresh();
            return;
        }
        // The subscription joins compositeDisposable so onDestroy cancels a page still loading.
        getData(bean.getJaltalor_uid(), "90007", adapter.getT(), "1")
                .subscribe(new Observer<NewsListBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(NewsListBean newsListBean) {
                        NewsResult result = newsListBean.getResult();
                        if (result != null) {
                            List<NewsItem> itemList = result.getNewsList();
                            if (itemList != null && itemList.size() > 0) {
                                // Appends instead of replacing, and the return skips
                                // nothingToRefresh, which a missing or empty page reaches.
                                adapter.addAll(itemList);
                                return;
                            }
                        }

                        jaltalor_recycleview.nothingToRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request is reported to the list the same way as an empty page.
                        jaltalor_recycleview.nothingToRefresh();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void setHeaderView(RecyclerView view) {
        // Inflated with the list as parent but not attached, so layout params come from the
        // RecyclerView while the adapter decides where the header goes.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_read_head, view, false);
        adapter.setHeaderView(header);
    }


    // Fetches one page of the news list; ends with onError if the request fails
    private Observable<NewsListBean> getData(final String uid, final String channelCode, final String tid, final String op) {

        // Wraps one blocking page request in an Observable: each subscription performs its own
        // request and either emits one parsed page then completes, or ends with onError.
        return Observable.create(new ObservableOnSubscribe<NewsListBean>() {
            @Override
            public void subscribe(ObservableEmitter<NewsListBean> e) throws Exception {
                // execute is synchronous, so the request occupies whichever thread runs this
                // subscribe until the response arrives.
                OkHttpClient okHttpClient = MyApplication.getInstance().getNetworkClient().okHttpClient();
                // getActivity must be non-null here, so the fragment has to be attached when the
                // subscription runs.
                String url = JaltalorApi.getNewsListUrl(getActivity().getApplicationContext(), uid, tid, op, channelCode);
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                Call call = okHttpClient.newCall(request);
                try {
                    Response response = call.execute();
                    if (response.isSuccessful()) {
                        // string() reads the whole body and closes it.
                        String content = response.body().string();
                        // A new Gson parses the body straight into NewsListBean; a JSON error
                        // lands in the catch below.
                        NewsListBean newsListBean = new Gson().fromJson(content, NewsListBean.class);
                        // If the subscriber has already disposed, nothing is emitted here and
                        // control falls to the final check, which also skips emitting.
                        if (!e.isDisposed()) {
                            e.onNext(newsListBean);
                            e.onComplete();
                            return;
                        }
                    } else {
                        // Closed here because the body is never read on this path.
                        response.close();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }

                // Reached on a non-success response, a parse failure or an I/O exception. The
                // stream then ends with onError and no item.
                if (!e.isDisposed())
                    e.onError(new Exception("news list request failed"));
            }
        })
                .compose(new ThreadTransformer<NewsListBean>());
    }

}
