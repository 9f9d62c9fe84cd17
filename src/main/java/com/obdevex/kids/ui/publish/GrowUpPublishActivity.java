/*
 * Sends the typed text as a new growup diary entry for the watch through socketRequestV5. It tells
 * the user whether the entry was saved and closes only on success.
 */
package com.obdevex.kids.ui.publish;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.request.AddGrowupDiaryParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import io.reactivex.functions.Consumer;

/** Adds an entry to the watch's growup diary (reached from a chat message's long-press "add"). */
@EActivity(R.layout.activity_growup_publish)
public class GrowUpPublishActivity extends ThemedActivity {
    @ViewById
    protected Title title;
    @ViewById(R.id.publish_content_et)
    protected EditText content;
    /**
     * Required, because publish reads its terminalid.
     */
    @Extra("terminal")
    protected Terminal terminal;

    @AfterViews
    protected void afterViews() {
        title.setTitle(R.string.growup_diary);
        title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Click(R.id.publish_btn)
    protected void publish() {
        // Trimmed first, so text made only of spaces counts as empty and nothing is sent, with no
        // prompt.
        String text = content.getText().toString().trim();
        if (TextUtils.isEmpty(text)) return;
        // The user key and id are read from AppDefault at the moment of publishing.
        AppDefault appDefault = new AppDefault();
        MyApplication.getInstance().getNetworkClient().socketRequestV5(BasicResult.class,
                new AddGrowupDiaryParams(appDefault.getUserkey(), terminal.terminalid, appDefault.getUserid(), text))
                .compose(new ThreadTransformer<BasicResult>())
                .subscribe(new Consumer<BasicResult>() {
                    @Override
                    public void accept(BasicResult r) {
                        // Any non-zero code counts as a failure. The screen then stays open with
                        // the text, so the user can send again.
                        PromptUtil.toast(getApplicationContext(), getString(r.code == 0 ? R.string.publish_ok : R.string.publish_fail));
                        if (r.code == 0) finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Network errors get the same failure message as a refused entry.
                        PromptUtil.toast(getApplicationContext(), getString(R.string.publish_fail));
                    }
                });
    }
}
