/*
 * Builds the last seven calendar days, ending with today, and asks the server for the watch's step
 * counts over that span in one socket request. It then fills in today's figure and the chart from
 * the answer. The week is computed once in afterViews and shared with the callback through the
 * final days array, so labels and counts line up by index. The subscription is held so that
 * onDestroy can drop it.
 */
package com.obdevex.kids.ui.pedometer;

import android.view.View;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.request.QueryStepDayListParams;
import com.obdevex.kids.network.response.QueryStepDayListResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.utils.TimeUtil;
import com.obdevex.kids.view.PedometerChart;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.Date;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/** The watch's steps: today's count and a column per day of the last week. */
@EActivity(R.layout.activity_pedometer)
public class PedometerActivity extends ThemedActivity {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. The L makes the product, and each (6
     * - i) * DAY, a long.
     */
    static final long DAY = 24 * 3600 * 1000L;
    @ViewById
    Title title;
    @ViewById(R.id.pedometer_today_tv)
    TextView today;
    @ViewById(R.id.pedometer_chart)
    PedometerChart chart;
    @Extra("terminal")
    Terminal terminal;
    Disposable disposable;

    @AfterViews
    void afterViews() {
        title.setTitle(R.string.pedometer_title);
        title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        long now = System.currentTimeMillis();
        final String[] days = new String[7];
        // Keeps the first ten characters of each day's start time. i = 0 is now − 6 × DAY, six
        // days back, and i = 6 is today.
        for (int i = 0; i < 7; i++) days[i] = TimeUtil.getTodayStartAndEndTime(new Date(now - (6 - i) * DAY))[0].substring(0, 10);
        disposable = MyApplication.getInstance().getNetworkClient().socketRequest(QueryStepDayListResult.class,
                new QueryStepDayListParams(new AppDefault().getUserkey(), terminal.terminalid, days[0] + " 00:00:00", days[6] + " 23:59:59"))
                .compose(new ThreadTransformer<QueryStepDayListResult>())
                .subscribe(new Consumer<QueryStepDayListResult>() {
                    @Override
                    public void accept(QueryStepDayListResult r) {
                        // A refused or empty answer leaves the screen untouched.
                        if (r.code != 0 || r.result == null) return;
                        int[] steps = new int[7];
                        String[] labels = new String[7];
                        for (int i = 0; i < 7; i++) {
                            labels[i] = days[i].substring(5);
                            // Days the server doesn't list stay at 0 steps. If a day appears
                            // twice, the later item wins.
                            if (r.result.daylist != null)
                                for (QueryStepDayListResult.StepItem item : r.result.daylist)
                                    if (days[i].equals(item.time)) steps[i] = item.stepcount;
                        }
                        today.setText(getString(R.string.pedometer_pattern, steps[6]));
                        chart.setData(steps, labels, days[6]);
                    }
                }, new Consumer<Throwable>() {
                    // A failed request is ignored and leaves the screen as it was laid out.
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Null until afterViews runs. Disposing keeps the callback from touching views after the
        // activity is gone.
        if (disposable != null) disposable.dispose();
        super.onDestroy();
    }
}
