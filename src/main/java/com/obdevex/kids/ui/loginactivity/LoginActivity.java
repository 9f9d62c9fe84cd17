/*
 * Entry and login screen. afterViews registers with EventBus and either goes home or fills in the
 * phone number and password from the registration extras. The login button checks both fields and
 * runs eiotAuth. The WeChat button runs doOauthVerifyWX, and a posted LoginOtherParams opens a
 * phone dialog that runs wxRegist. Each of these goes through subscribe: true starts push and
 * opens the home screen, and false makes explain send the kept request again to show why.
 * onDestroy disposes every pending call and unregisters from EventBus.
 */
package com.obdevex.kids.ui.loginactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.logic.AuthService;
import com.obdevex.kids.network.request.LoginOtherParams;
import com.obdevex.kids.network.request.LoginOtherUpdateParams;
import com.obdevex.kids.network.request.LoginParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.ui.choosephonearea.ChooseNumAreaActivity_;
import com.obdevex.kids.ui.registeractivity.RegisterActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.ThreadTransformer;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * The launcher: a stored user goes straight on to the home screen, others log in here.
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends ThemedActivity {

    /**
     * Holds the chosen area code shown as text; areaCode reads it back.
     */
    @ViewById(R.id.login_area_num)
    TextView login_area_num;
    @ViewById(R.id.login_phone)
    EditText login_phone;
    @ViewById(R.id.login_password)
    EditText login_password;
    /** Set by the registration success screen. */
    @Extra("regist_num")
    String regist_num;
    @Extra("regist_pwd")
    String regist_pwd;
    /**
     * Passed on unchanged to the home screen by toHome.
     */
    @Extra("add_terminal")
    boolean add_terminal;

    /**
     * Collects every login and explain subscription so onDestroy can cancel them together.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private final AuthService authService = new AuthService();

    @AfterViews
    void afterViews() {
        // Needed for onEventMainThread, which the greenrobot EventBus finds by method name and
        // calls on the main thread. It is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        // Only a launch goes on with the stored user; the home screen opens this screen when that user's login fails.
        if (Intent.ACTION_MAIN.equals(getIntent().getAction()) && !TextUtils.isEmpty(new AppDefault().getUserid())) {
            toHome();
            // Returning early skips fillAccount, because this screen is already finishing.
            return;
        }
        fillAccount();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the one getIntent returns, and AndroidAnnotations re-reads the
        // @Extra fields from it before fillAccount uses them.
        setIntent(intent);
        fillAccount();
    }

    private void fillAccount() {
        // Null checks keep whatever the user has typed when an extra is missing.
        if (regist_num != null) login_phone.setText(regist_num);
        if (regist_pwd != null) login_password.setText(regist_pwd);
    }

    private String areaCode() {
        // Drops the label's first character, so "+86" becomes "86". The label must hold at least
        // one character.
        return login_area_num.getText().toString().substring(1);
    }

    @Click(R.id.login_btn)
    void login() {
        // Trimming makes a field of spaces count as empty.
        String phone = login_phone.getText().toString().trim();
        String password = login_password.getText().toString().trim();
        if (phone.length() == 0) {
            PromptUtil.toast(getApplicationContext(), R.string.login_phone_hint);
            return;
        }
        if (password.length() == 0) {
            PromptUtil.toast(getApplicationContext(), R.string.login_password_hint);
            return;
        }
        // The LoginParams is kept only so that explain can send it again if auth answers false.
        subscribe(authService.eiotAuth(phone, password, areaCode(), false).compose(new ThreadTransformer<Boolean>()),
                new LoginParams(phone, password, areaCode()));
    }

    @Click(R.id.login_wechat)
    void loginWechat() {
        // No request is kept here, so a refused WeChat login shows no message.
        subscribe(authService.doOauthVerifyWX(this), null);
    }

    /** A third-party account without a phone number: ask for one and register it. */
    public void onEventMainThread(final LoginOtherParams params) {
        // This field exists only inside the dialog; its text is read when OK is pressed.
        final EditText phone = new EditText(this);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(this).setTitle(R.string.login_wx_first).setView(phone)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String number = phone.getText().toString().trim();
                        // Returning from the click listener still closes the dialog, so an empty
                        // number needs a new LoginOtherParams event to ask again.
                        if (number.length() == 0) {
                            PromptUtil.toast(getApplicationContext(), R.string.login_phone_hint);
                            return;
                        }
                        // On refusal, the LoginOtherUpdateParams built from the same values is
                        // what explain sends again. For example, a reply code of 2 shows "user
                        // already exists".
                        subscribe(authService.wxRegist(params.unnid, params.nickname, params.registtype, number, areaCode())
                                .compose(new ThreadTransformer<Boolean>()),
                                new LoginOtherUpdateParams(params.nickname, params.unnid, params.registtype, areaCode(), number));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** request: the refused request to ask again for the server's code (AuthService answers only yes or no), or null. */
    private void subscribe(Observable<Boolean> login, final Object request) {
        compositeDisposable.add(login.subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean ok) throws Exception {
                if (ok) {
                    // The userid is read from AppDefault only after a successful auth.
                    com.jaltalor.sdk.push.PushManager.init(null, new AppDefault().getUserid(), getApplicationContext());
                    toHome();
                } else if (request != null) {
                    explain(request);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any error, on any of the login paths, shows the same network message.
                PromptUtil.toast(getApplicationContext(), R.string.login_network_error);
            }
        }));
    }

    /** A refused request changes nothing on the server, so sent again it gives the same code: 2 taken, 7 no such user. */
    private void explain(final Object request) {
        // The kept request object is sent as it is and its reply parsed as a BasicResult.
        compositeDisposable.add(MyApplication.getInstance().getNetworkClient().socketRequest(BasicResult.class, request)
                .compose(new ThreadTransformer<BasicResult>()).subscribe(new Consumer<BasicResult>() {
                    @Override
                    public void accept(BasicResult result) throws Exception {
                        // For a LoginParams, code 7 shows "no such user" and any code other than 2
                        // or 7 shows "wrong password". For a LoginOtherUpdateParams, other codes
                        // show nothing.
                        if (result.code == 2) PromptUtil.toast(getApplicationContext(), R.string.user_already_exist);
                        else if (result.code == 7) PromptUtil.toast(getApplicationContext(), R.string.user_not_exist);
                        else if (request instanceof LoginParams) PromptUtil.toast(getApplicationContext(), R.string.wrong_password);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        PromptUtil.toast(getApplicationContext(), R.string.login_network_error);
                    }
                }));
    }

    private void toHome() {
        // The home screen class is named by string; add_terminal goes with it.
        startActivity(new Intent().setClassName(this, "com.obdevex.kids.ui.home.HomeActivity_").putExtra("add_terminal", add_terminal));
        // Finishing removes login from the back stack.
        finish();
    }

    @Click(R.id.login_area_num)
    void chooseCountry() {
        // Request code 10012 is matched again in onActivityResult.
        startActivityForResult(new Intent(this, ChooseNumAreaActivity_.class), 10012);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 10001 carries the "number" extra; any other result leaves the label as
        // it was.
        if (requestCode == 10012 && resultCode == 10001) {
            login_area_num.setText(data.getStringExtra("number"));
        }
    }

    @Click(R.id.login_register)
    void register() {
        // The same RegisterActivity_ opens here with isRsorRg 1, and from forgetPassword with 2.
        startActivity(new Intent(this, RegisterActivity_.class).putExtra("isRsorRg", 1));
    }

    @Click(R.id.login_forget_password)
    void forgetPassword() {
        startActivity(new Intent(this, RegisterActivity_.class).putExtra("isRsorRg", 2));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing first stops pending callbacks from reaching this finished screen.
        compositeDisposable.dispose();
        EventBus.getDefault().unregister(this);
    }
}
