// Stand-in for the wheelpicker library's WheelMinutePicker: a wheel of the minutes 00..59.
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelMinutePicker extends WheelPicker implements IWheelMinutePicker {
    private int selectedMinute;

    public WheelMinutePicker(Context context) {
        this(context, null);
    }

    public WheelMinutePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<String> data = new ArrayList<>();
        for (int i = 0; i < 60; i++) data.add(String.format("%02d", i));
        setData(data);
    }

    @Override
    public int getSelectedMinute() {
        return selectedMinute;
    }

    @Override
    public void setSelectedMinute(int minute) {
        selectedMinute = minute;
        setSelectedItemPosition(minute);
    }

    @Override
    public int getCurrentMinute() {
        return Integer.parseInt((String) getData().get(getCurrentItemPosition()));
    }
}
