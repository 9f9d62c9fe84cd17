// Stand-in for the wheelpicker library's IWheelMinutePicker (the minute wheel's value accessors).
package com.aigestudio.wheelpicker.widgets;

public interface IWheelMinutePicker {
    int getSelectedMinute();
    void setSelectedMinute(int minute);
    int getCurrentMinute();
}
