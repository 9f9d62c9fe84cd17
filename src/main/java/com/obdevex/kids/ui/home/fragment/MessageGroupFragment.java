/*
 * Shows the user's terminals in a list on a home tab and opens a group chat for whichever one is
 * tapped. The adapter is built in onCreateView, attached to the RecyclerView in onViewCreated, and
 * then filled from the host activity's model subscription in onActivityCreated, where the add
 * button is also wired to the delegate's dialog. GroupIconAvailable events either ask the adapter
 * to refresh one terminal or put a new group icon on the matching row. EventBus registration is
 * undone in onDestroyView and the terminal subscription is disposed in onDetach.
 */
package com.obdevex.kids.ui.home.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.BaseFragment;
import com.obdevex.kids.entities.GroupIconAvailable;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.ui.groupchat.GroupChatActivity_;
import com.obdevex.kids.ui.home.HomeModel;
import com.obdevex.kids.ui.home.HomeViewDelegate;
import com.obdevex.kids.utils.ImageUris;
import com.obdevex.kids.view.DividerItemDecoration;
import com.obdevex.kids.view.TerminalAdapter1;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class MessageGroupFragment extends BaseFragment implements TerminalAdapter1.Listener {
    private ImageButton mImageButton;
    /**
     * Kept so that a repeated onActivityCreated disposes the earlier subscription before making a
     * new one, and so that onDetach can end it.
     */
    private Disposable mDisposable;
    private HomeModel mModel;
    private TerminalAdapter1 mAdapter;
    private HomeViewDelegate viewDelegate;

    @Override
    public int getTabImageId() {
        return R.drawable.tab_watch;
    }

    @Override
    public int getTabTextId() {
        return R.string.text_group_message;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The adapter must exist before onViewCreated attaches it and before onActivityCreated
        // feeds it data and uses mImageButton; those steps depend on this one and on onViewCreated
        // having run first.
        mAdapter = new TerminalAdapter1(inflater);
        return inflater.inflate(R.layout.message_group, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImageButton = (ImageButton) view.findViewById(R.id.bt_add);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setListener(this);
    }

    @Override
    public void onClick(Terminal terminal) {
        Intent intent = new Intent(getContext(), GroupChatActivity_.class);
        // The whole Terminal goes into the extra, so it has to be a type that Intent extras
        // accept.
        intent.putExtra("terminal", terminal);
        startActivity(intent);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        // The casts require the host to be a BaseActivity whose model is a HomeModel and whose
        // delegate is a HomeViewDelegate; any other host throws ClassCastException here.
        mModel = (HomeModel) ((BaseActivity) getActivity()).getModel();
        viewDelegate= (HomeViewDelegate) ((BaseActivity) getActivity()).getViewDelegate();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // Each list that is emitted replaces the adapter's data as a whole.
        mDisposable = mModel.getTerminals().subscribe(new Consumer<List<Terminal>>() {
            @Override
            public void accept(List<Terminal> terminals) {
                mAdapter.setData(terminals);
            }
        });
        mImageButton.setOnClickListener(    new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDelegate.showAddWatchDialog(v);
            }
        });
    }

    /**
     * Greenrobot EventBus calls onEventMainThread on the UI thread, so touching the adapter here
     * is allowed. A caller of "singleMessageUpdate" refreshes by terminalId, and any other caller
     * matches rows by userterminalid.
     */
    public void onEventMainThread(GroupIconAvailable message) {
        if ("singleMessageUpdate".equals(message.caller)) {
            mAdapter.update(message.terminalId);
        } else {
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                Terminal terminal = mAdapter.getItemData(i);
                if (terminal.userterminalid.equals(message.userterminalid)) {
                    terminal.groupIcon = ImageUris.getFileUri(message.iconPath);
                    // After the new file URI is set, it is evicted from Fresco's cache so that
                    // notifyItemChanged reloads the image from disk instead of showing a stale
                    // cached bitmap for the same URI.
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    imagePipeline.evictFromCache(terminal.groupIcon);
                    mAdapter.notifyItemChanged(i);
                    // Only the first row with that userterminalid is updated; later duplicates are
                    // left unchanged.
                    return;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // This pairs with the register call in onActivityCreated; leaving the fragment registered
        // would keep events arriving after its views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDetach();
    }
}
