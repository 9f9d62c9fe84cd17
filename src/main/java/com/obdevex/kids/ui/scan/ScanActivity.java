/*
 * Reads a watch code from the intent or the text field and sends an add-terminal request carrying
 * the stored user id and key. A code given in the intent is bound as soon as the views are ready;
 * otherwise the bind button starts the same path. The reply decides whether the screen closes: it
 * closes on success or when the request has to wait for approval, and stays open for another try
 * on any other code or on a request error.
 */
package com.obdevex.kids.ui.scan;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obdevex.kids.R;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.request.AddTerminalParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.view.Title;

import de.greenrobot.event.EventBus;

import io.reactivex.functions.Consumer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Adds a watch by the code on its QR label. A camera scanner is a device: the code comes from the
 * intent ("code", as a scanner hands it on) or is typed in; then the bind request goes out.
 */
@EActivity(R.layout.activity_scan)
public class ScanActivity extends ThemedActivity {
    /** Reply code of addterminal when the watch has an admin who must pass the request first. */
    static final int WAIT_PASS = 22;

    @ViewById(R.id.title)
    Title title;
    @ViewById(R.id.code_et)
    EditText code_et;
    @Extra("code")
    String code;

    @AfterViews
    void afterViews() {
        title.setTitle(R.string.add_watch);
        title.setLeftButton(R.mipmap.return_icon_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // An empty or missing extra leaves the field for typing; a non-empty one skips the button
        // and binds right away.
        if (!TextUtils.isEmpty(code)) {
            code_et.setText(code);
            bind();
        }
    }

    @Click(R.id.bind_btn)
    void bind() {
        // Trimmed, so a field holding only spaces counts as empty and is stopped before any
        // request goes out.
        String text = code_et.getText().toString().trim();
        if (text.length() == 0) {
            PromptUtil.toast(this, R.string.scan_hint);
            return;
        }
        AppDefault appDefault = new AppDefault();
        AddTerminalParams params = new AddTerminalParams(text);
        params.userid = appDefault.getUserid();
        params.userkey = appDefault.getUserkey();
        MyApplication.getInstance().getNetworkClient().socketRequest(BasicResult.class, params)
                .compose(new ThreadTransformer<BasicResult>())
                .subscribe(new Consumer<BasicResult>() {
                    @Override
                    public void accept(BasicResult result) throws Exception {
                        if (result.code == 0) {
                            // Posted before finishing, so subscribers to REFRESH_TERMINAL_LIST
                            // learn of the new watch as this screen closes.
                            EventBus.getDefault().post(Event.REFRESH_TERMINAL_LIST);
                            finish();
                        } else if (result.code == WAIT_PASS) {
                            PromptUtil.toast(getApplicationContext(), R.string.scan_wait_pass);
                            finish();
                        } else {
                            // Any other reply code keeps the screen and the typed code, so the
                            // user can correct it and press bind again.
                            PromptUtil.toast(getApplicationContext(), R.string.scan_bind_fail);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        PromptUtil.toast(getApplicationContext(), R.string.scan_bind_fail);
                    }
                });
    }
}
