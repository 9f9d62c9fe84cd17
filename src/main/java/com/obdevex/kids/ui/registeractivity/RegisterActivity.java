/*
 * Hosts the phone registration and password-reset screen, with the UI logic in an injected view
 * delegate and the network calls in an injected model. After injection the mode extra is handed to
 * the delegate. Once views exist, taps on the delegate's verification-code button become code
 * requests whose results are shown as toasts and restart the countdown. An EventBus subscription
 * lets another screen close this one, and onDestroy releases both the click subscription and the
 * bus registration.
 */
package com.obdevex.kids.ui.registeractivity;

import android.content.Intent;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.utils.PromptUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class RegisterActivity extends BaseActivity {

    @Bean(RegisterViewDelegateImp.class)
    RegisterViewDelegate viewDelegate;
    RegisterModel model;
    /**
     * Mode passed in by the caller; it configures the delegate and is also the last argument of
     * each code request.
     */
    @Extra
    int isRsorRg;
    private Disposable disposable;
    /**
     * Last phone and area pair taken from a resend tap, written just before each request is made.
     */
    String[] input;
    /**
     * Method injection of the concrete model; the field is typed by its interface, and getModel
     * returns this instance.
     */
    @Bean
    void setOneBean(RegisterModelImp model){
        this.model = model;
    }

    @AfterInject
    void afterInject() {
        // Runs before the views are bound, so the delegate holds the mode before its own view
        // setup reads it.
        viewDelegate.setTitle(isRsorRg);
    }

    @AfterViews
    void afterView() {
        EventBus.getDefault().register(this);

        disposable = viewDelegate.onClickNextButton()
                .flatMap(new Function<String[], ObservableSource<BasicResult>>() {
                    @Override
                    public ObservableSource<BasicResult> apply(@NonNull String[] input) throws Exception {
                        showProgress();
                        RegisterActivity.this.input = input;
                        // input[0] is the trimmed phone number and input[1] the area label without
                        // its first character, as built by the delegate's click stream.
                        return model.getValidCode(input[0], input[1], isRsorRg);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        hideProgress();
                        PromptUtil.toast(RegisterActivity.this.getApplicationContext(), R.string.app_no_connection);
                    }})
                .retry()
                .subscribe(new Consumer<BasicResult>() {
                               @Override
                               public void accept(@NonNull BasicResult basicResult) throws Exception {
                                   hideProgress();
                                   // Code 0 shows success and restarts the delegate's countdown; 2
                                   // and 7 show the user-exists and user-not-found messages; any
                                   // other code only hides the progress.
                                   if (basicResult.code==0) {
                                       PromptUtil.toast(RegisterActivity.this.getApplicationContext(), R.string.get_verfy_code_success);
                                       viewDelegate.resetTimer();
                                   }else if (basicResult.code==2){
                                       PromptUtil.toast(RegisterActivity.this.getApplicationContext(), R.string.user_already_exist);
                                   }else if (basicResult.code==7){
                                       PromptUtil.toast(RegisterActivity.this.getApplicationContext(), R.string.user_not_exist);
                                   }
                               }
                           });

    }

    @Override
    public ViewDelegate getViewDelegate() {
        return viewDelegate;
    }

    @Override
    public Model getModel() {
        return model;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        viewDelegate.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the click subscription so no request or toast fires after the screen is gone.
        if (disposable!=null&&!disposable.isDisposed())disposable.dispose();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted Event; only BACK_HOMEACTIVITY closes
     * this screen, and every other value is ignored.
     */
    public void onEventMainThread(Event message) {
        switch (message){
            case BACK_HOMEACTIVITY:
                this.finish();
                break;
            default:
                break;
        }
    }
}
