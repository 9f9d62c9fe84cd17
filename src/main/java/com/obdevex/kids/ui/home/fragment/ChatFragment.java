/*
 * Shows the user's terminals on the chat tab, choosing a one-, two- or many-terminal view by how
 * many terminals the home model emits. onAttach takes the model and view delegate from the host
 * BaseActivity, and onCreateView needs the model to already be set before it subscribes to
 * model.getTerminals(). That subscription is held in a CompositeDisposable that onDestroyView
 * disposes. Each of the three terminal views is created on first use, reused across emissions and
 * dropped when the view is destroyed. onStart and the push-message callbacks forward to every
 * terminal view created so far, including ones no longer in the content container.
 */
package com.obdevex.kids.ui.home.fragment;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.BaseFragment;
import com.obdevex.kids.dialog.LoadingDialog;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.PushManager;
import com.obdevex.kids.ui.home.HomeModel;
import com.obdevex.kids.ui.home.HomeViewDelegate;
import com.obdevex.kids.ui.scan.ScanActivity_;
import com.obdevex.kids.utils.PermissionsUtil;
import com.obdevex.kids.view.DoubleTerminalView2;
import com.obdevex.kids.view.MultiTerminalView2;
import com.obdevex.kids.view.SingleTerminalView2;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class ChatFragment extends BaseFragment implements PushManager.SingleMessageListener, PushManager.GroupMessageListener {


    /**
     * Lazily built by showSingleTerminal and kept until onDestroyView; the two fields below follow
     * the same rule for two and for three or more terminals.
     */
    private SingleTerminalView2 singleTerminalView;
    private DoubleTerminalView2 doubleTerminalView;
    private HomeViewDelegate viewDelegate;
    private MultiTerminalView2 multiTerminalView;
    private HomeModel model;
    private View loading_iv;
    private View loading_ll;
    /**
     * Animator returned by LoadingDialog.startLoadingAnimation, kept so that hideProgress can end
     * it.
     */
    private Animator animator;
    private CompositeDisposable compositeDisposable;


    @Override
    public int getTabImageId() {
        return R.drawable.tab_chat;
    }

    @Override
    public int getTabTextId() {
        return R.string.chat;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity whose delegate is a HomeViewDelegate and whose model is
        // a HomeModel, or these casts throw ClassCastException.
        viewDelegate = (HomeViewDelegate) ((BaseActivity) context).getViewDelegate();
        model = (HomeModel) ((BaseActivity) context).getModel();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_chat, container, false);
        loading_iv = view.findViewById(R.id.loading_iv);
        loading_ll = view.findViewById(R.id.loading_ll);
        // The loading indicator stays up until the first list arrives, whether that list is empty
        // or not.
        showProgress();
        final View place_holder = view.findViewById(R.id.place_holder);
        final ViewGroup rootView = (ViewGroup) view.findViewById(R.id.content_view);
        compositeDisposable = new CompositeDisposable();
        Disposable disposable = model.getTerminals().subscribe(new Consumer<List<Terminal>>() {
            // Starts at 0 for each new subscriber, and empty lists return before it is compared.
            // The first non-empty list therefore always installs a view.
            private int terminalCount;

            @Override
            public void accept(@NonNull List<Terminal> terminals) throws Exception {
                // Runs on every emission, but hideProgress only acts the first time because it
                // checks the indicator's visibility.
                hideProgress();
                int count = terminals.size();
                // An empty list leaves terminalCount unchanged. For example, 2, then 0, then 2
                // terminals simply shows the double view already in the container again.
                if (count == 0) {
                    place_holder.setVisibility(View.VISIBLE);
                    rootView.setVisibility(View.INVISIBLE);
                    return;
                }
                place_holder.setVisibility(View.INVISIBLE);
                rootView.setVisibility(View.VISIBLE);
                // The show* helpers always push the new data into their view, even when that view
                // stays in the container and is not re-added.
                View targetView;
                if (count == 1) {
                    targetView = showSingleTerminal(terminals.get(0));
                } else if (count == 2) {
                    targetView = showDoubleTerminal(terminals.get(0), terminals.get(1));
                } else {
                    targetView = showMultiTerminal(terminals);
                }
                // Only swap the content view when the number of terminals changes
                if (count != terminalCount) {
                    terminalCount = count;
                    rootView.removeAllViews();
                    rootView.addView(targetView);
                }
            }
        });
        // Added here so that onDestroyView can stop emissions reaching views that are being
        // discarded.
        compositeDisposable.add(disposable);
        view.findViewById(R.id.add_watch_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan screen opens only when the permission check returns true.
                if (PermissionsUtil.checkCameraPermission(getActivity(), true)) {
                    startActivity(new Intent(getActivity(), ScanActivity_.class));
                }
            }
        });
        return view;
    }

    private void showProgress() {
        loading_ll.setVisibility(View.VISIBLE);
        animator = LoadingDialog.startLoadingAnimation(loading_iv);
    }

    /**
     * The visibility guard turns repeated calls into no-ops after the first one.
     */
    private void hideProgress() {
        if (loading_ll.getVisibility() == View.VISIBLE) {
            loading_ll.setVisibility(View.INVISIBLE);
            if (animator != null)
                animator.end();
        }
    }

    /**
     * Returns the same instance each time, so the container can keep it and the count check can
     * skip re-adding it.
     */
    private View showSingleTerminal(Terminal terminal) {
        if (singleTerminalView == null) {
            singleTerminalView = new SingleTerminalView2(getContext());
        }
        singleTerminalView.setTerminal(terminal);
        return singleTerminalView;
    }

    private View showDoubleTerminal(Terminal terminal1, Terminal terminal2) {
        if (doubleTerminalView == null) {
            doubleTerminalView = new DoubleTerminalView2(getContext());
        }
        doubleTerminalView.setTerminal(terminal1, terminal2);
        return doubleTerminalView;
    }

    private View showMultiTerminal(List<Terminal> terminals) {
        if (multiTerminalView == null) {
            multiTerminalView = new MultiTerminalView2(getContext());
        }
        multiTerminalView.setTerminal(terminals);
        return multiTerminalView;
    }

    @Override
    public void onDestroyView() {
        // After disposing, the views are nulled so that a recreated view hierarchy builds fresh
        // terminal views with the current context.
        super.onDestroyView();
        if (compositeDisposable != null)
            compositeDisposable.dispose();
        singleTerminalView = null;
        doubleTerminalView = null;
        multiTerminalView = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only views that were actually created are notified.
        if (singleTerminalView != null)
            singleTerminalView.onActivityStart();
        if (doubleTerminalView != null)
            doubleTerminalView.onActivityStart();
        if (multiTerminalView != null)
            multiTerminalView.onActivityStart();
    }

    @Override
    public void onNewSingleMessage(String terminalid, int count) {
        // The message goes to every created terminal view, not only the one currently shown.
        if(singleTerminalView!=null){
            singleTerminalView.onNewSingleMessage(terminalid, count);
        }
        if(doubleTerminalView!=null){
            doubleTerminalView.onNewSingleMessage(terminalid, count);
        }
        if(multiTerminalView!=null){
            multiTerminalView.onNewSingleMessage(terminalid, count);
        }
    }

    @Override
    public void onNewGroupMessage(String terminalid, int count) {
        // Forwarded the same way as single messages.
        if(singleTerminalView!=null){
            singleTerminalView.onNewGroupMessage(terminalid, count);
        }
        if(doubleTerminalView!=null){
            doubleTerminalView.onNewGroupMessage(terminalid, count);
        }
        if(multiTerminalView!=null){
            multiTerminalView.onNewGroupMessage(terminalid, count);
        }
    }
}
