/*
 * Connects the app to the CyvaBex calling SDK. Static methods start up and shut down the SDK. An
 * instance registers itself as the login callback and relays each login event to a
 * CyvabexLoginCallback. The expected order is initJustTalk once, then a new instance, then
 * startLogin, after which the SDK answers through the mtc* methods. A successful login starts
 * push, sets the audio codecs and registers four local receivers that turn call notifications into
 * VideoCallListener events, until unregister removes them.
 */
package com.obdevex.kids.ui.video;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.utils.Logger;
import com.cyvabex.cloud.juscall.JusCallConfig;
import com.cyvabex.cloud.juscall.MtcCallDelegate;
import com.cyvabex.cloud.juscall.MtcResource;
import com.cyvabex.cloud.juslogin.LoginDelegate;
import com.cyvabex.cloud.juspush.MiPush;
import com.cyvabex.cloud.lemon.MtcCallDb;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Bridges CyvaBex login callbacks and call broadcasts to the two listener interfaces. loginOk
 * tracks the outcome of the last login event.
 */
public class CyvabexDelegate implements LoginDelegate.Callback {

    /**
     * Set true only by mtcLoginOk and set false by the failure and both logout callbacks; an
     * auth-require event leaves it as it was.
     */
    public boolean loginOk;    //是否登录

    /**
     * May be null; every login callback checks it before use, and unregister clears it.
     */
    private CyvabexLoginCallback loginCallback;

    /**
     * Read by the broadcast receivers at each event and null-checked there, so events after
     * unregister reach no one.
     */
    private VideoCallListener videoListener;

