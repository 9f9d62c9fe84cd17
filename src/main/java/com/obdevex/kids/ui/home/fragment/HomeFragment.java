/*
 * Shows the home tab, where every terminal is listed in one MultiTerminalView2 taken from the
 * layout. That view is kept updated from two HomeModel streams, the terminal list and location
 * changes. onAttach pulls the model and view delegate from the host BaseActivity. onViewCreated
 * wires the buttons, opens the preferences, shows the loading indicator and subscribes to both
 * streams, and onDestroyView disposes both subscriptions and drops the view references. onStart
 * and push-message callbacks reach the terminal view only while it is non-null and attached to a
 * parent, and group messages are also posted on the default EventBus.
 */
package com.obdevex.kids.ui.home.fragment;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.BaseFragment;
import com.obdevex.kids.dialog.LoadingDialog;
import com.obdevex.kids.entities.GroupIconAvailable;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.PushManager;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.ui.home.HomeModel;
import com.obdevex.kids.ui.home.HomeViewDelegate;
import com.obdevex.kids.ui.scan.ScanActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.Logger;
import com.obdevex.kids.utils.PermissionsUtil;
import com.obdevex.kids.view.MultiTerminalView2;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 首页 fragment
 */

public class HomeFragment extends BaseFragment implements PushManager.SingleMessageListener, PushManager.GroupMessageListener {
    /**
     * 主视图控制器
     */
    private HomeViewDelegate viewDelegate;

    /**
     * Looked up from the layout in onViewCreated and nulled in onDestroyView. Every use is guarded
     * against null for that reason.
     */
    private MultiTerminalView2 multiTerminalView;
    private View place_holder;
    private HomeModel model;
    private View loading_iv;
    private View loading_ll;
    private Animator animator;
    /**
     * disposable carries the terminal list subscription and disposable2 the location subscription.
     * Both are created in onViewCreated.
     */
    private Disposable disposable, disposable2;
    /**
     * Key in the "welfare_data" preferences that showWelfare writes.
     */
    public static final String KEY_SHOW_DOT = "show_dot";
    public SharedPreferences preferences;
    private AppDefault appDefault;

    @Override
    public int getTabImageId() {
        return R.drawable.tab_chat;
    }

    @Override
    public int getTabTextId() {
        return R.string.first_page;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appDefault = new AppDefault();
        viewDelegate = (HomeViewDelegate) ((BaseActivity) context).getViewDelegate();
        model = (HomeModel) ((BaseActivity) context).getModel();

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates here. Every lookup and subscription waits for onViewCreated.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
        if (disposable2 != null && !disposable2.isDisposed())
            disposable2.dispose();
        // Clearing these makes the null checks in onStart and the message callbacks skip work
        // while no view exists.
        loading_iv = null;
        loading_ll = null;
        place_holder = null;
        multiTerminalView = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.add_watch_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PermissionsUtil.checkCameraPermission(getActivity(), true)) {
                    startActivity(new Intent(getActivity(), ScanActivity_.class));
                }
            }
        });
        // showWelfare depends on this field. If it is called before this line runs, its write
        // fails inside its own try block and is only logged.
        preferences = getContext().getSharedPreferences("welfare_data", Context.MODE_PRIVATE);

        view.findViewById(R.id.jump_to_add_watch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewDelegate.showAddWatchDialog(view);
            }
        });


        loading_iv = view.findViewById(R.id.loading_iv);
        loading_ll = view.findViewById(R.id.loading_ll);
        place_holder = view.findViewById(R.id.place_holder);
        multiTerminalView = (MultiTerminalView2) view.findViewById(R.id.multiTer);

        // Shown before subscribing, and hidden by the first list that arrives.
        showProgress();
        disposable = model.getTerminals().subscribe(new Consumer<List<Terminal>>() {
            @Override
            public void accept(List<Terminal> terminals) throws Exception {
                hideProgress();
                if (terminals.size() == 0) {
                    place_holder.setVisibility(View.VISIBLE);
                    // GONE removes the terminal view from layout so the placeholder can take the
                    // space.
                    multiTerminalView.setVisibility(View.GONE);
                    return;
                }
                place_holder.setVisibility(View.INVISIBLE);
                multiTerminalView.setVisibility(View.VISIBLE);
                // Each non-empty emission hands the whole list to the view.
                multiTerminalView.setTerminal(terminals);
            }
        });

        disposable2 = model.onLocationChange().subscribe(new Consumer<LocationResult.Data>() {
            @Override
            public void accept(LocationResult.Data data) throws Exception {
                Logger.i("id: " + data.terminalid + ", address: " + data.address);
                // Location data is passed to the view only if it still exists; matching it to a
                // terminal happens inside the view.
                if (multiTerminalView != null) {
                    multiTerminalView.setLocationResultData(data);
                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // The getParent check limits the call to a terminal view that is still attached.
        if (multiTerminalView != null && multiTerminalView.getParent() != null) {
            multiTerminalView.onActivityStart();
        }
    }

    private void showProgress() {
        loading_ll.setVisibility(View.VISIBLE);
        animator = LoadingDialog.startLoadingAnimation(loading_iv);
    }

    /**
     * Only the first call does anything. Later calls see the indicator already invisible.
     */
    private void hideProgress() {
        if (loading_ll.getVisibility() == View.VISIBLE) {
            loading_ll.setVisibility(View.INVISIBLE);
            animator.end();
        }
    }

    public void showWelfare(boolean hasNew) {
        // Only a false argument writes "0". True leaves any stored value as it is.
        if (!hasNew) {
            try {
                preferences.edit().putString(KEY_SHOW_DOT, "0").apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewSingleMessage(String terminalid, int count) {
        if (multiTerminalView != null && multiTerminalView.getParent() != null) {
            multiTerminalView.onNewSingleMessage(terminalid, count);
        }
    }

    @Override
    public void onNewGroupMessage(String terminalid, int count) {
        if (multiTerminalView != null && multiTerminalView.getParent() != null) {
            multiTerminalView.onNewGroupMessage(terminalid, count);
        }
        // The event is tagged "groupMessageUpdate" with the terminal id. It is posted even when
        // the terminal view is missing or detached.
        GroupIconAvailable event = new GroupIconAvailable("groupMessageUpdate");
        event.terminalId = terminalid;
        EventBus.getDefault().post(event);
    }
}
