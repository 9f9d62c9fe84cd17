// Stand-in for the wheelpicker library's IWheelHeightPicker (the height picker's value accessors).
package com.aigestudio.wheelpicker.widgets;

public interface IWheelHeightPicker {
    int getSelectedHeight();
    void setSelectedHeight(int height);
    int getCurrentHeight();
}
