package com.obdevex.kids.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

/**
 * Shown while the watch is being set to call back for remote listening.
 */
public class MonitorDialog extends Dialog {
    public MonitorDialog(Activity activity) {
        super(activity);
        TextView text = new TextView(activity);
        text.setPadding(48, 48, 48, 48);
        text.setText("正在启动远程听音，请稍候...");
        setContentView(text);
        setCancelable(false);
    }
}
