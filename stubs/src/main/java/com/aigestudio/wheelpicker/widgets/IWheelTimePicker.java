// Stand-in for the wheelpicker library's IWheelTimePicker (time listener and "HH:mm" value).
package com.aigestudio.wheelpicker.widgets;

public interface IWheelTimePicker {
    interface OnTimeSelectedListener {
        void onTimeSelected(IWheelTimePicker picker, String time);
    }

    void setOnTimeSelectedListener(OnTimeSelectedListener listener);

    String getCurrentTime();
}
