// Stand-in for the shop SDK's YouzanToken: holds the session cookie of the shop's sign-in reply.
package com.youzan.androidsdk;

import org.json.JSONObject;

public class YouzanToken {
    private final String cookieKey, cookieValue;

    public YouzanToken(JSONObject json) {
        cookieKey = json.optString("cookie_key");
        cookieValue = json.optString("cookie_value");
    }

    public String getCookieKey() {
        return cookieKey;
    }

    public String getCookieValue() {
        return cookieValue;
    }
}