    // 初始化 justtalk
    public static void initJustTalk(Application context) {
        int initRet;
        try {
            initRet = LoginDelegate.init(context, "YOUR_CYVABEX_APP_KEY");
            // Any result other than 1 stops setup here, leaving the call delegate and push
            // settings unconfigured; the caller gets no signal because the method returns nothing.
            if (initRet != 1) {
                return;
            }
            MtcCallDelegate.init(context);
            JusCallConfig.setCapacityEnabled("magnifier_enabled_key", false);
            MiPush.setCallPushParm();
            MtcResource.setPackageName("com.obdevex.kids");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void exitJustTalk() {
        LoginDelegate.destroy();
    }

    public void enterForeground() {
        LoginDelegate.enterForeground();
    }

    public void enterBackground() {
        LoginDelegate.enterBackground();
    }

    /**
     * Static, so it needs no instance; the outcome arrives later through mtcLogoutOk on whichever
     * instance is the registered callback.
     */
    public static void logout() {
        LoginDelegate.logout();
    }



    public CyvabexDelegate(CyvabexLoginCallback loginCallback, VideoCallListener videoListener) {
        this.loginCallback = loginCallback;
        this.videoListener = videoListener;
    }

    /**
     * Registers this instance as the SDK callback before logging in, so no login result can arrive
     * before this object can receive it; a later startLogin on another instance takes the callback
     * over. Exceptions are printed and swallowed, and loginOk stays unchanged.
     */
    public void startLogin(String id, String password, String loginParamJson) {
        try {
            LoginDelegate.setCallback(this);
            LoginDelegate.login(id, password, loginParamJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an outgoing call, passing every argument straight to the SDK; exceptions are printed
     * and dropped, so a failed start gives this method's caller no signal.
     */
    public void call(String number, String displayName, String peerDisplayName, boolean isVideo, Map<String, String> userData) {
        try {
            MtcCallDelegate.call(number, displayName, peerDisplayName, isVideo, userData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JusTalk回调
     **/
    @Override
    public void mtcLoginOk() {
        // The listener hears of success before push starts, the receivers are registered and
        // loginOk flips, so a listener that reads loginOk inside onLoginSuccess still sees false.
        if (loginCallback != null)
            loginCallback.onLoginSuccess();
        try {
            MiPush.start(MyApplication.getInstance().getApplicationContext(), "YOUR_MIPUSH_APP_ID",
                "YOUR_MIPUSH_APP_KEY");
        } catch (Exception e) {
            Logger.i("MiPush.start error");
        }
        setBroadcastListener();
        loginOk = true;
        // Of the three codecs named here only G729 stays enabled, and it is given priority 0.
        MtcCallDb.Mtc_CallDbSetAudioCodecEnable("opus", false);
        MtcCallDb.Mtc_CallDbSetAudioCodecEnable("AMR", false);
        MtcCallDb.Mtc_CallDbSetAudioCodecEnable("G729", true);
        MtcCallDb.Mtc_CallDbSetAudioCodecByPriority("G729", (short) 0);
    }

    @Override
    public void mtcLoginDidFail() {
        if (loginCallback != null)
            loginCallback.onLoginFailed();
        loginOk = false;
    }

    @Override
    public void mtcLogoutOk() {
        if (loginCallback != null)
            loginCallback.onLoginOutOk();
        // Push stops here and in mtcLogouted, and in both cases the call receivers stay registered
        // until unregister.
        MiPush.stop(MyApplication.getInstance().getApplicationContext());
        loginOk = false;
    }

    @Override
    public void mtcLogouted() {
        if (loginCallback != null)
            loginCallback.beLoginouted();
        MiPush.stop(MyApplication.getInstance().getApplicationContext());
        loginOk = false;
    }

    @Override
    public void mtcAuthRequire(String realm, String nonce) {
        if (loginCallback != null)
            loginCallback.onLoginAuthRequire(realm, nonce);
    }

    BroadcastReceiver callinReceiver;
    BroadcastReceiver callConnectedReceiver;
    BroadcastReceiver callFinishedReceiver;
    BroadcastReceiver callBeFinishedReceiver;

    /**
     * Unregisters any receivers left from an earlier login before creating new ones; without this
     * a second mtcLoginOk would add a second set and each notification would reach the listener
     * twice.
     */
    private void setBroadcastListener() {
        Context context = MyApplication.getInstance().getApplicationContext();
        if (callinReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(callinReceiver);
        }
        if (callConnectedReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(callConnectedReceiver);
        }
        if (callFinishedReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(callFinishedReceiver);
        }
        if (callBeFinishedReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(callBeFinishedReceiver);
        }

        callinReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (videoListener != null) {
                    videoListener.onCallinComing();
                }
            }
        };
        // Each receiver listens for one SDK action on the in-process LocalBroadcastManager, so
        // only broadcasts sent through it in this app arrive.
        LocalBroadcastManager.getInstance(context).registerReceiver(callinReceiver, new IntentFilter("MtcCallIncomingNotification"));

        callConnectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (videoListener != null) {
                    videoListener.onCallconnected();
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(callConnectedReceiver, new IntentFilter("MtcCallTalkingNotification"));

        callFinishedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (videoListener != null) {
                    videoListener.onCallFinished();
                }
            }
        };
        // This action and MtcCallTermedNotification both end in onCallFinished, so the listener
        // gets one call per termination notification received.
        LocalBroadcastManager.getInstance(context).registerReceiver(callFinishedReceiver, new IntentFilter("MtcCallDidTermNotification"));

        callBeFinishedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (videoListener != null) {
                    videoListener.onCallFinished();
                }
                String json;
                try {
                    // The extra is parsed as a JSON object; missing keys fall back to -1 for the
                    // ids and null for the description, e.g. an object holding only MtcCallIdKey 5
                    // logs 5, -1 and null.
                    json = intent.getStringExtra("extra_info");
                    JSONObject jObj = (JSONObject) new JSONTokener(json).nextValue();
                    int callId = jObj.optInt("MtcCallIdKey", -1);
                    int errorId = jObj.optInt("MtcCallStatusCodeKey", -1);
                    String desc = jObj.optString("MtcCallDescriptionKey", null);
                    Logger.i("MtcCallIdKey  " + callId);
                    Logger.i("MtcCallStatusCodeKey  " + errorId);
                    Logger.i("MtcCallDescriptionKey  " + desc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(callBeFinishedReceiver, new IntentFilter("MtcCallTermedNotification"));
    }

    /**
     * The receiver fields keep their old objects after this, and a later setBroadcastListener
     * unregisters them again before replacing them.
     */
    public void unregister(){
        // 移除视频通话监听
        Context context = MyApplication.getInstance().getApplicationContext();
        if (callinReceiver != null)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(callinReceiver);
        if (callConnectedReceiver != null)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(callConnectedReceiver);
        if (callFinishedReceiver != null)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(callFinishedReceiver);
        if (callBeFinishedReceiver != null)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(callBeFinishedReceiver);
        loginCallback = null;
        videoListener = null;
    }

    /**
     * Login state events forwarded from CyvaBex. beLoginouted corresponds to mtcLogouted.
     */
    public interface CyvabexLoginCallback {
        void onLoginSuccess();

        void onLoginFailed();

        void onLoginOutOk();

        void beLoginouted();

        void onLoginAuthRequire(String realm, String nonce);
    }

    /**
     * Call state events taken from CyvaBex local broadcasts. onCallFinished covers both
     * termination notifications.
     */
    public interface VideoCallListener {
        void onCallinComing();

        void onCallconnected();

        void onCallFinished();
    }
}
