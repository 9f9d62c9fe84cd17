/*
 * Shows one news channel's list, named and selected by the extras passed in, with pull-to-refresh
 * replacing the first page and scrolling to the end appending the next. refreshData and loadMore
 * both subscribe to getData, which performs one blocking HTTP request, parses the JSON into a
 * NewsListBean and emits it; every subscription is kept in compositeDisposable so onDestroy can
 * cancel it. The refresh path asks with "0" and "0" and replaces the adapter data, while load-more
 * sends the adapter's getT value with "1" and appends. Tapping a row opens WiseActivity_ with the
 * item's detail and share URLs.
 */
package com.obdevex.kids.ui.wise;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.ui.jaltalor.bean.NewsItem;
import com.obdevex.kids.ui.jaltalor.bean.NewsListBean;
import com.obdevex.kids.ui.jaltalor.bean.NewsResult;
import com.obdevex.kids.ui.jaltalor.view.LoadMoreRecyclerView;
import com.obdevex.kids.ui.jaltalor.view.OnPullUpRefreshListener;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.view.Title;
import com.jaltalor.sdk.openapi.JaltalorApi;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_jaltalor_list)
public class JaltalorListActivity extends ThemedActivity {

    /**
     * Holds every request subscription so onDestroy can dispose them; getData checks disposal
     * before emitting, so a finished screen receives no result.
     */
    CompositeDisposable compositeDisposable;
    @ViewById(R.id.title)
    Title title;
    @ViewById(R.id.recycler_view)
    LoadMoreRecyclerView recycler_view;
    @ViewById(R.id.swipe_refresh_ly)
    SwipeRefreshLayout swipe_refresh_ly;
    /**
     * Titles both this screen and the detail screen opened from a row.
     */
    @Extra("channelName")
    String channelName;
    @Extra("channelCode")
    String channelCode;
    @Extra("jaltalorUid")
    String jaltalorUid;
    JaltalorAdapter adapter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onDestroy runs before afterViews has created it.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    @AfterViews
    void afterViews() {
        // Records an analytics event each time the view setup runs.
        MobclickAgent.onEvent(this, "jaltalorListNews");
        title.setTitle(channelName);
        title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        adapter = new JaltalorAdapter(getLayoutInflater());
        recycler_view.setAdapter(adapter);

        recycler_view.setOnPullUpRefreshListener(new OnPullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {
                loadMore();
            }
        });

        swipe_refresh_ly.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        adapter.setListener(new JaltalorAdapter.Listener() {
            @Override
            public void onClick(NewsItem data) {
                Intent intent = new Intent(JaltalorListActivity.this, WiseActivity_.class);
                intent.putExtra("url", data.getDetailUrl());
                intent.putExtra("shareUrl",data.getShareUrl());
                intent.putExtra("shareTitle",data.getTitle());
                intent.putExtra("title", channelName);
                startActivity(intent);
            }
        });

        // Must be created before refreshData, whose onSubscribe adds to it.
        compositeDisposable = new CompositeDisposable();
        refreshData();
    }

    private void loadMore() {
        // The last held item's getT value is the paging key; with nothing loaded it is "0".
        getData(jaltalorUid, channelCode, adapter.getT(), "1").subscribe(new Observer<NewsListBean>() {
            // Set on the first emission so onComplete can tell a response from a request that
            // produced nothing.
            private boolean received;

            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(NewsListBean data) {
                received = true;
                NewsResult result = data.getResult();
                if (result != null) {
                    List<NewsItem> list = result.getNewsList();
                    // A non-empty page is appended and returns early; an empty or missing page
                    // falls through and ends load-more via nothingToRefresh.
                    if (list != null && list.size() > 0) {
                        adapter.addAll(list);
                        return;
                    }
                }
                recycler_view.nothingToRefresh();
            }

            @Override
            public void onError(Throwable e) {
                recycler_view.nothingToRefresh();
            }

            @Override
            public void onComplete() {
                // Failed requests end here with no item.
                if (!received) {
                    recycler_view.nothingToRefresh();
                }
            }
        });
    }

    private void refreshData() {
        // Always asks for the first page; whatever it returns replaces, not extends, the adapter
        // data.
        getData(jaltalorUid, channelCode, "0", "0").subscribe(new Observer<NewsListBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
                // Shows the spinner for the initial load started from afterViews as well as for a
                // user pull.
                swipe_refresh_ly.setRefreshing(true);
            }

            @Override
            public void onNext(NewsListBean data) {
                NewsResult result = data.getResult();
                if (result != null) {
                    List<NewsItem> list = result.getNewsList();
                    // An empty or missing page leaves the rows already shown in place.
                    if (list != null && list.size() > 0) {
                        adapter.setData(list);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // The spinner is cleared on both terminal events, so it stops whether or not data
                // arrived.
                swipe_refresh_ly.setRefreshing(false);
            }

            @Override
            public void onComplete() {
                swipe_refresh_ly.setRefreshing(false);
            }
        });
    }

    /**
     * Emits at most one NewsListBean and then completes. Failures inside the try, such as a
     * non-2xx status, an I/O error or unparseable JSON, end the stream with onComplete and no
     * item; only an exception thrown before the try, while getting the client or building the URL,
     * reaches observers as onError.
     */
    private Observable<NewsListBean> getData(final String uid, final String channelCode, final String tid, final String op) {
        return Observable.create(new ObservableOnSubscribe<NewsListBean>() {
            @Override
            public void subscribe(ObservableEmitter<NewsListBean> e) throws Exception {
                OkHttpClient okHttpClient = MyApplication.getInstance().getNetworkClient().okHttpClient();
                String page_url = JaltalorApi.getNewsListUrl(getApplicationContext(), uid, tid, op, channelCode);
                Request request = new Request.Builder().url(page_url).build();
                Call call = okHttpClient.newCall(request);
                try {
                    // execute blocks the subscribing thread until the response arrives.
                    Response response = call.execute();
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        NewsListBean data = new Gson().fromJson(json, NewsListBean.class);
                        // A disposed subscriber receives nothing.
                        if (!e.isDisposed()) {
                            e.onNext(data);
                            e.onComplete();
                            return;
                        }
                    }
                    // Reached only for an unsuccessful response or a disposed subscriber; it
                    // releases the response.
                    response.close();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                // Completion without an item, which loadMore detects through its received flag.
                if (!e.isDisposed()) {
                    e.onComplete();
                }

            }
        })
                .compose(new ThreadTransformer<NewsListBean>());
    }
}
