/*
 * Shows the profile tab of the home screen, filling in the user's avatar, name, login account and
 * phone-binding row, and linking each entry to its own screen. The host activity must be a
 * BaseActivity whose model is a HomeModel, because onAttach takes the model from it before
 * onCreateView needs it. afterfindvbc finds the views, subscribes to the model's user info, sets
 * the click and scroll listeners, and registers with EventBus. The fetched GetUserInfoResult is
 * kept in a field and rendered by bindData. EventBus events later refresh the avatar and name or
 * the phone row, and onDestroyView unregisters and disposes the subscriptions.
 */
package com.obdevex.kids.ui.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.obdevex.kids.ui.home.HomeModel;
import com.obdevex.kids.ui.home.HomeViewDelegate;
import com.obdevex.kids.ui.home.OnObserveScrollChangedListener4;
import com.obdevex.kids.ui.my_personalinfo.My_personalInfoActivity_;
import com.obdevex.kids.ui.mysetting.MySettingActivity_;
import com.obdevex.kids.ui.offmaps.Offmaps_Activity_;
import com.obdevex.kids.ui.wechat_offical_account.Wechat_offical_account_Activity_;
import com.obdevex.kids.ui.welfare.WelfareActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.DensityUtil;
import com.obdevex.kids.utils.UserDefault;
import com.obdevex.kids.view.ObserveScrollView4;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Supplies its tab label and icon through getTabTextId and getTabImageId, and keeps its view
 * references in fields so that the EventBus callbacks can update them after setup.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * Both are taken from the host activity in onAttach; only model is used here, to fetch user
     * info and to push the icon URL.
     */
    private HomeViewDelegate viewDelegate;
    private HomeModel model;

    private SimpleDraweeView profile_image;
    private TextView profile_me;
    private TextView setting_tv;
    private TextView profile_login_account;
    private RelativeLayout profile_phone_num;
    private TextView profile_phone_num_needtochange;
    private TextView profile_num_needtochange;
    private RelativeLayout profile_welfare;
    private RelativeLayout profile_store;
    private TextView setting_title;
    private ObserveScrollView4 scrollView;

    private UserDefault userDefault;
    private AppDefault appDefault;
    /**
     * Stays null until the model emits or an EventBus result arrives, so the avatar click only
     * attaches it when it is present.
     */
    private GetUserInfoResult userInfoResult;
    /**
     * Created in onCreateView and disposed in onDestroyView, so a reply that arrives after the
     * view is gone is not delivered to bindData.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    public int getTabTextId() {
        return R.string.profile;
    }

    @Override
    public int getTabImageId() {
        return R.drawable.tab_profile;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The casts throw ClassCastException unless the host is a BaseActivity whose delegate and
        // model are the home types.
        viewDelegate = (HomeViewDelegate)((BaseActivity) context).getViewDelegate();
        model = (HomeModel)((BaseActivity) context).getModel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings,container,false);
        // The preferences are read for the user id stored in AppDefault at the moment the view is
        // created; onEvent rebuilds them when a bind succeeds.
        appDefault = new AppDefault();
        userDefault = new UserDefault(appDefault.getUserid());
        compositeDisposable = new CompositeDisposable();
        // This must run after userDefault and compositeDisposable are set, because it reads the
        // first and adds to the second.
        afterfindvbc(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void afterfindvbc(View view) {
        profile_image = (SimpleDraweeView)view.findViewById(R.id.profile_image);
        profile_me = (TextView) view.findViewById(R.id.profile_me);//数据可变
        setting_tv = (TextView) view.findViewById(R.id.setting_tv);
        profile_login_account = (TextView) view.findViewById(R.id.profile_login_account);
        profile_phone_num = (RelativeLayout) view.findViewById(R.id.profile_phone_num);
        profile_phone_num_needtochange = (TextView) view.findViewById(R.id.profile_phone_num_needtochange);
        profile_num_needtochange = (TextView) view.findViewById(R.id.profile_num_needtochange);
        profile_welfare = (RelativeLayout) view.findViewById(R.id.profile_welfare);
        profile_store = (RelativeLayout) view.findViewById(R.id.profile_store);
        setting_title = (TextView) view.findViewById(R.id.setting_title);
        scrollView = (ObserveScrollView4) view.findViewById(R.id.scrollView4);

        // When the model emits, the result is stored and the header is redrawn; an error does
        // nothing, so the header keeps whatever it showed before.
        Disposable responseDisposable = model.getUserInfo().subscribe(new Consumer<GetUserInfoResult>() {
            @Override
            public void accept(GetUserInfoResult getUserInfoResult) throws Exception {
                userInfoResult = getUserInfoResult;
                bindData();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
        compositeDisposable.add(responseDisposable);

        // Shows the saved login username on its own until a WX event replaces it with the full
        // number.
        profile_num_needtochange.setText(userDefault.getLoginUsername());

        // Auth type 0 never shows the phone row; any other type shows it only when the account
        // reports a bound phone.
        if (userDefault.getAuthType()==0){
            profile_login_account.setText(R.string.login_account);
            profile_phone_num.setVisibility(View.GONE);
        } else {
            profile_login_account.setText(R.string.login_account2);
            if (!userDefault.isBindPhoneAccount()){
                profile_phone_num.setVisibility(View.GONE);
            }
            else {
                profile_phone_num.setVisibility(View.VISIBLE);
                profile_phone_num_needtochange.setText(R.string.has_bind_phone_account);
                profile_phone_num_needtochange.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));

                profile_phone_num.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), BindPhone2Activity_.class);
                        // The extra is "00", then the country, then the username, so country 86
                        // with username 13800000000 gives "008613800000000".
                        intent.putExtra("phonenum","00" + userDefault.getLoginCountry()+ userDefault.getLoginUsername());
                        startActivity(intent);
                    }
                });
            }
        }

        // The title is shown once the page has scrolled past this height
        final int high = DensityUtil.dip2px(getActivity(),32f);
        // Only the first argument decides visibility: if 32dp converts to 64 pixels, a value of 50
        // hides the title and 70 shows it.
        scrollView.setOnScrollChangedListener4(new OnObserveScrollChangedListener4() {
            @Override
            public void onScrollChanged(int l, int t) {
                if (l < high){
                    setting_title.setVisibility(View.GONE);
                } else {
                    setting_title.setVisibility(View.VISIBLE);
                }
            }
        });

        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), My_personalInfoActivity_.class);
                // The extra is left out until user info has loaded, so the personal-info screen
                // may start without it.
                if (userInfoResult != null){
                    intent.putExtra("userinfo",userInfoResult);
                }
                startActivity(intent);
            }
        });

        view.findViewById(R.id.profile_offical_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Wechat_offical_account_Activity_.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.profile_offmaps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   //off_maps
                Intent intent = new Intent(getActivity(), Offmaps_Activity_.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.setting_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MySettingActivity_.class);
                startActivity(intent);
            }
        });
        profile_welfare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(getActivity(), WelfareActivity_.class);
                startActivity(intent);
            }
        });

        profile_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store tab is switched by whoever receives this event, not by this fragment.
                EventBus.getDefault().post(Event.SELECT_STORE_FRAGMENT);
            }
        });
        // Registering last means onEvent and onEventMainThread can only run once every view field
        // is found, since both touch those views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The guard avoids unregistering a fragment that never got as far as registering.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        // Null only if the view was never created, since onCreateView assigns it.
        if (compositeDisposable != null){
            compositeDisposable.dispose();
        }
    }
       /**
        * By EventBus naming convention this runs on the main thread for each posted
        * GetUserInfoResult. It redraws the header and then passes the saved icon URL to the model.
        */
       public void onEventMainThread(GetUserInfoResult getUserInfoResult){
        userInfoResult = getUserInfoResult;
        bindData();
        model.updateUserIcon(userDefault.getIconUrl());
    }

    //刷新数据  sp
    private void bindData(){
       // Auth type 0 takes the avatar from the user preferences and the name from userInfoResult,
       // so that field must be set first. Other types use the WeChat head URL and the stored
       // display name. An empty URL or name leaves the current view unchanged.
       if (userDefault.getAuthType() == 0){
           String iconUrl = userDefault.getIconUrl();
           if(!TextUtils.isEmpty(iconUrl)){
               profile_image.setImageURI(Uri.parse(iconUrl));
           }
           if(!TextUtils.isEmpty(userInfoResult.name)){
               profile_me.setText(userInfoResult.name);
           }
       } else {
           String wxUserHeadUrl = appDefault.getWXUserHeadUrl();
           if(!TextUtils.isEmpty(wxUserHeadUrl)){
               profile_image.setImageURI(Uri.parse(wxUserHeadUrl));
           }
           profile_me.setText(userDefault.getDisplayUsername());
       }
    }
    //观察者  event  关键字
    public void onEvent(Event event){
        // Events other than the two WX cases are ignored.
        switch (event){
            case WX_BIND_SUCCESS:
                // Rebuilt from a fresh AppDefault so that the country and username read below
                // reflect the newly bound account.
                userDefault = new UserDefault(new AppDefault().getUserid());
                profile_phone_num.setVisibility(View.VISIBLE);
                profile_phone_num_needtochange.setText(R.string.has_bind_phone_account);
                profile_phone_num_needtochange.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));

                profile_phone_num.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), BindPhone2Activity_.class);
                        intent.putExtra("phonenum","00" + userDefault.getLoginCountry()+ userDefault.getLoginUsername());
                        startActivity(intent);
                    }
                });
                // Replaces the plain username shown at setup with the "00" + country + username
                // form.
                profile_num_needtochange.setText("00"+userDefault.getLoginCountry()+userDefault.getLoginUsername());

                break;
            case WX_UPDATE_SUCCESS:
                // Reuses the current userDefault rather than rebuilding it, so it shows the values
                // those preferences return now.
                profile_num_needtochange.setText("00"+userDefault.getLoginCountry()+userDefault.getLoginUsername());
                break;
            default:
                break;
        }
    }

    /**
     * Shows a fixed title and message with a single confirm button whose listener is null.
     */
    private void showDialog() {
        new com.obdevex.kids.dialog.CustomDialog.Builder(getActivity())
                .setTitle("绑定提醒")
                .setText("当前账号已关注手表，请先解除所有关注手表，再绑定原手机账号")
                .setPositiveButton(R.string.sure, null)
                .build()
                .show();
    }
}
