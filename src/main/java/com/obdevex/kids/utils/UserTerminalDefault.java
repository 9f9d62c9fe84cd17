/*
 * Keeps the group icon's local path and id for one user-watch relation in a SharedPreferences file
 * named "userterminal_" plus the relation id; both read as null until set, and writes use apply
 * without waiting for the disk.
 */
package com.obdevex.kids.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdevex.kids.components.MyApplication;

/** Settings kept per user-watch relation (the group icon made for it). */
public class UserTerminalDefault {
    private final SharedPreferences sp;

    public UserTerminalDefault(String userterminalid) {
        sp = MyApplication.getInstance().getSharedPreferences("userterminal_" + userterminalid, Context.MODE_PRIVATE);
    }

    public String getGroupIconPath() {
        return sp.getString("groupIconPath", null);
    }

    public void setGroupIconPath(String v) {
        sp.edit().putString("groupIconPath", v).apply();
    }

    public String getGroupIconId() {
        return sp.getString("groupIconId", null);
    }

    public void setGroupIconId(String v) {
        sp.edit().putString("groupIconId", v).apply();
    }
}
