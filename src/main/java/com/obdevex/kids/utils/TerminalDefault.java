/*
 * Stores per-watch flags in a SharedPreferences file named "terminal_" plus the watch id; the
 * group flag reads false until set and is written with apply, without waiting for the disk.
 */
package com.obdevex.kids.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdevex.kids.components.MyApplication;

/** Settings kept per watch. */
public class TerminalDefault {
    private final SharedPreferences sp;

    public TerminalDefault(String terminalid) {
        sp = MyApplication.getInstance().getSharedPreferences("terminal_" + terminalid, Context.MODE_PRIVATE);
    }

    public boolean getGroupIsDistrub() {
        return sp.getBoolean("groupIsDistrub", false);
    }

    public void setGroupIsDistrub(boolean v) {
        sp.edit().putBoolean("groupIsDistrub", v).apply();
    }
}
