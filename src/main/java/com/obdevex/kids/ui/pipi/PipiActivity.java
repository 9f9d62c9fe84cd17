/*
 * Reads six kinds of stored notices for this user and watch from the local database. It adds one
 * MessageView row per notice to the list layout, then posts PIPI_DOT_REFRESH. Everything runs
 * once, in afterViews, on the calling thread.
 */
package com.obdevex.kids.ui.pipi;

import android.view.View;
import android.widget.LinearLayout;

import com.obdevex.kids.R;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.DaoSession;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.DbManager;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.view.Title;
import com.obdevex.kids.view.chat.MessageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Pipi's notices for the watch (its alerts and the shop messages), marked read once shown. */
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
        // The watch's alerts and shop messages, as the notice rows show them (reading them marks them read).
        DaoSession session = MyApplication.getInstance().getDefaultSession();
        // The same user and watch ids scope all six queries.
        String userid = new AppDefault().getUserid(), id = terminal.terminalid;
        // Typed as Object because the six queries return different entity types;
        // MessageView.setData takes any of them.
        List<Object> notices = new ArrayList<>();
        // Rows follow this order, grouped by kind, with no sorting across kinds.
        notices.addAll(DbManager.querySosMsg(session.getSosMsgDao(), userid, id, true));
        notices.addAll(DbManager.queryIsLowbat(session.getIsLowbatDao(), userid, id, true));
        notices.addAll(DbManager.queryIsChager(session.getIsChagerDao(), userid, id, true));
        notices.addAll(DbManager.queryIsDetached(session.getIsDetachedDao(), userid, id, true));
        notices.addAll(DbManager.queryPushFencing(session.getPushFencingDao(), userid, id, true));
        notices.addAll(DbManager.queryTaobaoMessage(session.getTaobaoMessageDao(), userid, id, true));
        for (Object notice : notices) {
            MessageView row = new MessageView(this);
            row.setData(notice, terminal);
            list.addView(row);
        }
        // Posted only after every query has run, so whatever refreshes the dot on this event finds
        // the notices already read.
        EventBus.getDefault().post(Event.PIPI_DOT_REFRESH);
    }
}
