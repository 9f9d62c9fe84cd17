/*
 * Screen for acting on one Terminal passed in as an intent extra. It sends reset, search, power
 * reset and shutdown requests through the injected model, and handles deletion itself. afterViews
 * puts three subscriptions into one CompositeDisposable: Terminal updates from RxBus,
 * action-button codes from the view delegate, and shutdown strings from the delegate. The terminal
 * field is shared by all three and is replaced whenever an update arrives, so later requests use
 * the newest copy. onDestroy disposes the subscriptions and, if any update came in, re-posts the
 * latest terminal on RxBus.
 */
package com.obdevex.kids.ui.tool;

import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.RxBus;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.DeleteTerminal;
import com.obdevex.kids.utils.Logger;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * 描述：终端操作界面
 */

@EActivity
public class ToolActivity extends BaseActivity{

    @Bean(ToolActivityViewDelegateImpl.class) ToolActivityViewDelegate toolActivityViewDelegate;
    @Extra("terminal") Terminal terminal;
    @Bean(ToolActivityModelImp.class) ToolActivityModel toolActivityModel;
    /**
     * Created in afterViews with this activity; it handles code 3 directly instead of returning a
     * model observable.
     */
    private DeleteTerminal deleteTerminal;
    CompositeDisposable compositeDisposable;
    /**
     * Set only by onEvent; it tells onDestroy whether to re-broadcast the terminal.
     */
    private boolean terminalConfigChanged;
    /**
     * Holds the code of the latest button press. It is written in flatMap and read by the result
     * subscriber to decide whether to close the screen.
     */
    int action;

    @Override
    public ViewDelegate getViewDelegate() {
        return toolActivityViewDelegate;
    }

    @Override
    public Model getModel() {
        return toolActivityModel;
    }

    @AfterViews void afterViews(){

        toolActivityViewDelegate.setTerminal(terminal);
        deleteTerminal = new DeleteTerminal(this);

        compositeDisposable = new CompositeDisposable();
        // Terminal updates are posted on RxBus.
        compositeDisposable.add(RxBus.getInstance().register(Terminal.class).subscribe(new Consumer<Terminal>() {
            @Override
            public void accept(@NonNull Terminal t) throws Exception {
                onEvent(t);
            }
        }));

        // Each action code is mapped to a model request. On error, retry resubscribes the whole
        // chain, starting again from onPressActionButton, so one failed request does not end
        // button handling.
        Disposable disposable = toolActivityViewDelegate.onPressActionButton()
                .flatMap(new Function<Integer, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull Integer integer) throws Exception {
                        action = integer;
                        switch (integer){
                            case 1:
                                return toolActivityModel.resetTerminal(terminal);
                            case 2:
                                return toolActivityModel.searchTerminal(terminal);
                            case 3:
                                // An owner of a terminal with more than one guardian transfers
                                // ownership before deleting; in every other case the terminal is
                                // deleted directly.
                                if (terminal.isowner == 1 && terminal.guardians != null && terminal.guardians.size() > 1){
                                    deleteTerminal.changeOwnerAndDelete(terminal);
                                }else {
                                    deleteTerminal.delete(terminal);
                                }
                                // Falls through to Observable.empty, so a delete emits no result
                                // to the subscriber below.
                                break;
                            case 4:
                                return toolActivityModel.resetPower(terminal);
                            case 9:
                                return toolActivityModel.shutDown(terminal, null);
                        }
                        // Also reached for any unlisted code, for example 5, which then does
                        // nothing.
                        return Observable.empty();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                })
                .retry()                                        //失败重试
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean success) throws Exception {
                        if (success){
                            Logger.i("操作成功");
                            // Only a successful reset (code 1) posts a terminal-list refresh and
                            // closes this screen; other successes are just logged.
                            if (action == 1){
                                EventBus.getDefault().post(Event.REFRESH_TERMINAL_LIST);
                                finish();
                            }
                        }else {
                            Logger.i("操作失败");
                        }
                    }
                });

        compositeDisposable.add(disposable);


        // Shutdown requested from the delegate with a string, which is passed to the model,
        // whereas code 9 passes null; the results are ignored.
        disposable = toolActivityViewDelegate.onShutDown()
                .flatMap(new Function<String, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull String s) throws Exception {
                        return toolActivityModel.shutDown(terminal, s);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                })
                .retry()                                        //失败重试
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean success) throws Exception {
                    }
                });

        compositeDisposable.add(disposable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing first also detaches this screen's own RxBus subscription, so the terminal
        // posted below does not reach onEvent again.
        if (compositeDisposable != null){
            compositeDisposable.dispose();
        }
        // Broadcast the updated terminal if its configuration changed
        if (terminalConfigChanged){
            RxBus.getInstance().post(terminal);
        }
    }

    /**
     * Receives the Terminal posted on RxBus while this screen is open (afterViews to onDestroy).
     */
    public void onEvent(Terminal terminal){
        terminalConfigChanged = true;
        // Replaces the extra so that later button actions and the broadcast in onDestroy use this
        // updated terminal.
        this.terminal = terminal;
        toolActivityViewDelegate.setTerminal(terminal);
    }
}
