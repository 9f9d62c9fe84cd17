/*
 * Wraps the "app_default" SharedPreferences file. Each getter reads one key with a fixed default,
 * and each setter writes that key with apply. Every instance opens the same file, so a new
 * AppDefault() anywhere sees the same values.
 */
package com.obdevex.kids.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdevex.kids.components.MyApplication;

/** App-wide settings: the logged-in account and flags that are not per user. */
public class AppDefault {
    private final SharedPreferences sp;

    public AppDefault() {
        // MyApplication's instance must already exist when this runs.
        sp = MyApplication.getInstance().getSharedPreferences("app_default", Context.MODE_PRIVATE);
    }

    public String getUserid() {
        // Null when the key was never set.
        return sp.getString("userid", null);
    }

    public void setUserid(String userid) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // getter called right after sees the new value.
        sp.edit().putString("userid", userid).apply();
    }

    public String getUserkey() {
        return sp.getString("userkey", null);
    }

    public void setUserkey(String userkey) {
        sp.edit().putString("userkey", userkey).apply();
    }

    public String getWXUserHeadUrl() {
        return sp.getString("wxUserHeadUrl", null);
    }

    public void setWXUserHeadUrl(String url) {
        sp.edit().putString("wxUserHeadUrl", url).apply();
    }

    public String getWXNickName() {
        return sp.getString("wxNickName", null);
    }

    public void setWXNickName(String name) {
        sp.edit().putString("wxNickName", name).apply();
    }

    public boolean isShowWelfare() {
        // False when the key was never set.
        return sp.getBoolean("showWelfare", false);
    }

    public void setIsShowWelfare(boolean show) {
        sp.edit().putBoolean("showWelfare", show).apply();
    }

    public void setIsShowAd(boolean show) {
        sp.edit().putBoolean("showAd", show).apply();
    }

    public int getMapUISettings() {
        // 0 when the key was never set.
        return sp.getInt("mapUISettings", 0);
    }

    public void setMapUISettings(int type) {
        sp.edit().putInt("mapUISettings", type).apply();
    }

    public String getPushClientId() {
        return sp.getString("pushClientId", null);
    }

    public void setPushClientId(String clientId) {
        sp.edit().putString("pushClientId", clientId).apply();
    }
}
