package com.obdevex.kids.components;

import com.facebook.soloader.SoLoader;

/** Robolectric host: used instead of MyApplication (Test+name); lets Fresco start without native libraries. */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
