/*
 * Invite screen that reads the Terminal passed in the "terminal" extra once the views are bound.
 * It fills in the watch name and the IMEI text, and draws a QR bitmap encoded from the same IMEI.
 */
package com.obdevex.kids.ui.invite;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mylhyl.zxing.scanner.encode.QREncode;
import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the watch's code as a QR code (and as text) for a family member to add the watch with.
 */
@EActivity(R.layout.activity_invite)
public class InviteActivity extends ThemedActivity {
    @ViewById(R.id.title)
    Title title;
    @ViewById(R.id.name_tv)
    TextView name_tv;
    @ViewById(R.id.qr_iv)
    ImageView qr_iv;
    @ViewById(R.id.code_tv)
    TextView code_tv;
    @Extra("terminal")
    Terminal terminal;

    @AfterViews
    void afterViews() {
        title.setTitle(R.string.invite);
        // The back arrow only finishes this screen.
        title.setLeftButton(R.mipmap.return_icon_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        name_tv.setText(terminal.name);
        code_tv.setText(terminal.imei);
        // The QR content is exactly the text in code_tv, so scanning the code and typing it give
        // the same value.
        qr_iv.setImageBitmap(new QREncode.Builder(this).setContents(terminal.imei).build().encodeAsBitmap());
    }
}
