/*
 * Drives a three-step screen shared by registration and password reset. The user enters a phone
 * number and slides to confirm, then types the verification code, then the password (twice for a
 * reset). The status field records the current step: the page helpers swap visible views and set
 * status, and next_step and the back button dispatch on it. Text watchers and the slider write the
 * shared flags isslidOK and inputOK, which setupNextButton turns into next_step's enabled state.
 * Code requests and the final submit go through the model with progress shown on the host
 * activity, and a one-second interval drives the resend countdown.
 */
package com.obdevex.kids.ui.registeractivity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.ui.agreement.AgreementActivity_;
import com.obdevex.kids.ui.choosephonearea.ChooseNumAreaActivity_;
import com.obdevex.kids.ui.registsuccess.RegistSuccessActivity_;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.view.LoginEditText;
import com.obdevex.kids.view.StatusBar.Eyes;
import com.obdevex.kids.view.SwipeButton;
import com.obdevex.kids.view.Title;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

@EBean
public class RegisterViewDelegateImp extends SimpleViewDelegate implements RegisterViewDelegate {

    /**
     * Host activity, used for progress, toasts, starting other screens and finishing.
     */
    @RootContext
    BaseActivity context;
    /**
     * This delegate's own injected model, used for the first code request from next_step and for
     * the final submit.
     */
    @Bean(RegisterModelImp.class)
    RegisterModel model;
    @ViewById(R.id.newuser_title)
    Title newuser_title;
    @ViewById(R.id.edt_phone)
    EditText edt_phone;
    @ViewById(R.id.edt_clear)
    ImageView edt_clear;
    @ViewById(R.id.get_verfy_code)
    TextView get_verfy_code;
    @ViewById(R.id.agree_ornot)
    RelativeLayout agree_ornot;
    @ViewById(R.id.text_login)
    TextView text_login;
    @ViewById(R.id.next_step)
    TextView next_step;
    @ViewById(R.id.account_divider)
    View divider;
    @ViewById(R.id.register_slidingview)
    SwipeButton register_slidingview;
    @ViewById(R.id.page1_login_area_num)
    TextView page1_login_area_num;
    @ViewById(R.id.to_login_or_not)
    LinearLayout to_login_or_not;
    @ViewById(R.id.edt_verfy_code)
    LoginEditText edt_verfy_code;
    @ViewById(R.id.edt_password)
    LoginEditText edt_password;

    @ViewById(R.id.edt_new_pass)
    LoginEditText edt_new_pass;

    @ViewById(R.id.show_password)
    ImageView show_password;
    private boolean showPassword = false;

    @ViewById(R.id.show_password2)
    ImageView show_password2;
    private boolean showPassword2 = false;

    private int status = 1;//1:输入手机号,2:获取验证码,3:输入密码

    private boolean isCheckOk;
    /**
     * Whether the most recently edited field has a valid length. All four watchers overwrite it,
     * so it reflects only the field typed in last.
     */
    private boolean inputOK;
    /**
     * Set when the slider completes or, after step one, when the phone text still has 2 to 24
     * characters; cleared whenever the phone text becomes invalid.
     */
    private boolean isslidOK;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @AfterViews
    void afterViews() {
        Eyes.setStatusBarLightMode(context, context.getResources().getColor(R.color.colorPrimary));
        init();
        initSlidingView();
    }

    @Click(R.id.get_area_num)
    void chooseCountry() {
        Intent intent = new Intent(context, ChooseNumAreaActivity_.class);
        // The request code 10012 is not checked on return; onActivityResult accepts any result
        // whose code is 10001.
        context.startActivityForResult(intent, 10012);
    }

    private CompositeDisposable compositeDisposable;

    @Click(R.id.show_password)
    void showOrHidePassword() {
        if (showPassword) {//当前显示密码,变为隐藏密码
            // Class text plus the password variation masks the characters again.
            edt_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            show_password.setImageResource(R.drawable.hide_password);
            showPassword = false;
        } else {//当前隐藏密码,变为显示密码
            edt_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            show_password.setImageResource(R.drawable.show_password);
            showPassword = true;
        }
    }

    @Click(R.id.show_password2)
    void showOrHidePassword2() {
        if (showPassword2) {//当前显示密码,变为隐藏密码
            edt_new_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            show_password2.setImageResource(R.drawable.hide_password);
            showPassword2 = false;
        } else {//当前隐藏密码,变为显示密码
            edt_new_pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            show_password2.setImageResource(R.drawable.show_password);
            showPassword2 = true;
        }
    }


