/*
 * Logs the user in against the app's socket API, with a phone account or with a WeChat identity
 * fetched through the UMeng share SDK, and persists the returned ids in AppDefault and a per-user
 * UserDefault. Every request method returns an Observable<Boolean> that maps a result code of 0 to
 * true after saving, and anything else to false. The WeChat path runs in order: doOauthVerifyWX
 * stores the WeChat nickname and avatar, then logs in by unnid; when the account has no phone, the
 * request params are posted on EventBus. wxRegist and the bindOldAccount overloads take the same
 * unnid, nickname and registtype fields and save the user the same way.
 */
package com.obdevex.kids.logic;

import android.app.Activity;
import android.text.TextUtils;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.BindUserRelationParams;
import com.obdevex.kids.network.request.BindUserRelationSetParams;
import com.obdevex.kids.network.request.LoginOtherParams;
import com.obdevex.kids.network.request.LoginOtherUpdateParams;
import com.obdevex.kids.network.request.LoginParams;
import com.obdevex.kids.network.response.LoginOtherResult;
import com.obdevex.kids.network.response.LoginResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.utils.UserDefault;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.Map;

public class AuthService {

    /**
     * Avatar URL from the last WeChat lookup, shared by all instances; a successful third-party
     * login, first bind or registration sets it back to null through updateUserIcon.
     */
    private static String iconurl;

    public AuthService() {
    }

