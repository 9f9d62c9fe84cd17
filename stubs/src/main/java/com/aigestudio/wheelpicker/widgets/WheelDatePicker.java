// Stand-in for the wheelpicker library's WheelDatePicker: year, month and day wheels giving "yyyy-MM-dd".
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelDatePicker extends LinearLayout implements WheelPicker.OnItemSelectedListener {
    private static final int FIRST_YEAR = 1900;
    private final WheelPicker year, month, day;

    /**
     * This stub has only a Context constructor, so it cannot be inflated from layout XML, unlike
     * the library's WheelDatePicker, which also has a (Context, AttributeSet) constructor.
     */
    public WheelDatePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        year = wheel(context, 1, FIRST_YEAR, Calendar.getInstance().get(Calendar.YEAR));
        month = wheel(context, 2, 1, 12);
        day = wheel(context, 3, 1, 31);
    }

    private WheelPicker wheel(Context context, int id, int from, int to) {
        WheelPicker picker = new WheelPicker(context);
        picker.setId(id);
        picker.setData(range(from, to));
        picker.setOnItemSelectedListener(this);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private static List<String> range(int from, int to) {
        List<String> data = new ArrayList<>();
        for (int i = from; i <= to; i++) data.add(from > 31 ? String.valueOf(i) : String.format("%02d", i));
        return data;
    }

    private static int value(WheelPicker picker) {
        return Integer.parseInt((String) picker.getData().get(picker.getCurrentItemPosition()));
    }

    /** Keeps the day wheel as long as the chosen month. */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(value(year), value(month) - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (day.getData().size() != days) {
            int position = day.getCurrentItemPosition();
            day.setData(range(1, days));
            day.setSelectedItemPosition(position);
        }
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        if (picker != day) updateDays();
    }

    public void setSelectedYear(int y) {
        year.setSelectedItemPosition(y - FIRST_YEAR);
        updateDays();
    }

    public void setSelectedMonth(int m) {
        month.setSelectedItemPosition(m - 1);
        updateDays();
    }

    public void setSelectedDay(int d) {
        day.setSelectedItemPosition(d - 1);
    }

    public String getCurrentDate() {
        return String.format("%04d-%02d-%02d", value(year), value(month), value(day));
    }

    public void setVisibleItemCount(int count) {
        for (WheelPicker p : new WheelPicker[]{year, month, day}) p.setVisibleItemCount(count);
    }

    public void setSelectedItemTextColor(int color) {
        for (WheelPicker p : new WheelPicker[]{year, month, day}) p.setSelectedItemTextColor(color);
    }

    public void setItemTextColor(int color) {
        for (WheelPicker p : new WheelPicker[]{year, month, day}) p.setItemTextColor(color);
    }

    public void setItemTextSize(int size) {
        for (WheelPicker p : new WheelPicker[]{year, month, day}) p.setItemTextSize(size);
    }
}
