// Stand-in for the news SDK's init settings (app uid, listener, location).
package com.jaltalor.sdk.openapi;

import com.jaltalor.sdk.JaltalorServiceListener;

public class JaltalorServiceConfig {
    String appUid, location;
    JaltalorServiceListener listener;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final JaltalorServiceConfig c = new JaltalorServiceConfig();
        public Builder setAppUid(String uid) { c.appUid = uid; return this; }
        public Builder setJaltalorServiceListener(JaltalorServiceListener l) { c.listener = l; return this; }
        public Builder setLocation(String location) { c.location = location; return this; }
        public JaltalorServiceConfig build() { return c; }
    }
}
