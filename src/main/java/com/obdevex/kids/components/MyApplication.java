package com.obdevex.kids.components;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.aliyun.da.render.AdClient;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.obdevex.kids.dao.DaoMaster;
import com.obdevex.kids.dao.DaoSession;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.utils.NetUtil;

import java.util.Random;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class MyApplication extends Application {
    private static MyApplication instance;

    /** Set once a login (typed or silent) has succeeded in this process. */
    public boolean isLogin;
    /** Push client state: 1 started, 2 stopped. */
    public int push_state_local;
    /** Whether the server has taken the push client id. */
    public boolean server_ok;
    /** Started activities; 0 means the app is in the background. */
    public int count;

    private NetworkClient networkClient;
    private DaoSession daoSession;
    private final PublishSubject<Boolean> networkSubject = PublishSubject.create();
    private final Random random = new Random();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        networkClient = new NetworkClient(this);
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "data").getWritableDb()).newSession();
        Fresco.initialize(this);
        AdClient.getInstance().init(this);
        com.jaltalor.sdk.push.PushManager.init(null, new com.obdevex.kids.utils.AppDefault().getUserid(), this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity a) { count++; }
            public void onActivityStopped(Activity a) { count--; }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                networkSubject.onNext(NetUtil.checkNet(context));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public NetworkClient getNetworkClient() {
        return networkClient;
    }

    public DaoSession getDefaultSession() {
        return daoSession;
    }

    /** Emits true when the network comes back, false when it is lost. */
    public Observable<Boolean> getNetworkObservable() {
        return networkSubject;
    }

    /** A non-negative random number (callers bound it by their list's size). */
    public int getRandomNumber() {
        return random.nextInt(Integer.MAX_VALUE);
    }
}
