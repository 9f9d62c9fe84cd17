/*
 * Month calendar that hides its top bar, shows dates outside the current month, lets its height
 * follow the month and draws a green circle behind one day, the one given to setToday. The
 * decorator reads the today field each time it checks a day, so until setToday is called no day
 * matches.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public class MyCalendarView extends MaterialCalendarView {

    private CalendarDay today;

    public MyCalendarView(Context context) {
        super(context);
        init(context);
    }

    public MyCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        final Drawable drawable = ContextCompat.getDrawable(context, R.drawable.bg_green_circle);
        addDecorator(new DayViewDecorator() {

            @Override
            public boolean shouldDecorate(CalendarDay day) {
                return day.equals(today);
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.setBackgroundDrawable(drawable);
            }
        });
        // Padding comes from a 40dp base: left and right get a fifth of it, 8dp; top gets 8%,
        // truncated to an int, about 3dp; bottom gets none.
        int padding = DensityUtil.dip2px(context, 40);
        int margin2 = padding / 5;
        setPadding(margin2, (int)(padding * 0.08), padding / 5, 0);
        setShowOtherDates(1);
        setDynamicHeightEnabled(true);
        setDateTextAppearance(R.style.CalendarDateText);
        setTopbarVisible(false);
    }


    public void setToday(CalendarDay today) {
        // Only stores the day; nothing here asks the calendar to run its decorators again.
        this.today = today;
    }
}
