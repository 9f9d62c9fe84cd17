/*
 * Shows the registered number, and on the login button hands the number, the password and whether
 * a watch still has to be added on to the login screen, then closes itself.
 */
package com.obdevex.kids.ui.registsuccess;

import android.content.Intent;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.ui.loginactivity.LoginActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/** Shown after a registration; goes back to the login screen with the new account filled in. */
@EActivity(R.layout.activity_regist_success)
public class RegistSuccessActivity extends ThemedActivity {

    @ViewById(R.id.regist_success_num)
    TextView regist_success_num;
    @Extra("regist_num")
    String regist_num;
    @Extra("regist_pwd")
    String regist_pwd;
    @Extra("has_terminal")
    boolean has_terminal;

    @AfterViews
    void afterViews() {
        regist_success_num.setText(regist_num);
    }

    @Click(R.id.regist_success_login)
    void toLogin() {
        Intent intent = new Intent(this, LoginActivity_.class);
        intent.putExtra("regist_num", regist_num);
        intent.putExtra("regist_pwd", regist_pwd);
        intent.putExtra("add_terminal", !has_terminal); // home opens the scanner for a first watch
        // CLEAR_TOP with SINGLE_TOP brings an existing login screen in the task to the front with
        // this intent and removes the screens above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
