/*
 * Settings menu for the account: it opens the notice settings and about screens, and logs out
 * after a confirmation dialog.
 */
package com.obdevex.kids.ui.mysetting;

import android.content.Intent;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.dialog.CustomDialog;
import com.obdevex.kids.logic.PushManager;
import com.obdevex.kids.ui.about.AboutActivity_;
import com.obdevex.kids.ui.loginactivity.LoginActivity_;
import com.obdevex.kids.ui.my_notifyset.My_notify_setActivity_;
import com.obdevex.kids.ui.video.CyvabexDelegate;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/** The account's settings: notices, about, log out. */
@EActivity(R.layout.activity_my_setting)
public class MySettingActivity extends ThemedActivity {
    @ViewById(R.id.setting_title)
    Title setting_title;

    @AfterViews
    void afterViews() {
        setting_title.setTitle(R.string.setting_title);
        setting_title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Click(R.id.setting_notify)
    void notifySet() {
        startActivity(new Intent(this, My_notify_setActivity_.class));
    }

    @Click(R.id.setting_about)
    void about() {
        startActivity(new Intent(this, AboutActivity_.class));
    }

    @Click(R.id.setting_quit)
    void quit() {
        // A one-element array lets the button listener reach the dialog, which exists only after
        // build() returns.
        final CustomDialog[] dialog = new CustomDialog[1];
        dialog[0] = new CustomDialog.Builder(this)
                .setTitle(R.string.setting_quit)
                .setText(R.string.setting_quit_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed first because logout finishes this activity.
                        dialog[0].dismiss();
                        logout();
                    }
                }).build();
        dialog[0].show();
    }

    /** As the profile tab's log out: push and video sign-in stop, the user id goes, the launcher opens on a new task. */
    void logout() {
        AppDefault appDefault = new AppDefault();
        // Push is stopped while the user id is still stored, before it is set to null.
        PushManager.stop(appDefault);
        appDefault.setUserid(null);
        CyvabexDelegate.logout();
        Intent intent = new Intent(this, LoginActivity_.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so back cannot return to
        // signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