    /**
     * 获取微信用户信息
     *
     * @param activity
     * @return
     */
    public Observable<Boolean> doOauthVerifyWX(Activity activity) {
        SHARE_MEDIA media = SHARE_MEDIA.WEIXIN;
        OauthObservable observable = new OauthObservable(media, activity);
        // The OAuth step emits one array of uid, nickname and avatar URL; on error, cancel or
        // empty data its entries stay null.
        return Observable.create(observable).flatMap(new Function<String[], ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(@NonNull String[] strings) throws Exception {
                // A null uid means WeChat returned no user, so the flow ends with false without
                // any network request.
                if (strings[0] == null) {
                    return Observable.just(false);
                }
                // Name and avatar become empty strings so neither the stored values nor the login
                // params are null.
                strings[1] = strings[1] == null ? "" : strings[1];
                strings[2] = strings[2] == null ? "" : strings[2];
                iconurl = strings[2];

                AppDefault appDefault = new AppDefault();
                appDefault.setWXUserHeadUrl(strings[2]);
                appDefault.setWXNickName(strings[1]);
                // The int literal 1 selects the third-party overload of eiotAuth, with registtype
                // 1 meaning WeChat and the uid sent as unnid.
                return eiotAuth(strings[0], strings[1], 1, false).compose(new ThreadTransformer<Boolean>());
            }
        });
    }

    /**
     * Phone-account login: on code 0 saves userid and userkey in AppDefault and the profile in the
     * UserDefault for that userid.
     */
    public Observable<Boolean> eiotAuth(String username, String password, String countryCode, final boolean isAutoLogin) {
        NetworkClient client = MyApplication.getInstance().getNetworkClient();
        LoginParams loginParams = new LoginParams(username, password, countryCode);
        return client.<LoginResult>socketRequest(LoginResult.class, loginParams).map(new Function<LoginResult, Boolean>() {
            @Override
            public Boolean apply(@NonNull LoginResult loginResult) throws Exception {
                if (loginResult.code != 0) {
                    return false;
                }
                else {
                    AppDefault appDefault = new AppDefault();
                    appDefault.setUserid(loginResult.result.userid);
                    appDefault.setUserkey(loginResult.result.userkey);
                    UserDefault defaultAuth = new UserDefault(loginResult.result.userid);
                    // An auto-login leaves the stored auth type and credentials as they are; only
                    // a manual login overwrites them.
                    if (!isAutoLogin) {
                        defaultAuth.setAuthType(0);
                        defaultAuth.setLoginUsername(username);
                        defaultAuth.setLoginPassword(password);
                        defaultAuth.setLoginCountry(countryCode);
                    }
                    defaultAuth.setDisplayUsername(loginResult.result.nickname);
                    defaultAuth.setApiUsername(loginResult.result.username);
                    defaultAuth.setProducts(loginResult.result.products);
                    defaultAuth.setVideoUserid(loginResult.result.videouserid);
                    MyApplication.getInstance().isLogin = true;
                }
                return true;
            }
        });
    }

    /**
     * @param unnid
     * @param nickname
     * @param registtype 1微信
     * @param isAutoLogin 是否是自动登录
     * @return
     */
    public Observable<Boolean> eiotAuth(final String unnid, String nickname, int registtype, final boolean isAutoLogin) {
        NetworkClient client = MyApplication.getInstance().getNetworkClient();
        final LoginOtherParams params = new LoginOtherParams(nickname, unnid, registtype);
        return client.<LoginOtherResult>socketRequest(LoginOtherResult.class, params).map(new Function<LoginOtherResult, Boolean>() {
            @Override
            public Boolean apply(@NonNull LoginOtherResult loginOtherResult) throws Exception {
                if (loginOtherResult.code != 0) {
                    return false;
                }
                else if (TextUtils.isEmpty(loginOtherResult.result.phone)) {
                    EventBus.getDefault().post(params);
                    return false;
                }
                saveUserInfo(unnid, loginOtherResult, isAutoLogin);

                // Only non-empty when doOauthVerifyWX ran before this call.
                if(!TextUtils.isEmpty(iconurl)){
                    updateUserIcon(iconurl);
                }
                return true;
            }
        });
    }

    /**
     * Sets the shared static avatar URL back to null so a later login does not see it.
     */
    private void updateUserIcon(String iconurl) {
        this.iconurl = null;
    }

    /**
     * Persists a successful third-party result: userid and userkey go to AppDefault, everything
     * else to the UserDefault keyed by the returned userid.
     */
    private void saveUserInfo(final String unnid, LoginOtherResult loginOtherResult, boolean isAutoLogin){
        AppDefault appDefault = new AppDefault();
        appDefault.setUserid(loginOtherResult.result.userid);
        appDefault.setUserkey(loginOtherResult.result.userkey);
        UserDefault defaultAuth = new UserDefault(loginOtherResult.result.userid);
        if (!isAutoLogin) {
            defaultAuth.setAuthType(1);
            // The unnid is stored as the login password, with auth type 1 as opposed to the 0
            // written by the phone login.
            defaultAuth.setLoginPassword(unnid);
            // 使用微信昵称
            String wxNickName = appDefault.getWXNickName();
            // Depends on doOauthVerifyWX having saved the nickname in AppDefault first.
            defaultAuth.setDisplayUsername(wxNickName);
        }
        // type 为 "1" 表示用户绑定了手机号
        defaultAuth.setIsBindPhoneAccount("1".equals(loginOtherResult.result.type));
        // Unlike the phone login, phone number and area code come from the server result and are
        // written even on auto-login.
        defaultAuth.setLoginUsername(loginOtherResult.result.phonea);
        defaultAuth.setLoginCountry(loginOtherResult.result.areacode);
        defaultAuth.setApiUsername(loginOtherResult.result.username);
        defaultAuth.setProducts(loginOtherResult.result.products);
        defaultAuth.setVideoUserid(loginOtherResult.result.videouserid);
        MyApplication.getInstance().isLogin = true;
    }

    /**
     * Binds the WeChat identity to an existing account given by username, area and password;
     * success is saved as a manual login.
     */
    public Observable<Boolean> bindOldAccount(final String unnid, String nickname, int registtype, String user_name, final String area, String pwd){

        final BindUserRelationParams params = new BindUserRelationParams(nickname, unnid, registtype, area, user_name, pwd);
        NetworkClient client = MyApplication.getInstance().getNetworkClient();
        return client.<LoginOtherResult>socketRequest(LoginOtherResult.class, params).map(new Function<LoginOtherResult, Boolean>() {
            @Override
            public Boolean apply(@NonNull LoginOtherResult loginOtherResult) throws Exception {
                if (loginOtherResult.code != 0) {
                    return false;
                }
                saveUserInfo(unnid, loginOtherResult, false);

                if(!TextUtils.isEmpty(iconurl)){
                    updateUserIcon(iconurl);
                }
                return true;
            }
        });
    }

    /**
     * Registers the WeChat identity with a phone username and area code and, on success, saves it
     * like a manual third-party login.
     */
    public Observable<Boolean> wxRegist(final String unnid, String nickname, int registtype, String user_name, final String area){
        final LoginOtherUpdateParams params = new LoginOtherUpdateParams(nickname, unnid, registtype, area, user_name);
        NetworkClient client = MyApplication.getInstance().getNetworkClient();
        return client.<LoginOtherResult>socketRequest(LoginOtherResult.class, params).map(new Function<LoginOtherResult, Boolean>() {
            @Override
            public Boolean apply(@NonNull LoginOtherResult loginOtherResult) throws Exception {
                if (loginOtherResult.code != 0) {
                    return false;
                }
                saveUserInfo(unnid, loginOtherResult, false);

                if(!TextUtils.isEmpty(iconurl)){
                    updateUserIcon(iconurl);
                }
                return true;
            }
        });
    }

    /**
     * Binds to an account identified by its userid and userkey instead of nickname and registtype;
     * unlike the other methods here it leaves the shared avatar URL in place.
     */
    public Observable<Boolean> bindOldAccount(String userkey, String userid, final String unnid, String user_name, final String area, String pwd){

        final BindUserRelationSetParams params = new BindUserRelationSetParams(userid, userkey, unnid, area, user_name, pwd);
        NetworkClient client = MyApplication.getInstance().getNetworkClient();
        return client.<LoginOtherResult>socketRequest(LoginOtherResult.class, params).map(new Function<LoginOtherResult, Boolean>() {
            @Override
            public Boolean apply(@NonNull LoginOtherResult loginOtherResult) throws Exception {
                if (loginOtherResult.code != 0) {
                    return false;
                }
                saveUserInfo(unnid, loginOtherResult, false);
                return true;
            }
        });
    }


    /**
     * Adapts the callback-based getPlatformInfo call to an Observable: each callback emits the one
     * userInfo array and completes, and the isDisposed checks skip emitting once the subscriber is
     * gone.
     */
    private static class OauthObservable implements ObservableOnSubscribe<String[]> {

        SHARE_MEDIA platform;
        Activity activity;
        String[] userInfo;


        public OauthObservable(SHARE_MEDIA platform, Activity activity) {
            this.platform = platform;
            this.activity = activity;
            // Holds uid, name and avatar URL in that order; stays null until onComplete fills it,
            // which is how a failure reaches the flatMap.
            userInfo = new String[3];
        }

        @Override
        public void subscribe(@NonNull final ObservableEmitter<String[]> e) throws Exception {
            UMAuthListener listener = new UMAuthListener() {

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    t.printStackTrace();
                    if (!e.isDisposed()) {
                        e.onNext(userInfo);
                        e.onComplete();
                    }
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    if (data == null || data.isEmpty()) {
                        if (!e.isDisposed()) {
                            e.onNext(userInfo);
                            e.onComplete();
                        }
                        return;
                    }
                    userInfo[0] = data.get("uid");
                    userInfo[1] = data.get("name");
                    userInfo[2] = data.get("iconurl");
                    if (!e.isDisposed()) {
                        e.onNext(userInfo);
                        e.onComplete();
                    }
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    if (!e.isDisposed()) {
                        e.onNext(userInfo);
                        e.onComplete();
                    }
                }

                @Override
                public void onStart(SHARE_MEDIA platform) {
                }

            };
            // The request starts only when the Observable from doOauthVerifyWX is subscribed.
            UMShareAPI.get(activity).getPlatformInfo(activity, platform, listener);
        }


    }
}
