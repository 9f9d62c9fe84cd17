// Stand-in for the call SDK's codec settings, kept per codec name.
package com.cyvabex.cloud.lemon;

import java.util.HashMap;
import java.util.Map;

public class MtcCallDb {
    private static final Map<String, Boolean> enabled = new HashMap<>();
    private static final Map<String, Short> priority = new HashMap<>();

    public static synchronized int Mtc_CallDbSetAudioCodecEnable(String codec, boolean enable) {
        enabled.put(codec, enable);
        return 0;
    }

    public static synchronized int Mtc_CallDbSetAudioCodecByPriority(String codec, short prio) {
        priority.put(codec, prio);
        return 0;
    }
}
