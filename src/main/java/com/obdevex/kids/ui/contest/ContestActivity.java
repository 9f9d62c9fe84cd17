/*
 * Asks the server for the step contest of the watch passed in the terminal extra and fills the
 * screen from the reply. The request carries the stored user key, user id and that terminal's id.
 * On success the reply's text goes to the content view, the entry flagged as the user's own sets
 * the medal, and every entry becomes a row. A failed request only shows a no-connection toast.
 */
package com.obdevex.kids.ui.contest;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.request.QueryGameBSParams;
import com.obdevex.kids.network.response.QueryGameBSResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.view.MedalView;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/** The step contest: the watch's place and steps, and everyone in the contest by place. */
@EActivity(R.layout.activity_contest)
public class ContestActivity extends ThemedActivity {
    @ViewById
    Title title;
    @ViewById(R.id.contest_medal)
    MedalView medal;
    @ViewById(R.id.contest_content_tv)
    TextView content;
    @ViewById(R.id.contest_list_ll)
    LinearLayout list;
    /**
     * Required: afterViews reads terminal.terminalid with no null check.
     */
    @Extra("terminal")
    Terminal terminal;
    /**
     * Kept so onDestroy can cancel a reply that arrives after the screen closes.
     */
    Disposable disposable;

    @AfterViews
    void afterViews() {
        title.setTitle(R.string.contest_title);
        title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AppDefault appDefault = new AppDefault();
        disposable = MyApplication.getInstance().getNetworkClient().socketRequestV5(QueryGameBSResult.class,
                new QueryGameBSParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid))
                .compose(new ThreadTransformer<QueryGameBSResult>())
                .subscribe(new Consumer<QueryGameBSResult>() {
                    @Override
                    public void accept(QueryGameBSResult r) {
                        // A non-zero code or empty result leaves the screen as laid out, with no
                        // message.
                        if (r.code != 0 || r.result == null) return;
                        content.setText(r.result.content);
                        if (r.result.gameinfoList == null) return;
                        // Rows follow the reply's order and nothing here sorts them; the user's
                        // own entry gets both the medal and a row.
                        for (QueryGameBSResult.GameInfo g : r.result.gameinfoList) {
                            if (g.ifoneself == 1) {
                                medal.setRank(g.order);
                                medal.setCount(g.countstep);
                            }
                            // The item_weather layout's root must be a TextView for this cast.
                            // Each row is formatted from order, name and steps, for example 2, a
                            // name, 5000.
                            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_weather, list, false);
                            row.setText(getString(R.string.contest_row, g.order, g.name, g.countstep));
                            list.addView(row);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        PromptUtil.toast(ContestActivity.this, R.string.app_no_connection);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (disposable != null) disposable.dispose();
        super.onDestroy();
    }
}