    @Override
    public Observable<String[]> onClickNextButton() {
        // Stream consumed by the host activity: each tap on the resend button is validated and
        // turned into a phone and area pair.
        return RxView.clicks(get_verfy_code)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        String areaNum = page1_login_area_num.getText().toString();
                        String phoneNum = edt_phone.getText().toString().trim();

                        // Only +86 numbers are checked against the mainland pattern; any other
                        // area lets the text through unchecked.
                        if (areaNum.equals("+86")) {
                            if (!validatePhoneNumber(phoneNum)) {
                                Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }
                        return true;
                    }
                })
                .map(new Function<Object, String[]>() {
                    @Override
                    public String[] apply(@NonNull Object o) throws Exception {
                        String[] input = new String[2];
                        input[0] = edt_phone.getText().toString().trim();
                        // substring(1) drops the first character of the area label, e.g. "+86"
                        // becomes "86", so the label must not be empty.
                        input[1] = page1_login_area_num.getText().toString().substring(1);
                        // A new request disables next until the new code is typed; the slide
                        // done on page 1 still counts.
                        register_slidingview.reset();
                        next_step.setEnabled(false);
                        return input;
                    }
                });
    }

    public static boolean validatePhoneNumber(String mobiles) {
        // Matches a three-character prefix (13 plus a digit, 15 plus any character but 4, 18 plus
        // a digit, 170 to 178, 147 or 145) and then exactly eight digits, 11 characters in all.
        // For example 13812345678 passes, while 15412345678 and 1381234567 fail.
        String telRegex = "^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(147|145))\\d{8}$";
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }

    @Click(R.id.agreement_rl)
    void showagreement() {
        context.startActivity(new Intent(context, AgreementActivity_.class));
    }

    /**
     * Set only through setTitle, which must run before init reads it during view setup.
     */
    private int isRsorRg;//1:注册  2:密码重置

    private void init() {
        edt_phone.requestFocus();
        // The slider stays disabled until the phone watcher sees 2 to 24 trimmed characters.
        register_slidingview.setEnabled(false);
        compositeDisposable = new CompositeDisposable();

        if (isRsorRg == 2) {//如果此页面是重置密码,则没有底下协议和同意并登录/重置字样
            to_login_or_not.setVisibility(View.GONE);
        }


        if (isRsorRg == 1) {
            text_login.setText("手机号注册");
            newuser_title.setTitle("手机号注册");
        } else if (isRsorRg == 2) {
            text_login.setText("重置密码");
            newuser_title.setTitle("重置密码");
            agree_ornot.setVisibility(View.GONE);
        }
        // Back steps down one page: on the phone page it closes the screen, otherwise it returns
        // to the previous page.
        newuser_title.setLeftButton(R.mipmap.return_icon_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == 1) {
                    context.finish();
                } else if (status == 2) {
                    toInputPhoneNumPage();
                } else if (status == 3) {
                    toVerifycodePage();
                }
            }
        });

        edt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edt_phone.setText("");
            }
        });

        edt_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) edt_clear.setVisibility(View.VISIBLE);
                else edt_clear.setVisibility(View.GONE);

                // On the phone page the text length enables or disables the slider. On later pages
                // a valid number counts as already slid, so editing it there does not require a
                // new slide.
                if (status == 1) {
                    if (s.toString().trim().matches(".{2,24}")) {
                        register_slidingview.setEnabled(true);
                    } else {
                        register_slidingview.setEnabled(false);

                    }
                } else {
                    if (s.toString().trim().matches(".{2,24}")) {
                        isslidOK = true;
                    } else {
                        isslidOK = false;
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // Runs after onTextChanged. With 2 to 24 trimmed characters inputOK is set;
                // otherwise both flags are cleared and the slider is rewound, so setupNextButton
                // disables next_step.
                if (text.matches(".{2,24}")) {
                    inputOK = true;
                } else {
                    inputOK = false;
                    isslidOK = false;
                    register_slidingview.reset();
                }
                setupNextButton();
            }
        });

        edt_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) show_password.setVisibility(View.VISIBLE);
                else show_password.setVisibility(View.GONE);

                // Six or more trimmed characters count as valid; e.g. " 12345 " trims to five
                // characters and fails.
                if (s.toString().trim().length() >= 6) {
                    inputOK = true;
                } else {
                    inputOK = false;
                }
                setupNextButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edt_verfy_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The code field uses the same six-character minimum and overwrites the same
                // shared inputOK flag.
                if (s.toString().trim().length() >= 6) {
                    inputOK = true;
                } else {
                    inputOK = false;
                }
                setupNextButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edt_new_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) show_password2.setVisibility(View.VISIBLE);
                else show_password2.setVisibility(View.GONE);

                if (s.toString().trim().length() >= 6) {
                    inputOK = true;
                } else {
                    inputOK = false;
                }
                setupNextButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * next_step is enabled only when both flags hold. Both modes share this rule, and for any
     * other mode value the button is left unchanged.
     */
    private void setupNextButton() {
        if (isRsorRg == 1) {
            if (isslidOK && inputOK) {
                next_step.setEnabled(true);
            } else {
                next_step.setEnabled(false);
            }
        } else if (isRsorRg == 2) {
            if (isslidOK && inputOK) {
                next_step.setEnabled(true);
            } else {
                next_step.setEnabled(false);
            }
        }
    }

    private void initSlidingView() {
        // A completed slide marks the step-one check as passed and rechecks next_step.
        register_slidingview.setOnScrollEndListener(new SwipeButton.OnScrollEndListener() {
            @Override
            public void scrollEndSuccess() {
                isslidOK = true;
                setupNextButton();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 10001 carries an area label in the "number" extra; for any other result
        // code the label is left unchanged.
        if (10001 != resultCode) {
            return;//返回信息有误
        }


        final String area_num_text = data.getStringExtra("number");
        page1_login_area_num.setText(area_num_text);
    }

    @Override
    public void setTitle(int isRsorRg) {
        // Stores the mode only; init later sets the visible title from this value.
        this.isRsorRg = isRsorRg;
    }

    @Click(R.id.to_login)
    void toLoginActivity() {
        context.finish();
    }

    @Click(R.id.next_step)
    void onNextStepClick() {
        // Step one requests a code. Step two moves on without checking the code, which is sent
        // later with the final submit. Step three submits.
        if (status == 1) {
            getVerifycode();
        } else if (status == 2) {
            toInputPasswordPage();//处于获取验证码页面
        } else if (status == 3) {//处于输入密码页面
            if (isRsorRg == 2) {
                // In reset mode the two entries must match once all spaces are removed, e.g. "ab
                // c123" equals "abc 123".
                if (!edt_new_pass.getText().toString().replace(" ", "").equals(edt_password.getText().toString().replace(" ", ""))) {
                    Toast.makeText(context, "两次输入的密码不一致,请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            doRegister();
        }
    }

    private void toInputPhoneNumPage() {
        edt_verfy_code.setVisibility(View.GONE);
        get_verfy_code.setVisibility(View.GONE);
        register_slidingview.setVisibility(View.VISIBLE);
        agree_ornot.setVisibility(View.VISIBLE);

        next_step.setText("下一步");
        // next_step stays disabled until a watcher or the slider recomputes it through
        // setupNextButton.
        next_step.setEnabled(false);
        status = 1;
    }

    private void toVerifycodePage() {
        register_slidingview.setVisibility(View.GONE);
        edt_verfy_code.setVisibility(View.VISIBLE);
        get_verfy_code.setVisibility(View.VISIBLE);
        agree_ornot.setVisibility(View.GONE);

        next_step.setText("下一步");
        next_step.setEnabled(false);
        // Clearing the password fires its watcher, which sets inputOK to false, so next_step stays
        // disabled on the code page.
        edt_password.setText("");
        status = 2;

        // In reset mode the password page hides the phone field, so coming back to this page shows
        // it again.
        if (isRsorRg == 2) {
            edt_phone.setVisibility(View.VISIBLE);
        }
    }

    private void toInputPasswordPage() {
        edt_verfy_code.setVisibility(View.GONE);
        get_verfy_code.setVisibility(View.GONE);
        edt_password.setVisibility(View.VISIBLE);
        edt_password.requestFocus();
        next_step.setText("完成");
        next_step.setEnabled(false);
        status = 3;
        // Reset mode asks for the new password twice: edt_new_pass takes focus as the first entry
        // and edt_password becomes the repeat, while the phone field, its clear icon and the
        // divider are hidden.
        if (isRsorRg == 2) {
            next_step.setText("确认");
            edt_clear.setVisibility(View.GONE);
            edt_phone.setVisibility(View.GONE);
            edt_new_pass.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            edt_new_pass.setHintt("请输入新密码");
            edt_new_pass.requestFocus();
            edt_password.setHintt("请再次输入新密码");
        }
    }

    private void getVerifycode() {
        String areaNum = page1_login_area_num.getText().toString();
        String phoneNum = edt_phone.getText().toString().trim();

        // Same +86 check as the click filter, because this path starts from next_step rather than
        // from the resend button.
        if (areaNum.equals("+86")) {
            if (!validatePhoneNumber(phoneNum)) {
                Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        areaNum = areaNum.substring(1);
        context.showProgress();
        Disposable disposable = model.getValidCode(phoneNum, areaNum, isRsorRg).subscribe(new Consumer<BasicResult>() {
                    @Override
                    public void accept(BasicResult basicResult) throws Exception {
                        context.hideProgress();
                        // Every reply rewinds the slider and disables next_step. Only code 0 moves
                        // to the code page and starts the countdown on the resend button that page
                        // shows.
                        register_slidingview.reset();
                        next_step.setEnabled(false);
                        if (basicResult.code == 0) {
                            PromptUtil.toast(context, R.string.get_verfy_code_success);
                            toVerifycodePage();
                            resetTimer();
                        } else if (basicResult.code == 2) {
                            PromptUtil.toast(context, R.string.user_already_exist);
                        } else if (basicResult.code == 7) {
                            PromptUtil.toast(context, R.string.user_not_exist);
                        } else {
                            PromptUtil.toast(context, R.string.get_verfy_code_failed);
                        }
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        context.hideProgress();
                        PromptUtil.toast(context, R.string.get_verfy_code_failed);
                    }
                });
        // Tracked in compositeDisposable together with the submit request.
        compositeDisposable.add(disposable);
    }

    private void doRegister() {
        // Phone and code lose every space, while the password is only trimmed, so inner spaces
        // stay part of it.
        String phone = edt_phone.getText().toString().replace(" ", "");
        String password = edt_password.getText().toString().trim();
        String country = page1_login_area_num.getText().toString().substring(1);
        String validCode = edt_verfy_code.getText().toString().replace(" ", "");

        context.showProgress();
        Disposable disposable = model.registerOrResetPassword(phone, country, validCode, password, isRsorRg).
                subscribe(new Consumer<BasicResult>() {
                    @Override
                    public void accept(BasicResult basicResult) {
                        context.hideProgress();
                        // Code 0 opens the success screen after a registration or closes this
                        // screen after a reset; code 6 reports a wrong verification code.
                        if (basicResult.code == 0) {
                            if (isRsorRg == 1) {
                                startRegistSuccessActivity(false);
                            } else {
                                context.finish();
                                PromptUtil.toast(context, R.string.password_reset_success);
                            }
                        }

                        if (basicResult.code == 6) {
                            PromptUtil.toast(context, R.string.wrong_valid_code);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        context.hideProgress();
                        // Request errors show a failure message worded for the current mode.
                        PromptUtil.toast(context, isRsorRg == 1 ? "注册失败!" : "密码重置失败!");
                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Current countdown subscription, shared by resetTimer and cancelTimer.
     */
    public Disposable disposable;
    private final static int TIME_OUT = 120; // 超时时间 2分钟

    @Override
    public void resetTimer() {
        // 开始计时
        cancelTimer();
        get_verfy_code.setEnabled(false);
        disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) throws Exception {
                        // Ticks count 0, 1, 2 and so on. Tick 0 shows 120s and tick 119 shows 1s;
                        // tick 120 gives 0, which restores the resend label, re-enables the button
                        // and stops the interval.
                        int time = TIME_OUT - aLong.intValue();
                        if (time > 0) {
                            get_verfy_code.setText(time + "s");
                        } else {
                            get_verfy_code.setText(R.string.valid_resend);
                            get_verfy_code.setEnabled(true);

                            cancelTimer();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so it no longer updates views after the screen is destroyed.
        cancelTimer();
    }

    private void cancelTimer() {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
    }

    /**
     * has_terminal is passed straight through as an extra; the only call shown passes false.
     */
    private void startRegistSuccessActivity(boolean has_terminal) {
        Intent intent = new Intent(context, RegistSuccessActivity_.class);
        intent.putExtra("regist_num", edt_phone.getText().toString().replace(" ", ""));
        // The phone without spaces and the trimmed password go to the success screen, and this
        // screen finishes so going back does not return to the form.
        intent.putExtra("regist_pwd", edt_password.getText().toString().trim());
        intent.putExtra("isRsorRg", isRsorRg);
        intent.putExtra("has_terminal", has_terminal);
        context.startActivity(intent);
        context.finish();
    }
}
