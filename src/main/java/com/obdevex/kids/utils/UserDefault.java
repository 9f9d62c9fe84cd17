/*
 * Reads and writes one user's login and profile values in a SharedPreferences file named "user_"
 * plus the user id, so each account on a device keeps separate values. String values go through
 * the private get and put helpers, which give null for an unset key and save with apply; the int
 * and boolean settings use the preferences directly, with 0 or false as the default.
 */
package com.obdevex.kids.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdevex.kids.components.MyApplication;

/** Settings of one user account, kept per user id. */
public class UserDefault {
    private final String userid;
    private final SharedPreferences sp;

    public UserDefault(String userid) {
        this.userid = userid;
        sp = MyApplication.getInstance().getSharedPreferences("user_" + userid, Context.MODE_PRIVATE);
    }

    public String getUserid() {
        return userid;
    }

    /**
     * Null, not an empty string, marks a value that was never stored, so callers must check for
     * null.
     */
    private String get(String key) {
        return sp.getString(key, null);
    }

    /**
     * apply writes to disk in the background; a get right after it already sees the new value in
     * memory.
     */
    private void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /** 0 phone login, 1 third-party (WX) login. */
    public int getAuthType() {
        // Default 0, so a user with no stored type counts as a phone login.
        return sp.getInt("authType", 0);
    }

    public void setAuthType(int type) {
        sp.edit().putInt("authType", type).apply();
    }

    public String getLoginUsername() {
        return get("loginUsername");
    }

    public void setLoginUsername(String v) {
        put("loginUsername", v);
    }

    public String getLoginPassword() {
        return get("loginPassword");
    }

    public void setLoginPassword(String v) {
        put("loginPassword", v);
    }

    public String getLoginCountry() {
        return get("loginCountry");
    }

    public void setLoginCountry(String v) {
        put("loginCountry", v);
    }

    public String getDisplayUsername() {
        return get("displayUsername");
    }

    public void setDisplayUsername(String v) {
        put("displayUsername", v);
    }

    public String getApiUsername() {
        return get("apiUsername");
    }

    public void setApiUsername(String v) {
        put("apiUsername", v);
    }

    public void setProducts(String v) {
        put("products", v);
    }

    public String getVedioUserid() {
        return get("videoUserid");
    }

    public void setVideoUserid(String v) {
        put("videoUserid", v);
    }

    public boolean isBindPhoneAccount() {
        return sp.getBoolean("bindPhoneAccount", false);
    }

    public void setIsBindPhoneAccount(boolean bound) {
        sp.edit().putBoolean("bindPhoneAccount", bound).apply();
    }

    /** Terminal ids joined by ";", or null when the user has none. */
    public String getTerminals() {
        // Read back exactly as stored; splitting on ";" is left to the caller.
        return get("terminals");
    }

    public void setTerminals(String v) {
        put("terminals", v);
    }

    public String getIconUrl() {
        return get("iconUrl");
    }

    public void setIconUrl(String v) {
        put("iconUrl", v);
    }

    public String getUserInfo() {
        return get("userInfo");
    }

    public void setuserInfo(String v) {
        put("userInfo", v);
    }

    /** 0 sound, 1 vibrate, 2 both, other silent. */
    public int getNotication() {
        // Default 0, so sound is the mode until another is chosen.
        return sp.getInt("notication", 0);
    }

    public void setNotication(int type) {
        sp.edit().putInt("notication", type).apply();
    }
}
