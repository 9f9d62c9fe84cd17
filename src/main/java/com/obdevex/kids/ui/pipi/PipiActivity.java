package com.obdevex.kids.ui.pipi;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.TaobaoMessage;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.DbManager;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/** Pipi's notices for the watch (the shop messages), marked read once shown. */
@EActivity(R.layout.activity_pipi)
public class PipiActivity extends ThemedActivity {
    @ViewById
    Title title;
    @ViewById(R.id.pipi_list_ll)
    LinearLayout list;
    @Extra("terminal")
    Terminal terminal;

    @AfterViews
    void afterViews() {
        title.setTitle(R.string.pipi_title);
        title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        for (TaobaoMessage m : DbManager.queryTaobaoMessage(MyApplication.getInstance().getDefaultSession().getTaobaoMessageDao(),
                new AppDefault().getUserid(), terminal.terminalid, true)) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_weather, list, false);
            try {
                JSONObject o = new JSONObject(m.getJson());
                row.setText(o.optString("title") + "\n" + o.optString("content"));
            } catch (Exception e) {
                row.setText(m.getJson());
            }
            list.addView(row);
        }
        EventBus.getDefault().post(Event.PIPI_DOT_REFRESH);
    }
}
