/*
 * Home tab with one pager page per bound terminal, showing map, location, step count and weather
 * data fed by HomeModel streams. onAttach takes the model and view delegate from the host
 * activity. onCreateView builds the MapManager, pager, adapter and listeners, then calls initData,
 * which subscribes to the model. Every subscription goes into compositeDisposable, which is
 * disposed in onDestroyView. Page swipes and terminal-list updates both go through
 * onTerminalSelected, and the two share lastIndex and currentTerminal. The map's lifecycle follows
 * the tab's display, hide, save, low-memory and destroy callbacks.
 */
package com.obdevex.kids.ui.home.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.BaseFragment;
import com.obdevex.kids.dialog.LoadingDialog;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.entities.Weather;
import com.obdevex.kids.logic.MapManager;
import com.obdevex.kids.logic.call.CallManager;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;
import com.obdevex.kids.ui.growup.GrowUpActivity_;
import com.obdevex.kids.ui.home.HomeModel;
import com.obdevex.kids.ui.home.HomeViewDelegate;
import com.obdevex.kids.ui.home.TerminalPagerAdapter;
import com.obdevex.kids.ui.iknowledge.ChildQuestionActivity_;
import com.obdevex.kids.ui.map.MapActivity_;
import com.obdevex.kids.ui.oscardactivity.OscardActivity_;
import com.obdevex.kids.ui.pedometer.PedometerActivity_;
import com.obdevex.kids.ui.personalinfo.PersonalInfoActivity_;
import com.obdevex.kids.ui.phonebook.PhoneBookActivity_;
import com.obdevex.kids.ui.scan.ScanActivity_;
import com.obdevex.kids.ui.tool.ToolActivity_;
import com.obdevex.kids.ui.weather.WeatherActivity_;
import com.obdevex.kids.utils.PermissionsUtil;
import com.obdevex.kids.view.TerminalIndicator;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class WatchFragment extends BaseFragment {

    private ViewPager terminals_pager;
    private LinearLayout to_scan_activity;
    private TerminalPagerAdapter adapter;
    /**
     * Zero-based index of the last selected page. It is kept across terminal-list refreshes so the
     * same position stays selected.
     */
    private int lastIndex;
    private CompositeDisposable compositeDisposable;
    private View place_holder;
    private View content_view;
    private HomeModel model;
    private HomeViewDelegate viewDelegate;
    /**
     * Stays null until the first terminal is selected. Location and weather updates, as well as
     * launched activities, are tied to it.
     */
    private Terminal currentTerminal;
    private MapManager mapManager;
    private TerminalIndicator indicator;
    private View loading_iv;
    private Animator animator;
    private View loading_ll;
    @Override
    public int getTabImageId() {
        return R.drawable.tab_watch;
    }

    @Override
    public int getTabTextId() {
        return R.string.child;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both the view delegate and the model come from the host activity, which must be a
        // BaseActivity.
        viewDelegate = (HomeViewDelegate) ((BaseActivity) context).getViewDelegate();
        model = (HomeModel) ((BaseActivity) context).getModel();
    }

    @Override
    public void onDisplay() {
        // mapManager is null until onCreateView has run, so a display event before then does
        // nothing.
        if (mapManager != null) {
            mapManager.onResume();
        }
    }

    private void initData() {
        // initData runs at the end of onCreateView, after the adapter, pager, indicator and
        // compositeDisposable exist, because the callbacks below use all of them.
        Disposable disposable = model.getTerminals()
                .subscribe(new Consumer<List<Terminal>>() {
                    @Override
                    public void accept(@NonNull List<Terminal> terminals) throws Exception {
                        // hideProgress acts only while the loading layout is visible, so calling
                        // it on every list emission is harmless.
                        hideProgress();
                        int size = terminals.size();
                        // An empty list shows the placeholder and keeps lastIndex and
                        // currentTerminal as they were.
                        if (size == 0) {
                            place_holder.setVisibility(View.VISIBLE);
                            content_view.setVisibility(View.INVISIBLE);
                            return;
                        }
                        place_holder.setVisibility(View.INVISIBLE);
                        content_view.setVisibility(View.VISIBLE);

                        adapter.setTerminals(terminals);
                        // The index is clamped when the list shrinks. For example, lastIndex 3
                        // with a list of 2 becomes 1, and the indicator gets setData(2, 2).
                        if (lastIndex >= size) {
                            lastIndex = size - 1;
                        }
                        indicator.setData(lastIndex + 1, size);
                        terminals_pager.setCurrentItem(lastIndex, false);
                        // The selection is set directly, so currentTerminal is updated even when
                        // setCurrentItem leaves the pager on the same position and fires no
                        // page-change event.
                        onTerminalSelected(terminals.get(lastIndex));
                    }
                });
        compositeDisposable.add(disposable);
        disposable = model.onLocationChange()
                .subscribe(new Consumer<LocationResult.Data>() {
                    @Override
                    public void accept(@NonNull LocationResult.Data data) throws Exception {
                        // Updates for any other terminal, or those that arrive before a terminal
                        // is selected, are dropped.
                        if (currentTerminal == null || !data.terminalid.equals(currentTerminal.terminalid)) return;
                        adapter.setLocation(data);
                    }
                });
        compositeDisposable.add(disposable);
        disposable = model.onStepCountChange()
                .subscribe(new Consumer<QueryStepDayListResult.Data>() {
                    @Override
                    public void accept(@NonNull QueryStepDayListResult.Data data) throws Exception {
                        // Step counts are passed to the adapter without checking which terminal
                        // they belong to.
                        adapter.setStepCount(data);
                    }
                });
        compositeDisposable.add(disposable);

        disposable = model.onWeatherChange().subscribe(new Consumer<Weather>() {
            @Override
            public void accept(@NonNull Weather weather) throws Exception {
                // Weather is filtered the same way as location: only data for the current terminal
                // reaches the adapter.
                if (currentTerminal == null || !weather.terminalid.equals(currentTerminal.terminalid)) return;
                adapter.setWeather(weather);
            }
        });
        compositeDisposable.add(disposable);
    }

    @Override
    public void onHide() {
        super.onHide();
        if (mapManager != null) {
            // Pauses the map while the tab is hidden. onDisplay resumes it.
            mapManager.onPause();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_watch, container, false);
        loading_iv=rootView.findViewById(R.id.loading_iv);
        loading_ll=rootView.findViewById(R.id.loading_ll);
        place_holder = rootView.findViewById(R.id.place_holder);
        content_view = rootView.findViewById(R.id.content_view);
        to_scan_activity = (LinearLayout) rootView.findViewById(R.id.to_scan_activity);
        mapManager = new MapManager();
        // The MapManager is created and restored from saved state before the adapter that receives
        // it.
        mapManager.onCreate(savedInstanceState);
        terminals_pager = (ViewPager) rootView.findViewById(R.id.terminals_pager);
        // Keeps up to two pages on each side of the current one alive, so their map views are not
        // rebuilt on every swipe.
        terminals_pager.setOffscreenPageLimit(2);
        adapter = new TerminalPagerAdapter(inflater, mapManager);
        terminals_pager.setAdapter(adapter);
        indicator = (TerminalIndicator) rootView.findViewById(R.id.indicator);

        compositeDisposable = new CompositeDisposable();

        terminals_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Recording the position here lets the next terminal-list emission restore this
                // page.
                lastIndex = position;
                // The indicator is one-based, so page 0 shows as 1.
                indicator.setData(position + 1);
                Terminal terminal = adapter.getCurrentTerminal(position);
                onTerminalSelected(terminal);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is the idle scroll state. The adapter's sufei view is shown only while
                // the pager is at rest and hidden during dragging and settling.
                if (state == 0) {
                    adapter.showSufei();
                } else {
                    adapter.hideSufei();
                }
            }
        });

        adapter.setListener(new TerminalPagerAdapter.Listener() {
            @Override
            public void onClickActionButton0() {
                Intent intent = new Intent(getContext(), PersonalInfoActivity_.class);
                intent.putExtra("terminal", currentTerminal);
                // Unlike startAct, this launch also carries a "home" flag set to true.
                intent.putExtra("home", true);
                startActivity(intent);
            }

            @Override
            public void onClickActionButton1() {
                // Passes the current terminal, which may still be null if no terminal has loaded
                // yet.
                CallManager.checkVideoPayState(currentTerminal);
            }

            @Override
            public void onClickActionButton2() {
                startAct(PhoneBookActivity_.class);
            }

            @Override
            public void onClickActionButton3() {
                startAct(ToolActivity_.class);
            }

            @Override
            public void onClickActionButton4() {
                startAct(MapActivity_.class);
            }

            @Override
            public void onClickActionButton5() {
                startAct(PedometerActivity_.class);
            }

            @Override
            public void onClickActionButton6() {
                startAct(WeatherActivity_.class);
            }

            @Override
            public void onClickActionButton7() {
                startAct(GrowUpActivity_.class);
            }

            @Override
            public void onClickActionButton8() {
                startAct(OscardActivity_.class);
            }

            @Override
            public void onClickActionButton9() {
                startAct(ChildQuestionActivity_.class);
            }

            @Override
            public void onClickActionButton10() {

            }

            @Override
            public void onClickActionButton11() {

            }
        });
        to_scan_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner opens only when checkCameraPermission returns true for this
                // activity.
                if (PermissionsUtil.checkCameraPermission(getActivity(), true)) {
                    Intent intent = new Intent(getActivity(), ScanActivity_.class);
                    startActivity(intent);
                }
            }
        });
        initData();
        return rootView;
    }

    private void onTerminalSelected(Terminal terminal) {
        // When the id matches, only the reference is swapped for the newer object and the model is
        // not notified. The model hears about a selection only when the terminal id differs from
        // the current one, or when nothing was selected before.
        if (currentTerminal != null && currentTerminal.terminalid.equals(terminal.terminalid)) {
            currentTerminal = terminal;
            return;
        }
        currentTerminal = terminal;
        model.setCurrentTerminal(terminal);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map is destroyed first. Disposing the subscriptions afterwards stops model emissions
        // from reaching views that no longer exist.
        mapManager.onDestroy();
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map's state is saved alongside the fragment's so that mapManager.onCreate can
        // restore it when the view is rebuilt.
        mapManager.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapManager.onLowMemory();
    }

    /**
     * Every activity launched this way receives the current terminal under the "terminal" extra.
     * That extra is null before any selection.
     */
    private void startAct(Class<? extends Activity> clazz) {
        Intent intent = new Intent(getContext(), clazz);
        intent.putExtra("terminal", currentTerminal);
        startActivity(intent);
    }
    private void showProgress() {
        loading_ll.setVisibility(View.VISIBLE);
        // Keeps the returned animator so hideProgress can end it.
        animator = LoadingDialog.startLoadingAnimation(loading_iv);
    }
    private void hideProgress() {
        // The visibility check means the animation is ended only once per show, even if this is
        // called repeatedly.
        if (loading_ll.getVisibility() == View.VISIBLE) {
            loading_ll.setVisibility(View.INVISIBLE);
            if (animator != null) {
                animator.end();
            }
        }
    }
}
