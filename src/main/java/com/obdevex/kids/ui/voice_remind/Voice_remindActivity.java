/*
 * Screen that lists voice reminders for one terminal and lets the user delete one or clear them
 * all. afterviews ties each event stream from the view delegate to a model request and sends the
 * result back to the view. Every subscription goes into one CompositeDisposable that onDestroy
 * disposes. Network errors are reported to the view and the stream is resubscribed, so the screen
 * keeps responding after a failed request. A REFRESH_LIST event on the RxBus triggers a one-off
 * reload.
 */
package com.obdevex.kids.ui.voice_remind;

import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.RxBus;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.VoiceScheduleListResult;
import com.obdevex.kids.utils.PermissionsUtil;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

import android.util.Pair;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class Voice_remindActivity extends BaseActivity {
    /**
     * Operation ids passed to the view's error handlers so it can tell which request failed;
     * clearing all also reports as OPERATION_DELETE.
     */
    static final int OPERATION_LIST = 100;
    static final int OPERATION_DELETE = 101;

    @Bean(Voice_remind_ViewDelegateImp.class)
    Voice_remind_ViewDelegate voice_remind_viewDelegate;

    @Bean(Voice_remind_ModelImp.class)
    Voice_remind_Model voice_remind_model;

    /**
     * Supplied by the starting intent under the key terminal; the view and every model request are
     * scoped to it.
     */
    @Extra("terminal")
    Terminal terminal;

    /**
     * Owns every subscription of this screen, including one-off reloads, so onDestroy can cancel
     * them all at once.
     */
    CompositeDisposable compositeDisposable;

    @Override
    public ViewDelegate getViewDelegate() {
        return voice_remind_viewDelegate;
    }

    @Override
    public Model getModel() {
        return voice_remind_model;
    }

    @AfterViews
    void afterviews() {
        // Created first because every stream below, and any reload started through RxBus, adds to
        // it.
        compositeDisposable = new CompositeDisposable();
        PermissionsUtil.checkRecordAudioPermission(this, true);
        voice_remind_viewDelegate.setTerminal(terminal);

        // Each refresh event loads the list. On an error, doOnError tells the view and retry()
        // resubscribes from onRefresh(), so later refresh events still work; without retry the
        // first failure would end the stream for good.
        Disposable disposable = voice_remind_viewDelegate.onRefresh()
                .flatMap(new Function<Object, ObservableSource<List<VoiceScheduleListResult.Data>>>() {
                    @Override
                    public ObservableSource<List<VoiceScheduleListResult.Data>> apply(@NonNull Object o) throws Exception {
                        // Each event, whatever its value, maps to a fresh getData call for the
                        // current terminal.
                        return voice_remind_model.getData(terminal);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        voice_remind_viewDelegate.onNetworkError(OPERATION_LIST);
                    }
                })
                .retry()
                .subscribe(new Consumer<List<VoiceScheduleListResult.Data>>() {
                    @Override
                    public void accept(@NonNull List<VoiceScheduleListResult.Data> data) throws Exception {
                        voice_remind_viewDelegate.setData(data);
                    }
                });

        compositeDisposable.add(disposable);

        disposable = voice_remind_viewDelegate.onDelete()
                .flatMap(new Function<VoiceScheduleListResult.Data, ObservableSource<BasicResult>>() {
                    @Override
                    public ObservableSource<BasicResult> apply(@NonNull VoiceScheduleListResult.Data data) throws Exception {
                        return voice_remind_model.delete(data, terminal);
                    }
                }, new BiFunction<VoiceScheduleListResult.Data, BasicResult, Pair<VoiceScheduleListResult.Data, BasicResult>>() {
                    // The result selector pairs each deleted item with its server response, so on
                    // success the view is told exactly which item to remove even when several
                    // deletes are in flight.
                    @Override
                    public Pair<VoiceScheduleListResult.Data, BasicResult> apply(@NonNull VoiceScheduleListResult.Data data, @NonNull BasicResult result) throws Exception {
                        return new Pair<VoiceScheduleListResult.Data, BasicResult>(data, result);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        voice_remind_viewDelegate.onNetworkError(OPERATION_DELETE);
                    }
                })
                .retry()
                .subscribe(new Consumer<Pair<VoiceScheduleListResult.Data, BasicResult>>() {
                    @Override
                    public void accept(@NonNull Pair<VoiceScheduleListResult.Data, BasicResult> pair) throws Exception {
                        BasicResult result = pair.second;
                        // Code 0 counts as success; any other code goes to onServerError with the
                        // operation id, e.g. code 3 gives onServerError(OPERATION_DELETE, 3).
                        if (result.code == 0) {
                            voice_remind_viewDelegate.deleteSuccess(pair.first);
                        } else {
                            voice_remind_viewDelegate.onServerError(OPERATION_DELETE, result.code);
                        }
                    }
                });

        compositeDisposable.add(disposable);

        disposable = voice_remind_viewDelegate.onClean()
                .flatMap(new Function<List<VoiceScheduleListResult.Data>, ObservableSource<BasicResult>>() {
                    @Override
                    public ObservableSource<BasicResult> apply(@NonNull List<VoiceScheduleListResult.Data> data) throws Exception {
                        // The model is handed the whole list at once; each BasicResult it emits is
                        // handled below.
                        return voice_remind_model.clean(data, terminal);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Clean failures use the delete operation id, so the view cannot tell them
                        // apart from single deletes.
                        voice_remind_viewDelegate.onNetworkError(OPERATION_DELETE);
                    }
                })
                .retry()
                .subscribe(new Consumer<BasicResult>() {
                    @Override
                    public void accept(@NonNull BasicResult result) throws Exception {
                        if (result.code == 0) {
                            // On success the view is given null instead of a fresh list from the
                            // server.
                            voice_remind_viewDelegate.setData(null);
                        } else {
                            voice_remind_viewDelegate.onServerError(OPERATION_DELETE, result.code);
                        }
                    }
                });

        compositeDisposable.add(disposable);

        // Events from the RxBus: REFRESH_LIST reloads the list, and every other event is ignored.
        disposable = RxBus.getInstance().register(Event.class)
                .subscribe(new Consumer<Event>() {
                    @Override
                    public void accept(@NonNull Event event) throws Exception {
                        switch (event) {
                            case REFRESH_LIST :
                                refreshData();
                                break;
                            default :
                                break;

                        }
                    }
                });

        compositeDisposable.add(disposable);
    }

    /**
     * One-shot reload outside the refresh stream; the disposable is added in onSubscribe so
     * onDestroy also cancels a load that is still running.
     */
    private void refreshData () {
        voice_remind_model.getData(terminal).subscribe(new Observer<List<VoiceScheduleListResult.Data>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(@NonNull List<VoiceScheduleListResult.Data> data) {
                voice_remind_viewDelegate.setData(data);
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when afterviews never ran; disposing ends all four streams and any pending reload.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }
}
