// Stand-in for the wheelpicker library's IWheelWeightPicker (the weight picker's value accessors and listener); here, not in stubs/, as it names WheelWeightPicker's listener.
package com.aigestudio.wheelpicker.widgets;

public interface IWheelWeightPicker {
    int getSelectedWeight();
    void setSelectedWeight(int weight);
    int getCurrentWeight();
    void setOnWeightSelectedListener(WheelWeightPicker.OnWeightSelectedListener listener);
}
