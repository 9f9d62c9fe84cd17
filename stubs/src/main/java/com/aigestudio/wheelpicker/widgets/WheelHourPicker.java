// Stand-in for the wheelpicker library's WheelHourPicker: a wheel of the hours 00..23.
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelHourPicker extends WheelPicker implements IWheelHourPicker {
    private int selectedHour;

    public WheelHourPicker(Context context) {
        this(context, null);
    }

    public WheelHourPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<String> data = new ArrayList<>();
        for (int i = 0; i < 24; i++) data.add(String.format("%02d", i));
        setData(data);
    }

    @Override
    public int getSelectedHour() {
        return selectedHour;
    }

    @Override
    public void setSelectedHour(int hour) {
        selectedHour = hour;
        setSelectedItemPosition(hour);
    }

    @Override
    public int getCurrentHour() {
        return Integer.parseInt((String) getData().get(getCurrentItemPosition()));
    }
}
