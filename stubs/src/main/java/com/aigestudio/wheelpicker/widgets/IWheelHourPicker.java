// Stand-in for the wheelpicker library's IWheelHourPicker (the hour wheel's value accessors).
package com.aigestudio.wheelpicker.widgets;

public interface IWheelHourPicker {
    int getSelectedHour();
    void setSelectedHour(int hour);
    int getCurrentHour();
}
