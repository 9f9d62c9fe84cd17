/*
 * Builds the profile tab: avatar and name, login account, phone-binding row, version text, and
 * links to personal info, offline maps and welfare pages. Data comes from two places: AppDefault
 * and UserDefault settings read when the view is created, and the model's user-info stream, whose
 * result is stored in userInfoResult and drawn by bindData. The auth type decides which avatar and
 * name source is used and whether the phone row appears. EventBus is registered at the end of view
 * setup and unregistered in onDestroyView. Incoming events refresh the user info, close the
 * activity, or switch the phone row to its bound state.
 */
package com.obdevex.kids.ui.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.BaseFragment;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.dialog.CustomDialog;
import com.obdevex.kids.network.response.GetUserInfoResult;
import com.obdevex.kids.ui.bindphone.BindPhone2Activity_;
import com.obdevex.kids.ui.bindphone.BindPhoneActivity_;
import com.obdevex.kids.ui.home.HomeModel;
import com.obdevex.kids.ui.home.HomeViewDelegate;
import com.obdevex.kids.ui.my_personalinfo.My_personalInfoActivity_;
import com.obdevex.kids.ui.offmaps.Offmaps_Activity_;
import com.obdevex.kids.ui.welfare.WelfareActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.UserDefault;
import com.obdevex.kids.view.Title;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 我
 */
public class ProfileFragment extends BaseFragment {

    /**
     * Set in onAttach, ahead of onCreateView, because afterfindvbc subscribes to this model while
     * the view is being built.
     */
    private HomeModel model;
    private HomeViewDelegate viewDelegate;//介面上的view進行控制，並回調


