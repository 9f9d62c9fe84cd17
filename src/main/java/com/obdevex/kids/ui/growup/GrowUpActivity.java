/*
 * Shows the chosen watch's diary entries. afterViews fetches the list once through
 * socketRequestV5, switches threads with ThreadTransformer and inflates one row per entry into a
 * LinearLayout. The empty view shows on an empty list or a failed request. The subscription is
 * kept so onDestroy can dispose it, and a reply arriving after that no longer touches the views.
 */
package com.obdevex.kids.ui.growup;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.request.QueryGrowupDiaryListParams;
import com.obdevex.kids.network.response.QueryGrowupDiaryListResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/** The watch's growup diary: what the child did, newest first as the server lists it. */
@EActivity(R.layout.activity_diary)
public class GrowUpActivity extends ThemedActivity {
    @ViewById
    protected Title title;
    @ViewById(R.id.diary_list_ll)
    protected LinearLayout list;
    @ViewById(R.id.diary_empty_tv)
    protected View empty;
    /**
     * The "terminal" extra must be given; its terminalid picks the diary and its name fills each
     * entry.
     */
    @Extra("terminal")
    protected Terminal terminal;
    Disposable disposable;

    @AfterViews
    protected void afterViews() {
        title.setTitle(R.string.growup_diary);
        title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AppDefault appDefault = new AppDefault();
        disposable = MyApplication.getInstance().getNetworkClient().socketRequestV5(QueryGrowupDiaryListResult.class,
                new QueryGrowupDiaryListParams(appDefault.getUserkey(), terminal.terminalid, appDefault.getUserid()))
                .compose(new ThreadTransformer<QueryGrowupDiaryListResult>())
                .subscribe(new Consumer<QueryGrowupDiaryListResult>() {
                    @Override
                    public void accept(QueryGrowupDiaryListResult r) {
                        // A non-zero code or a null list returns without touching anything, so
                        // both the list and the empty view stay as the layout left them.
                        if (r.code != 0 || r.result == null) return;
                        for (QueryGrowupDiaryListResult.Result d : r.result) {
                            // The row is inflated against the list without attaching, so the
                            // list's layout params apply, and it is added by hand.
                            View row = getLayoutInflater().inflate(R.layout.item_diary, list, false);
                            ((TextView) row.findViewById(R.id.diary_time_tv)).setText(d.addtime);
                            ((TextView) row.findViewById(R.id.diary_content_tv)).setText(d.content.replace("eqcname", terminal.name == null ? "" : terminal.name));
                            list.addView(row);
                        }
                        empty.setVisibility(r.result.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Any request failure shows the empty view, the same as an empty list.
                        empty.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The disposable is null if afterViews never ran, hence the check.
        if (disposable != null) disposable.dispose();
        super.onDestroy();
    }
}
