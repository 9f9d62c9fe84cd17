/*
 * Shows a home tab with a recommended-reading list and four shortcut buttons. Once the view
 * exists, afterfindvbc binds the views and wires click handlers that open the welfare screen,
 * three browser pages built from the stored user id and key, the full channel list and item detail
 * screens. It then fetches the recommended channel from the HomeModel taken from the host activity
 * in onAttach, and that first fetch drives the loading animation and stores its result in bean.
 * refreshData later refetches the same channel and swaps the list when scrolling stops at the end,
 * and all subscriptions live in compositeDisposable, which onDestroy disposes.
 */
package com.obdevex.kids.ui.home.fragment;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.BaseFragment;
import com.obdevex.kids.dialog.LoadingDialog;
import com.obdevex.kids.network.http.HttpH5Params;
import com.obdevex.kids.ui.browser.BrowserActivity_;
import com.obdevex.kids.ui.jaltalor.bean.NewsItem;
import com.obdevex.kids.ui.jaltalor.bean.NewsListBean;
import com.obdevex.kids.ui.jaltalor.bean.NewsResult;
import com.obdevex.kids.ui.home.HomeModel;
import com.obdevex.kids.ui.welfare.WelfareActivity_;
import com.obdevex.kids.ui.wise.JaltalorAdapter;
import com.obdevex.kids.ui.wise.JaltalorListActivity_;
import com.obdevex.kids.ui.wise.WiseActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.UserDefault;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class ReadFragment extends BaseFragment {

    private RecyclerView jaltalor_recycleview;
    private LinearLayoutManager manager;
    /**
     * Holds the initial load and every refreshData subscription; afterfindvbc replaces it on each
     * call and only onDestroy disposes it.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Container for the recommended list; it is made visible only once the first load returns at
     * least one item.
     */
    private RelativeLayout recommend_layout;
    JaltalorAdapter adapter;
    HomeModel model;
    /**
     * Response of the first load that carried items; the more_tv handler reads its jaltalor uid
     * from here, and refreshData never updates it.
     */
    NewsListBean bean;
    private View loading_ll, loading_iv;
    /**
     * Set by showProgress and ended by hideProgress.
     */
    private Animator animator;
    private boolean sleep_story_supprot;


    /**
     * Drawable and string resource ids this fragment reports through the BaseFragment tab methods.
     */
    @Override
    public int getTabImageId() {
        return R.drawable.tab_ad;
    }

    @Override
    public int getTabTextId() {
        return R.string.care;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity whose getModel returns a HomeModel, or this cast throws.
        // onAttach runs before onViewCreated, so model is ready when afterfindvbc subscribes.
        model = (HomeModel) ((BaseActivity) context).getModel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_read, container, false);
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
        // Null when no view was ever created, since only afterfindvbc assigns it.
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
        // The visibility check makes repeated calls do nothing, so animator is ended at most once
        // per showProgress. INVISIBLE keeps the loader's space in the layout.
        if (loading_ll.getVisibility() == View.VISIBLE) {
            loading_ll.setVisibility(View.INVISIBLE);
            animator.end();
        }
    }

    private void afterfindvbc(View view) {
        jaltalor_recycleview = view.findViewById(R.id.jaltalor_recycleview);
        recommend_layout = view.findViewById(R.id.recommend_layout);
        loading_ll = view.findViewById(R.id.loading_ll);
        loading_iv = view.findViewById(R.id.loading_iv);

        jaltalor_recycleview.setHasFixedSize(true);
        manager = new LinearLayoutManager(getActivity());
        jaltalor_recycleview.setLayoutManager(manager);

        adapter = new JaltalorAdapter(getLayoutInflater());
        jaltalor_recycleview.setAdapter(adapter);

        jaltalor_recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reload the list once scrolling stops at the last item
                if (newState == 0) {
                    // newState 0 is RecyclerView.SCROLL_STATE_IDLE. Example: with 10 items,
                    // resting on position 9 gives 9 >= 9 and triggers a reload, while resting on 8
                    // does not. With no items the last visible position is NO_POSITION (-1) and
                    // the count is 0, so -1 >= -1 also triggers a reload.
                    int lastVisibleItem = manager.findLastVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();

                    if (lastVisibleItem >= totalItemCount - 1) {
                        refreshData();
                    }
                }
            }
        });

        view.findViewById(R.id.more_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full recommended channel with a fixed channel code; the uid comes from
                // bean, which the initial load sets only when it returned items.
                Intent intent = new Intent(getContext(), JaltalorListActivity_.class);
                intent.putExtra("channelName", "推荐");
                intent.putExtra("jaltalorUid", bean.getJaltalor_uid());
                intent.putExtra("channelCode", "90007");
                startActivity(intent);
            }
        });

        view.findViewById(R.id.tv_welfare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), WelfareActivity_.class));
            }
        });

        view.findViewById(R.id.tv_study).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new AppDefault is read on each click, so the URL carries the user id and key
                // current at that moment. The page prefix passes through Host.of, the id and key
                // are appended as query parameters, and the whole URL then goes through
                // getH5SuffixUrl.
                Intent intent = new Intent();
                intent.setClass(getActivity(), BrowserActivity_.class);
                AppDefault appDefault = new AppDefault();
                String userid = appDefault.getUserid();
                String userkey = appDefault.getUserkey();
                String url = HttpH5Params.getH5SuffixUrl(com.obdevex.kids.network.Host.of("https://h5.vendor.example/eqchtml/GrowupHtml/love_study_List.html?userid=") + userid +"&userkey="+userkey);
                intent.putExtra("url", url);
                intent.putExtra("title", getResources().getString(R.string.text_study));
                getActivity().startActivity(intent);
            }
        });

        view.findViewById(R.id.tv_listen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same construction as the study button, with the listening page and title.
                Intent intent = new Intent();
                intent.setClass(getActivity(), BrowserActivity_.class);
                AppDefault appDefault = new AppDefault();
                String userid = appDefault.getUserid();
                String userkey = appDefault.getUserkey();
                String url = HttpH5Params.getH5SuffixUrl(com.obdevex.kids.network.Host.of("https://h5.vendor.example/eqchtml/GrowupHtml/love_study_tt.html?userid=") + userid +"&userkey="+userkey);
                intent.putExtra("url", url);
                intent.putExtra("title", getResources().getString(R.string.text_listen));
                getActivity().startActivity(intent);
            }
        });

        view.findViewById(R.id.tv_wise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Here the username and user id come from a UserDefault built for the stored user
                // id, while the key still comes from AppDefault.
                AppDefault appDefault = new AppDefault();
                UserDefault userDefault = new UserDefault(appDefault.getUserid());
                String url = HttpH5Params.getH5SuffixUrl(com.obdevex.kids.network.Host.of("https://h5.vendor.example/eqchtml/GrowupHtml/game_newv5.html?username=")
                        + userDefault.getLoginUsername() + "&userid=" + userDefault.getUserid()+"&userkey="+appDefault.getUserkey());
                Intent intent = new Intent();
                intent.setClass(getActivity(), BrowserActivity_.class);
                intent.putExtra("url", url);
                intent.putExtra("title", getResources().getString(R.string.text_wise));
                getActivity().startActivity(intent);
            }
        });

        adapter.setListener(new JaltalorAdapter.Listener() {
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

        // The loader is shown before subscribing. accept hides it after the first result, whether
        // or not that result carried items, and a failed request hides it too.
        showProgress();
        // Disposing the old container before replacing it cancels a load still pending from an
        // earlier view of this fragment, so its callbacks cannot touch the views bound here.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        compositeDisposable = new CompositeDisposable();

        Disposable disposable = model.getRecommendChannel()
                .subscribe(new Consumer<NewsListBean>() {
                    @Override
                    public void accept(NewsListBean newsListBean) throws Exception {

                        // Only a non-null result with a non-empty list replaces the adapter data,
                        // shows recommend_layout and stores bean; a missing or empty list leaves
                        // all three as they were.
                        NewsResult result = newsListBean.getResult();
                        if (result != null) {
                            List<NewsItem> itemList = result.getNewsList();
                            if (itemList != null && itemList.size() > 0) {
                                bean = newsListBean;
                                recommend_layout.setVisibility(View.VISIBLE);
                                adapter.setData(itemList);
                            }
                        }
                        hideProgress();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                    }
                });
        compositeDisposable.add(disposable);
    }

    private void refreshData() {
        // Refetches the same recommended channel and replaces, not appends, the adapter data. A
        // missing or empty list keeps the current items, errors are ignored, and bean and the
        // loader stay unchanged. The subscription goes into compositeDisposable, which
        // afterfindvbc creates in the same call that registers the scroll listener, before any
        // scroll can arrive.
        model.getRecommendChannel()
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
                                adapter.setData(itemList);
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