    private Title titleView;
    private SimpleDraweeView profile_image;
    private View rootView;
    private RelativeLayout profile_welfare;
    private TextView profile_me;
    private TextView profile_phone_num_needtochange;
    private RelativeLayout profile_phone_num;
    private TextView profile_num_needtochange;
    private AppDefault appDefault;
    private UserDefault userDefault;
    private GetUserInfoResult userInfoResult;
    /**
     * Recreated in every onCreateView, because the one disposed in onDestroyView would dispose
     * anything added to it afterwards.
     */
    private CompositeDisposable compositeDisposable;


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
        // Both casts require the hosting context to be a BaseActivity that supplies a
        // HomeViewDelegate and a HomeModel.
        viewDelegate = (HomeViewDelegate) ((BaseActivity) context).getViewDelegate();
        model = (HomeModel) ((BaseActivity) context).getModel();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profile_first, container, false);
        appDefault = new AppDefault();
        // UserDefault is scoped to the current user id from AppDefault; WX_BIND_SUCCESS builds a
        // fresh one so that changed login values are read again.
        userDefault=new UserDefault(appDefault.getUserid());
        compositeDisposable = new CompositeDisposable();
        afterfindvbc(rootView);
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked in onResume rather than at creation, so the welfare row follows the setting
        // every time the tab comes back to the foreground.
        if (appDefault.isShowWelfare()) {
            profile_welfare.setVisibility(View.VISIBLE);
        }else {
            profile_welfare.setVisibility(View.GONE);
        }
    }

    /**
     * 查找控件，绑定数据和点击事件
     *
     * @param view
     */
    private void afterfindvbc(View view) {
        profile_image = (SimpleDraweeView) view.findViewById(R.id.profile_image);
        profile_me = (TextView) view.findViewById(R.id.profile_me);
        profile_phone_num_needtochange = (TextView) view.findViewById(R.id.profile_phone_num_needtochange);
        profile_phone_num = (RelativeLayout) view.findViewById(R.id.profile_phone_num);
        profile_welfare = (RelativeLayout) view.findViewById(R.id.profile_welfare);
        // The result must be stored before bindData runs, because bindData reads
        // userInfoResult.name. Errors are consumed with no action, so userInfoResult stays null
        // until a later GetUserInfoResult event arrives.
        Disposable getUserInfo = model.getUserInfo().subscribe(new Consumer<GetUserInfoResult>() {
            @Override
            public void accept(@NonNull GetUserInfoResult getUserInfoResult) throws Exception {
                userInfoResult=getUserInfoResult;
                bindData();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
            }
        });
        compositeDisposable.add(getUserInfo);
        TextView version = (TextView) view.findViewById(R.id.profile_version_text);
        version.setText("1.0.1");
        version.setVisibility(View.VISIBLE);

        //登录名
         profile_num_needtochange = (TextView) view.findViewById(R.id.profile_num_needtochange);
        // The account text is "00" followed by the country and then the username; for example,
        // country "44" and username "7000" give "00447000".
        profile_num_needtochange.setText("00" + userDefault.getLoginCountry() + userDefault.getLoginUsername());

        TextView profile_login_account = (TextView) view.findViewById(R.id.profile_login_account);

        // For auth type 0 the phone row is hidden. For any other type it is shown, and its click
        // action depends on whether a personal phone number is already bound.
        if (userDefault.getAuthType() == 0) {
            profile_login_account.setText(R.string.login_account);
            profile_phone_num.setVisibility(View.GONE);
        } else {
            profile_login_account.setText(R.string.login_account2);
            profile_phone_num.setVisibility(View.VISIBLE);
            if (!userDefault.isBindPhoneAccount()) {//未绑定本人手机号
                profile_phone_num_needtochange.setText(R.string.unbundle);
                profile_phone_num_needtochange.setTextColor(Color.RED);
                profile_phone_num.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For an unbound account, an empty or null terminal string leads straight
                        // to phone binding; otherwise a dialog explains that every followed watch
                        // must be removed first.
                        if (TextUtils.isEmpty(userDefault.getTerminals())) {
                            Intent intent = new Intent(getActivity(),BindPhoneActivity_.class);
                            startActivity(intent);
                        } else {
                            showDialog();
                        }
                    }
                });
            } else {//已绑定本人手机号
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
            }
        }
        view.findViewById(R.id.profile_image_rel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(getActivity(), My_personalInfoActivity_.class) ;
                // The extra is only added once the user info has loaded, so the personal-info page
                // can receive no "userinfo" at all.
                if (userInfoResult!=null){
                    intent.putExtra("userinfo", userInfoResult);
                }
                startActivity(intent);
            }
        });

        view.findViewById(R.id.profile_offical_account).setVisibility(View.GONE);
        view.findViewById(R.id.profile_offmaps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), Offmaps_Activity_.class);
                        startActivity(intent);
            }
        });

        profile_welfare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             startActivity(new Intent(getActivity(), WelfareActivity_.class));
            }
        });
        // Registration happens at the end of view setup; onDestroyView checks isRegistered before
        // unregistering, so it does not unregister a subscriber that was never registered.
        EventBus.getDefault().register(this);
    }

    private void showDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle("绑定提醒").setText("当前账号已关注手表，请先解除所有关注手表，再绑定原手机账号");
        builder.setPositiveButton(R.string.sure, null);
        builder.build().show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (compositeDisposable != null) {
            // Ends the user-info subscription, so its callback cannot call bindData against views
            // that have been destroyed.
            compositeDisposable.dispose();
        }
    }


    /**
     * Delivered on the main thread. The new result is stored, drawn, and then the stored icon URL
     * is passed to model.updateUserIcon.
     */
    public void onEventMainThread(GetUserInfoResult result) {
        userInfoResult=result;
        bindData();
        model.updateUserIcon(userDefault.getIconUrl());
    }
    /**
     * Only HOME_ACT_ClOS is handled, and it finishes the host activity; all other Event values are
     * ignored by this handler.
     */
    public void onEventMainThread(Event event) {
        switch (event) {
            case HOME_ACT_ClOS:
                getActivity().finish();
                break;
        }
    }

    private void bindData(){
        // Precondition: userInfoResult is non-null in the auth type 0 branch, which both callers
        // guarantee by assigning it first. Type 0 uses the stored icon and the server name, while
        // other types use the WX head URL and the stored display username.
        if (userDefault.getAuthType() == 0) {
            String icon=userDefault.getIconUrl();
            if (!TextUtils.isEmpty(icon)){
                profile_image.setImageURI(Uri.parse(icon));
            }
            if (!TextUtils.isEmpty(userInfoResult.name)) {
                profile_me.setText(userInfoResult.name);
            }
        } else {
            String url = appDefault.getWXUserHeadUrl();
            if (!TextUtils.isEmpty(url)){
                profile_image.setImageURI(Uri.parse(url));
            }
            profile_me.setText(userDefault.getDisplayUsername());
        }

    }

    /**
     * 微信绑定/更新成功后刷新账号显示。
     */
    public void onEvent(Event event) {
        // In EventBus 2, onEvent runs on the posting thread and receives the same Event objects as
        // onEventMainThread. The view updates here therefore assume the event was posted from the
        // main thread.
        switch (event) {
            case WX_BIND_SUCCESS:
                // The replacement is assigned to the field, so the click listener below reads the
                // new login country and username when it is tapped.
                UserDefault userDefault2 = new UserDefault(new AppDefault().getUserid());
                userDefault=userDefault2;
                profile_phone_num_needtochange.setText(R.string.has_bind_phone_account);
                profile_phone_num_needtochange.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
                profile_phone_num.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), BindPhone2Activity_.class);
                        intent.putExtra("phonenum", "00" + userDefault.getLoginCountry() +userDefault.getLoginUsername());
                        startActivity(intent);
                    }
                });
                profile_num_needtochange.setText("00" + userDefault.getLoginCountry() + userDefault.getLoginUsername());
                break;
            case WX_UPDATE_SUCCESS:
                // Only redraws the account text from the current userDefault, without reloading it
                // from storage.
                profile_num_needtochange.setText("00" + userDefault.getLoginCountry() + userDefault.getLoginUsername());
                break;

        }
    }

}
