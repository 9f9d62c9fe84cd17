/*
 * Shows a calendar view in a focusable, full-width PopupWindow whose latest selectable day is the
 * given today. Callers attach a date listener and preselect a date, and the window closes on a tap
 * outside it.
 */
package com.obdevex.kids.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obdevex.kids.R;
import com.obdevex.kids.view.MyCalendarView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.Date;

/** Drop-down calendar for picking the day of the track; days after today cannot be picked. */
public class LocusDatePop extends PopupWindow {
    private final MyCalendarView calendarView;

    public static LocusDatePop newInstance(Context context, Date today) {
        // The layout's root view must be a MyCalendarView, or this cast throws ClassCastException.
        return new LocusDatePop((MyCalendarView) View.inflate(context, R.layout.pop_locus_date, null), today);
    }

    private LocusDatePop(MyCalendarView view, Date today) {
        super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set so that the outside-touch setting below dismisses the window; the
        // transparent color keeps the calendar's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        calendarView = view;
        CalendarDay day = CalendarDay.from(today);
        calendarView.setToday(day);
        // The maximum date goes through the calendar's state editor, and nothing edited there
        // takes effect until commit() is called.
        calendarView.state().edit().setMaximumDate(day).commit();
    }

    public void setListener(OnDateSelectedListener listener) {
        calendarView.setOnDateChangedListener(listener);
    }

    public void setSelectedDate(Date date) {
        // Selecting a date alone can leave another month on screen; setCurrentDate moves the view
        // to the month containing date.
        calendarView.setSelectedDate(date);
        calendarView.setCurrentDate(date);
    }
}
