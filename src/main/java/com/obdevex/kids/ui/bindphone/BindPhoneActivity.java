/*
 * Binds the current account to a phone number. The user picks an area code, enters a phone number
 * and password, and the bind button sends these to the auth service along with the stored user id,
 * user key and saved login password. A true result posts a bind-success event, opens the info page
 * with the full number and closes this page. A false result shows a wrong-password toast and keeps
 * the user here, and an error shows a failure toast. The area code comes back from a chooser
 * activity through onActivityResult, and request subscriptions are collected so they can be
 * disposed when the activity is destroyed.
 */
package com.obdevex.kids.ui.bindphone;

import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdevex.kids.R;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.logic.AuthService;
import com.obdevex.kids.ui.choosephonearea.ChooseNumAreaActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.utils.UserDefault;
import com.obdevex.kids.view.Title;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 绑定手机号页面，绑定成功后进入info页
 */
@EActivity(R.layout.activity_bindphone)
public class BindPhoneActivity extends ThemedActivity {

    @ViewById(R.id.bindphone_title)
    Title bindphone_title;
    @ViewById(R.id.first_wechat_login_areanum)
            TextView first_wechat_login_areanum;
    @ViewById(R.id.first_wechat_login_bind_btn)
            CheckedTextView first_wechat_login_bind_btn;
    @ViewById(R.id.first_wechat_login_phonenum)
    EditText first_wechat_login_phonenum;
    @ViewById(R.id.first_wechat_login_pwd)
    EditText first_wechat_login_pwd;

    /**
     * Created in afterViews and disposed in onDestroy; the bind request's subscription is added
     * here so its callbacks stop once the page is gone.
     */
    private CompositeDisposable compositeDisposable;

    @AfterViews
    void afterViews() {
        MobclickAgent.onEvent(this, "BindingPhoneView");
        initTitle();
        compositeDisposable = new CompositeDisposable();
    }

    private void initTitle() {
        bindphone_title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindPhoneActivity.this.finish();
            }
        });
        //设置标题
        bindphone_title.setTitle(getResources().getString(R.string.bindphone));
    }

    //bindphone页绑定操作完成，进入info页，如果输入错误密码，则提示“密码错误”，仍在bindphone页停留
    @Click(R.id.first_wechat_login_bind_btn)
    void jumptobindfinish(){
        // Drops the first character of the area label, so a label such as +86 gives 86; the label
        // text comes from the chooser result handled in onActivityResult.
        final String areaCode = first_wechat_login_areanum.getText().toString().substring(1);
        final String username = first_wechat_login_phonenum.getText().toString().trim();
        String password = first_wechat_login_pwd.getText().toString().trim();
        // An empty phone number or password, after trimming, returns silently with no message and
        // no request.
        if (username.length() == 0)return;
        if (password.length() == 0)return;

        AppDefault appDefault = new AppDefault();
        String userid = appDefault.getUserid();
        String userkey = appDefault.getUserkey();
        UserDefault userDefult = new UserDefault(userid);
        // The login password saved for the current user id is sent along with the new phone
        // credentials.
        String oldPassword = userDefult.getLoginPassword();
        AuthService authService = new AuthService();
        authService.bindOldAccount(userkey, userid,oldPassword,username, areaCode, password).compose(new ThreadTransformer<Boolean>())
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        if (aBoolean){
                            //发送绑定成功消息
                            EventBus.getDefault().post(Event.WX_BIND_SUCCESS);
                            //调转到BindPhone2Activity。
                            Intent intent = new Intent(BindPhoneActivity.this, BindPhone2Activity_.class);
                            // The info page shows this joined string, so area code 86 and number
                            // 12345 become 008612345.
                            intent.putExtra("phonenum", "00" + areaCode + username);
                            startActivity(intent);
                            // Finishing after starting the info page means closing that page does
                            // not land back on this form.
                            BindPhoneActivity.this.finish();
                        }else {
                            PromptUtil.toast(getApplicationContext(), R.string.wrong_password);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Toast.makeText(getApplicationContext(), "绑定失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Click(R.id.first_wechat_login_areanum)
    void choosecountry() {
        Intent intent = new Intent(this, ChooseNumAreaActivity_.class);
        startActivityForResult(intent, 10111);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for request 10111 with result code 10001 updates the label; any other
        // result, such as backing out of the chooser, keeps the current area code.
        if (10111 == requestCode && resultCode == 10001) {
            String area_num_text = data.getStringExtra("number");
            first_wechat_login_areanum.setText(area_num_text);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where afterViews never created the set.
        if (compositeDisposable != null){
            compositeDisposable.dispose();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
