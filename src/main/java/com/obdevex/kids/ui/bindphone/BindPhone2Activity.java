/*
 * Shows the phone number that was just bound, taken from the phonenum extra, on an info page whose
 * back arrow and finish button both simply close it. It also logs an analytics event once views
 * are ready and pairs analytics resume and pause calls with the activity lifecycle.
 */
package com.obdevex.kids.ui.bindphone;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.view.Title;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 绑定成功后的显示页面（info页）
 */
@EActivity(R.layout.activity_bindphone2)
public class BindPhone2Activity extends ThemedActivity {
    @ViewById(R.id.bindphone_title2)
    Title bindphone_title2;
    @ViewById(R.id.bind_finish)
    CheckedTextView bind_finish;
    @ViewById(R.id.bind_account_name)
    TextView bind_account_name;
    /**
     * Filled from the intent extra of the same name; BindPhoneActivity sets it to "00", the area
     * code and the phone number joined together.
     */
    @Extra("phonenum")
    String phonenum;

    @AfterViews
    void afterViews() {
        MobclickAgent.onEvent(this, "BindingInfoView");
        // Runs after the annotated views are bound, so the title and text views are non-null here.
        initTitle_Content();
    }

    private void initTitle_Content() {
        bindphone_title2.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindPhone2Activity.this.finish();
            }
        });
        //设置标题
        bindphone_title2.setTitle(getResources().getString(R.string.bind_info));
        //给info页赋内容
        bind_account_name.setText(phonenum);
    }

    @Click(R.id.bind_finish)
    void finishbind_info() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
