/*
 * Drives unbinding a terminal from the current user, from an Activity. delete asks for
 * confirmation in a CustomDialog and then sends a DeleteTerminalParams request.
 * changeOwnerAndDelete first loads the terminal's guardians and shows them in a picker dialog. It
 * then sends a ChangeTerminalOwnerParams request for the picked one and sends the unbind only if
 * that returns code 0. Both paths end in done, which on code 0 posts REFRESH_TERMINAL_LIST and
 * finishes the activity, and otherwise shows a toast.
 */
package com.obdevex.kids.logic;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dialog.CustomDialog;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.ChangeTerminalOwnerParams;
import com.obdevex.kids.network.request.DeleteTerminalParams;
import com.obdevex.kids.network.request.QueryWatcherListParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.QueryWatcherListResult;
import com.obdevex.kids.ui.phonebook.ChangeOwnerAdapter;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.utils.UserDefault;

import de.greenrobot.event.EventBus;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * Stops following a watch (unbinds it for this user). An admin whom others still follow first
 * picks the guardian who becomes admin.
 */
public class DeleteTerminal {
    private final Activity activity;
    /**
     * Supplies the userkey and userid, read at each request rather than captured at construction.
     */
    private final AppDefault appDefault = new AppDefault();

    public DeleteTerminal(Activity activity) {
        this.activity = activity;
    }

    private NetworkClient client() {
        return MyApplication.getInstance().getNetworkClient();
    }

    public void delete(final Terminal t) {
        new CustomDialog.Builder(activity)
                .setTitle(R.string.delete_terminal)
                .setText(String.format(activity.getString(R.string.ensure_delete_terminal), t.name))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No owner change on this path; the current user's link to the terminal is
                        // removed directly.
                        done(unbind(t));
                    }
                }).build().show();
    }

    public void changeOwnerAndDelete(final Terminal t) {
        // The guardian list is fetched each time, so the picker shows the server's current
        // guardians. A code other than 0 shows operation_failed, and any error, network or
        // otherwise, shows app_no_connection.
        client().socketRequest(QueryWatcherListResult.class, new QueryWatcherListParams(appDefault.getUserkey(), t.terminalid))
                .compose(new ThreadTransformer<QueryWatcherListResult>())
                .subscribe(new Consumer<QueryWatcherListResult>() {
                    @Override
                    public void accept(@NonNull QueryWatcherListResult result) throws Exception {
                        if (result.code == 0) showChooseOwner(t, result.result);
                        else PromptUtil.toast(activity, R.string.operation_failed);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        PromptUtil.toast(activity, R.string.app_no_connection);
                    }
                });
    }

    /**
     * Builds the picker on the fly: a RecyclerView backed by ChangeOwnerAdapter becomes the
     * dialog's custom view, and its rows are made clickable as they attach.
     */
    private void showChooseOwner(final Terminal t, java.util.List<QueryWatcherListResult.Data> guardians) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        final ChangeOwnerAdapter adapter = new ChangeOwnerAdapter(LayoutInflater.from(activity));
        adapter.setData(guardians);
        recyclerView.setAdapter(adapter);
        final CustomDialog dialog = new CustomDialog.Builder(activity)
                .setTitle(R.string.choose_new_owner)
                .setCustomView(recyclerView)
                .setNegativeButton(R.string.cancel, null)
                .build();
        // Click listeners are set on each row view when it attaches, so recycled views get a fresh
        // listener, and the row's position is resolved only at click time.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissed first so the picker is gone while the requests run.
                        dialog.dismiss();
                        QueryWatcherListResult.Data owner = adapter.getItemData(((RecyclerView) view.getParent()).getChildAdapterPosition(view));
                        done(changeOwner(t, owner.careuserid).flatMap(new Function<BasicResult, ObservableSource<BasicResult>>() {
                            @Override
                            public ObservableSource<BasicResult> apply(@NonNull BasicResult result) throws Exception {
                                // Chains the two requests: code 0 from the owner change triggers
                                // the unbind, whose result then decides done's outcome. Any other
                                // code is passed straight to done, so it shows operation_failed
                                // and the unbind is never sent.
                                return result.code == 0 ? unbind(t) : Observable.just(result);
                            }
                        }));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        dialog.show();
    }

    private Observable<BasicResult> changeOwner(Terminal t, String careuserid) {
        // The login username stored for the current userid is sent along with the new owner's
        // careuserid and the terminal's id and imei.
        String username = new UserDefault(appDefault.getUserid()).getLoginUsername();
        return client().socketRequest(BasicResult.class, new ChangeTerminalOwnerParams(appDefault.getUserkey(), appDefault.getUserid(), t.terminalid, t.imei, username, careuserid, null));
    }

    private Observable<BasicResult> unbind(Terminal t) {
        return client().socketRequest(BasicResult.class, new DeleteTerminalParams(appDefault.getUserkey(), appDefault.getUserid(), t.terminalid));
    }

    /** On success the watch list is reloaded and the screen that showed the watch closes. */
    private void done(Observable<BasicResult> request) {
        // ThreadTransformer is applied once here, so both the delete and the owner-change paths
        // share one threading setup before the callbacks touch the activity.
        request.compose(new ThreadTransformer<BasicResult>())
                .subscribe(new Consumer<BasicResult>() {
                    @Override
                    public void accept(@NonNull BasicResult result) throws Exception {
                        if (result.code == 0) {
                            EventBus.getDefault().post(Event.REFRESH_TERMINAL_LIST);
                            // Posted before finish so the list refresh is requested even though
                            // this screen is closing.
                            activity.finish();
                        } else {
                            PromptUtil.toast(activity, R.string.operation_failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        PromptUtil.toast(activity, R.string.app_no_connection);
                    }
                });
    }
}
