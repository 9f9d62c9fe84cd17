package com.obdevex.kids.components;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.soloader.SoLoader;
import com.obdevex.kids.TestServer;

import org.robolectric.shadows.ActivityReflector;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric host: used instead of MyApplication (Test+name); lets Fresco start without native libraries, and starts
 * the vendor server replacement first, so that what the app starts on creation already reaches it.
 */
public class TestMyApplication extends MyApplication {
    private final List<Activity> started = new ArrayList<>();

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        TestServer.start();
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity a) { started.add(a); }
            public void onActivityStopped(Activity a) { started.remove(a); }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { started.remove(a); }
        });
    }

    /**
     * Robolectric tears the app down after each test but keeps statics for the next test class, so an activity a test
     * left started stays in them (e.g. PushManager's listeners, which then take the next test's pushes): stop it.
     */
    @Override
    public void onTerminate() {
        for (Activity a : new ArrayList<>(started)) {
            reflector(ActivityReflector.class, a).performPause();
            reflector(ActivityReflector.class, a).performStop(true, "stop()");
        }
        super.onTerminate();
    }
}
