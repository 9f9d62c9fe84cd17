/*
 * Wires two streams from the view delegate to the server. Edits to the watch come out of
 * updateTerminalInfo and go out as an update request; on success the watch is broadcast on RxBus
 * and the screen closes. A picked icon path comes out of onUploadTerminalIcon and is uploaded
 * through TerminalIconService, and the returned URL becomes the watch's icon at once. Both chains
 * show progress while working and are held in one CompositeDisposable that onDestroy clears.
 */
package com.obdevex.kids.ui.personalinfo;

import android.content.Intent;
import android.net.Uri;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.RxBus;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.TerminalIconService;
import com.obdevex.kids.network.request.UpdateTerminalInfoParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.ThreadTransformer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/** A watch's profile: each edit is saved to the server when the user leaves; the icon is uploaded at once. */
@EActivity
public class PersonalInfoActivity extends BaseActivity {
    @Bean(PersonalInfoViewDelegateImp.class)
    PersonalInfoViewDelegate viewDelegate;

    @Extra("terminal")
    Terminal terminal;
    @Extra("home")
    boolean home;

    CompositeDisposable compositeDisposable = new CompositeDisposable();
    private final AppDefault appDefault = new AppDefault();

    @Override
    public ViewDelegate getViewDelegate() {
        return viewDelegate;
    }

    @Override
    public Model getModel() {
        // No Model: this activity calls the network client itself.
        return null;
    }

    @AfterViews
    void afterViews() {
        // Handed over before the subscriptions below, which send and change this same terminal
        // object.
        viewDelegate.setTerminal(terminal);
        compositeDisposable.add(viewDelegate.updateTerminalInfo()
                .flatMap(new Function<Terminal, ObservableSource<BasicResult>>() {
                    @Override
                    public ObservableSource<BasicResult> apply(@NonNull Terminal t) throws Exception {
                        // Progress shows as soon as a save starts; each outcome below hides it
                        // again.
                        showProgress();
                        return MyApplication.getInstance().getNetworkClient()
                                .socketRequest(BasicResult.class, new UpdateTerminalInfoParams(appDefault.getUserkey(), appDefault.getUserid(), t))
                                .compose(new ThreadTransformer<BasicResult>());
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // The failure is reported here, before retry resubscribes. Without retry
                        // the error would end the chain, and later edits would never be saved.
                        hideProgress();
                        PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
                    }
                })
                .retry()
                .subscribe(new Consumer<BasicResult>() {
                    @Override
                    public void accept(@NonNull BasicResult result) throws Exception {
                        hideProgress();
                        // Only an accepted save closes the screen; a refused one keeps it open.
                        if (result.code == 0) {
                            // Tells other screens listening on RxBus about the changed watch
                            // before this one closes.
                            RxBus.getInstance().post(terminal);
                            finish();
                        } else {
                            PromptUtil.toast(getApplicationContext(), R.string.operation_failed);
                        }
                    }
                }));
        compositeDisposable.add(viewDelegate.onUploadTerminalIcon()
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@NonNull final String path) throws Exception {
                        // Shown before the upload starts; the success and error handlers both hide
                        // it.
                        showProgress();
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(@NonNull ObservableEmitter<String> e) throws Exception {
                                // Returns the new icon's URL, or null when the upload fails. Null
                                // is turned into an error so that the doOnError below runs.
                                String url = TerminalIconService.updateIconUrl(path, appDefault.getUserkey(), terminal.userterminalid);
                                if (url == null) e.onError(new IllegalStateException());
                                else {
                                    e.onNext(url);
                                    e.onComplete();
                                }
                            }
                        }).compose(new ThreadTransformer<String>());
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // As with the save, the retry after this keeps the icon stream alive for
                        // the next pick.
                        hideProgress();
                        PromptUtil.toast(getApplicationContext(), R.string.operation_failed);
                    }
                })
                .retry()
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String url) throws Exception {
                        hideProgress();
                        // Set before posting, so RxBus listeners see the new icon.
                        terminal.icon = Uri.parse(url);
                        viewDelegate.uploadSuccess(terminal.icon);
                        RxBus.getInstance().post(terminal);
                    }
                }));
    }

    @Override
    public void onBackPressed() {
        // super isn't called, so back never closes the screen by itself. The delegate decides, and
        // a save that succeeds finishes the screen.
        viewDelegate.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so the delegate can act on any activity result this screen
        // receives.
        viewDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends both chains. Because they retry forever, they would otherwise stay subscribed to
        // the delegate's streams.
        compositeDisposable.dispose();
    }
}
