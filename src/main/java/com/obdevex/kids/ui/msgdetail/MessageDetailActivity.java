/*
 * Fills the detail layout once from intent extras, with no network or model calls. The title and
 * icon are resource ids, the text and time strings are shown as given, and the coordinates are
 * formatted into a position line. The title's back arrow finishes the activity.
 */
package com.obdevex.kids.ui.msgdetail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * A watch notice (SOS, strap off, fence in/out) in full: title and icon (resource ids), the text,
 * the time and where the watch was.
 */
@EActivity(R.layout.activity_message_detail)
public class MessageDetailActivity extends ThemedActivity {
    @Extra("terminal")
    Terminal terminal;
    @Extra("time")
    String time;
    @Extra("lat")
    double lat;
    @Extra("lng")
    double lng;
    @Extra("fencingid")
    String fencingid;
    @Extra("title")
    int titleRes;
    @Extra("icon")
    int iconRes;
    @Extra("text")
    String text;

    @ViewById
    Title title;
    @ViewById
    ImageView icon_iv;
    @ViewById
    TextView text_tv;
    @ViewById
    TextView time_tv;
    @ViewById
    TextView position_tv;

    @AfterViews
    void afterViews() {
        title.setTitle(titleRes);
        title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        icon_iv.setImageResource(iconRes);
        text_tv.setText(text);
        time_tv.setText(time);
        // lat and lng go into the msg_detail_position format string as doubles, so the resource
        // decides their precision.
        position_tv.setText(getString(R.string.msg_detail_position, lat, lng));
    }
}
