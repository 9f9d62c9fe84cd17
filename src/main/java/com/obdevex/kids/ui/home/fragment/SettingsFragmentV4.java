/*
 * Builds the profile and settings tab of the home screen. It loads user info, fills the header and
 * account rows, and links each row to another screen or a dialog. onAttach takes the model from
 * the host activity, and onCreateView then builds the preference helpers and calls afterfindvbc.
 * afterfindvbc subscribes to model.getUserInfo() and registers with EventBus, so user info reaches
 * bindData from that subscription or from a posted GetUserInfoResult. Both paths store it in
 * userInfoResult first. onDestroyView releases the EventBus registration and the subscription;
 * logout sends a logout request off the main thread and returns to the login screen.
 */
package com.obdevex.kids.ui.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.BaseFragment;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dialog.CustomDialog;
import com.obdevex.kids.logic.PushManager;
import com.obdevex.kids.network.response.GetUserInfoResult;
import com.obdevex.kids.ui.about.AboutActivity_;
import com.obdevex.kids.ui.bindphone.BindPhone2Activity_;
import com.obdevex.kids.ui.bindphone.BindPhoneActivity_;
import com.obdevex.kids.ui.home.HomeModel;
import com.obdevex.kids.ui.home.HomeViewDelegate;
import com.obdevex.kids.ui.loginactivity.LoginActivity_;
import com.obdevex.kids.ui.my_notifyset.My_notify_setActivity_;
import com.obdevex.kids.ui.my_personalinfo.My_personalInfoActivity_;
import com.obdevex.kids.ui.offmaps.Offmaps_Activity_;
import com.obdevex.kids.ui.video.CyvabexDelegate;
import com.obdevex.kids.ui.wechat_offical_account.Wechat_offical_account_Activity_;
import com.obdevex.kids.ui.welfare.WelfareActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.FileUtil;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.UserDefault;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SettingsFragmentV4 extends BaseFragment {

    public TextView profile_version;
    private SimpleDraweeView profile_image;
    private TextView profile_me;
    private RelativeLayout profile_phone_num;
    private TextView profile_phone_num_needtochange;
    public TextView profile_login_account;
    private TextView profile_num_needtochange;
    private RelativeLayout profile_welfare;

    private AppDefault appDefault;
    private UserDefault userDefault;
    /**
     * Latest user info from the subscription or an event. It stays null until one arrives, which
     * is why the profile image click checks it before adding it as an extra.
     */
    private GetUserInfoResult userInfoResult;

    private HomeViewDelegate viewDelegate;

    private HomeModel model;

    /**
     * Holds the user-info subscription. It is created in onCreateView and disposed in
     * onDestroyView, so a late result cannot write into views that are gone.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Kept in a field so the popup's own button listeners can dismiss it. Each call to showExitPop
     * replaces it with a new window.
     */
    private PopupWindow popupWindow;

    @Override
    public int getTabImageId() {
        return R.drawable.tab_profile;
    }

    @Override
    public int getTabTextId() {
        return R.string.profile;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the host to be a BaseActivity whose model is a HomeModel, or the cast throws.
        // This must run before onCreateView, because afterfindvbc calls model.getUserInfo().
        viewDelegate = (HomeViewDelegate) ((BaseActivity) context).getViewDelegate();
        model = (HomeModel) ((BaseActivity) context).getModel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_v4, container, false);
        appDefault = new AppDefault();
        // Keyed by the stored user id, so it reads the settings of the user who is logged in now.
        // It must exist before afterfindvbc, which reads it straight away.
        userDefault = new UserDefault(appDefault.getUserid());
        compositeDisposable = new CompositeDisposable();
        afterfindvbc(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (appDefault.isShowWelfare()) {
            profile_welfare.setVisibility(View.GONE);
        } else {
            profile_welfare.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the views and then subscribes. If getUserInfo() emits at once, bindData runs inside
     * subscribe, so profile_image and profile_me must already be set.
     */
    private void afterfindvbc(View view) {
        profile_image = (SimpleDraweeView) view.findViewById(R.id.profile_image);
        profile_me = (TextView) view.findViewById(R.id.profile_me);
        profile_phone_num = (RelativeLayout) view.findViewById(R.id.profile_phone_num);
        profile_phone_num_needtochange = (TextView) view.findViewById(R.id.profile_phone_num_needtochange);
        profile_num_needtochange = (TextView) view.findViewById(R.id.profile_num_needtochange);
        profile_login_account = (TextView) view.findViewById(R.id.profile_login_account);
        profile_welfare = (RelativeLayout) view.findViewById(R.id.profile_welfare);

        profile_version = (TextView) view.findViewById(R.id.profile_version_text);
        Disposable disposable = model.getUserInfo().subscribe(new Consumer<GetUserInfoResult>() {
            @Override
            public void accept(GetUserInfoResult getUserInfoResult) throws Exception {
                userInfoResult = getUserInfoResult;
                bindData();
            }
        }, new Consumer<Throwable>() {
            // An empty error consumer leaves the header with its layout defaults on failure.
            // Passing one at all stops RxJava from treating the error as unhandled.
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });


        compositeDisposable.add(disposable);

        profile_version.setText("1.0.1");
        profile_version.setVisibility(View.VISIBLE);
        // Joins a leading space, "00", the country code and the username. For example, country "1"
        // and username "5550100" give " 0015550100". The event handler below writes the same text
        // without the leading space.
        profile_num_needtochange.setText(" 00" + userDefault.getLoginCountry() + userDefault.getLoginUsername());
        // Auth type 0 shows the login_account label and hides the phone row. Any other value shows
        // the phone row, whose text, colour and click target depend on whether a phone account is
        // bound.
        if (userDefault.getAuthType() == 0) {
            profile_login_account.setText(R.string.login_account);
            profile_phone_num.setVisibility(View.GONE);
        } else {
            profile_login_account.setText(R.string.login_account2);
            profile_phone_num.setVisibility(View.VISIBLE);
            if (userDefault.isBindPhoneAccount() == false) {
                profile_phone_num_needtochange.setText(R.string.unbundle);
                profile_phone_num_needtochange.setTextColor(Color.RED);

                profile_phone_num.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no terminals stored, the user goes straight to binding. Otherwise
                        // showDialog explains that binding is blocked for now.
                        if (TextUtils.isEmpty(userDefault.getTerminals())) {
                            Intent intent = new Intent(getActivity(), BindPhoneActivity_.class);
                            startActivity(intent);
                        } else {
                            showDialog();
                        }
                    }
                });


            } else {
                profile_phone_num_needtochange.setText(R.string.has_bind_phone_account);
                profile_phone_num_needtochange.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));

                profile_phone_num.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), BindPhone2Activity_.class);
                        // Passes the bound number in the same "00" + country + username form, with
                        // no leading space.
                        intent.putExtra("phonenum", "00" + userDefault.getLoginCountry() + userDefault.getLoginUsername());
                        startActivity(intent);
                    }
                });
            }
        }
        view.findViewById(R.id.profile_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), My_personalInfoActivity_.class);
                // If info has not arrived yet, or the request failed, the screen opens without the
                // "userinfo" extra.
                if (userInfoResult != null) {
                    intent.putExtra("userinfo", userInfoResult);
                }
                startActivity(intent);
            }
        });

        view.findViewById(R.id.profile_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), My_notify_setActivity_.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.profile_offical_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Wechat_offical_account_Activity_.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.profile_offmaps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Offmaps_Activity_.class);
                startActivity(intent);
            }
        });

        /**
         * 清除地图缓存
         */
        view.findViewById(R.id.clear_map_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
           showConfirmDialog();

            }
        });

        view.findViewById(R.id.profile_about_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutActivity_.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.profile_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitPop();
            }
        });

        profile_welfare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), WelfareActivity_.class));
            }
        });

        // Registers once for each view that is created, after every listener is set up.
        // onDestroyView undoes it, so a later onCreateView can register again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Checked first, so unregistering is skipped when registration never took place.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    /**
     * The onEventMainThread name makes EventBus deliver this on the main thread, so views can be
     * changed here. After binding, the model is given the icon URL stored in userDefault.
     */
    public void onEventMainThread(GetUserInfoResult getUserInfoResult) {
        userInfoResult = getUserInfoResult;
        bindData();
        model.updateUserIcon(userDefault.getIconUrl());
    }

    /**
     * Needs userInfoResult to be non-null when the auth type is 0, and both callers assign it just
     * before calling. An empty URL or name leaves the current image or text as it is. Other auth
     * types take the head URL from appDefault and the name from userDefault.
     */
    private void bindData() {
        if (userDefault.getAuthType() == 0) {
            String iconUrl = userDefault.getIconUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                profile_image.setImageURI(Uri.parse(iconUrl));
            }
            if (!TextUtils.isEmpty(userInfoResult.name)) {
                profile_me.setText(userInfoResult.name);
            }
        } else {
            String wxUserHeadUrl = appDefault.getWXUserHeadUrl();
            if (!TextUtils.isEmpty(wxUserHeadUrl)) {
                profile_image.setImageURI(Uri.parse(wxUserHeadUrl));
            }
            profile_me.setText(userDefault.getDisplayUsername());
        }
    }

    /**
     * WX_BIND_SUCCESS first rebuilds userDefault from a fresh AppDefault, so the getters read the
     * newly stored account. It then switches the phone row to its bound state, the same as the
     * bound branch in afterfindvbc. WX_UPDATE_SUCCESS only refreshes the account text from the
     * current userDefault, and other events are ignored.
     */
    public void onEvent(Event event) {
        switch (event) {
            case WX_BIND_SUCCESS:
                userDefault = new UserDefault(new AppDefault().getUserid());
                profile_phone_num_needtochange.setText(R.string.has_bind_phone_account);
                profile_phone_num_needtochange.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));

                profile_phone_num.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), BindPhone2Activity_.class);
                        intent.putExtra("phonenum", "00" + userDefault.getLoginCountry() + userDefault.getLoginUsername());
                        startActivity(intent);
                    }
                });
                profile_num_needtochange.setText("00" + userDefault.getLoginCountry() + userDefault.getLoginUsername());
                break;
            case WX_UPDATE_SUCCESS:
                profile_num_needtochange.setText("00" + userDefault.getLoginCountry() + userDefault.getLoginUsername());
                break;
        }
    }

    /**
     * The order matters here. The user id is read and handed to the thread before setUserid(null)
     * clears it, and push is stopped with the same AppDefault. The activity is finished after the
     * login screen starts, so Back does not return to the home screen.
     */
    private void userLogout() {
        AppDefault appDefault = new AppDefault();
        // Runs on its own thread because the request blocks. Logout goes ahead without waiting for
        // it to finish.
        new Thread(new LoginOutThread(appDefault.getUserid())).start();
        PushManager.stop(appDefault);
        appDefault.setUserid(null);
        CyvabexDelegate.logout();
        Intent intent = new Intent(getActivity(), LoginActivity_.class);
        startActivity(intent);
        getActivity().finish();
    }


    /**
     * Ends the user's Youzan SSO session.
     */
    static class LoginOutThread implements Runnable {

        /**
         * Captured when the object is built, because the stored id is cleared right after the
         * thread starts.
         */
        String userId;

        public LoginOutThread(String userId) {
            this.userId = userId;
        }

        @Override
        public void run() {
            String url = com.obdevex.kids.network.Host.of("https://uic.youzan.com/sso/open/logout");
            // Uses the application's shared OkHttpClient rather than building a new one.
            OkHttpClient okHttpClient = MyApplication.getInstance().getNetworkClient().okHttpClient();
            RequestBody body = new FormBody.Builder()
                    .add("client_id", "YOUR_CLIENT_ID")
                    .add("client_secret", "YOUR_CLIENT_SECRET")
                    .add("open_user_id", userId).build();
            Request request = new Request.Builder().url(url).post(body).build();
            Call call = okHttpClient.newCall(request);
            try {
                // A blocking call, which is why run must stay off the main thread. The reply and
                // any exception are only printed, and nothing is reported back to the UI.
                Response response = call.execute();
                String res = response.body().string();
                System.out.println("youzan " + res);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new dialog on every call, with one confirm button that has no listener, so tapping
     * it only closes the dialog.
     */
    private void showDialog() {
        new CustomDialog.Builder(getActivity())
                .setTitle("绑定提醒")
                .setText("当前账号已关注手表，请先解除所有关注手表，再绑定原手机账号")
                .setPositiveButton(R.string.sure, null)
                .build()
                .show();
    }


    /**
     * Built once on first use and reused after that. Its confirm listener dismisses the dialog
     * through this field.
     */
    private CustomDialog customDialog;


    /**
     * The dialog closes first, and then the folder is deleted on the main thread. deleteFolder's
     * boolean picks the success or failure toast, while an exception is only printed and shows no
     * toast.
     */
    private void showConfirmDialog() {
        if (customDialog == null) {
            customDialog = new CustomDialog.Builder(getActivity())
                    .setTitle("清除地图缓存")
                    .setText("您确定要清除地图缓存吗？")
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.dismiss();
                            //执行删除
                            try {
                                if(FileUtil.deleteFolder("/sdcard/amap")){
                                    PromptUtil.toast(getContext(),"清除完成");
                                }else {
                                    PromptUtil.toast(getContext(),"清除失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    })
                    .build();
        }
        customDialog.show();
    }




    /**
     * Builds a fresh popup on each call. It reuses the login-choice layout and relabels phoneLogin
     * as the logout action; that button dismisses the popup and then calls userLogout.
     */
    private void showExitPop(){

        LayoutInflater inflater=LayoutInflater.from(getActivity());
        View popupView=inflater.inflate(R.layout.popupwindow_login_choose, null);

        popupWindow=new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupView.findViewById(R.id.phoneLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                userLogout();
            }
        });
        popupView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        ((TextView)popupView.findViewById(R.id.phoneLogin)).setText("退出登录");

        // Every dismissal, whether by a button or an outside touch, passes through here and resets
        // the window alpha to 1. Without it the screen would stay dimmed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
                lp.alpha=1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
        // Dims the host window behind the popup while it is showing.
        lp.alpha=0.65f;
        getActivity().getWindow().setAttributes(lp);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        // Sets a transparent background, which lets outside touches dismiss the popup on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setAnimationStyle(R.style.pop_insert_from_bottom);
        // Pinned to the bottom of the activity's decor view, full width, using the slide-in style
        // set above.
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

    }
}
