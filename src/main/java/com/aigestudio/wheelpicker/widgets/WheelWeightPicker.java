/*
 * Wraps a single WheelPicker that lists the whole numbers 1 to 200 as strings, starting at 120,
 * and exposes the choice as an int weight. Wheel position and weight are linked by position =
 * weight - 1, which updateSelection applies whenever the weight is set. Selections from the wheel
 * are parsed back into mSelectedWeight and passed to an optional OnWeightSelectedListener.
 * Appearance methods forward unchanged to the one wheel, while list and position operations throw
 * UnsupportedOperationException. onDraw overlays two grey lines at one third and two thirds of the
 * height.
 */
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.IDebug;
import com.aigestudio.wheelpicker.IWheelPicker;
import com.aigestudio.wheelpicker.R;
import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelWeightPicker extends LinearLayout implements WheelPicker.OnItemSelectedListener,
        IDebug, IWheelPicker, IWheelWeightPicker {
    /**
     * Inner wheel found in the inflated layout. Its own list and position methods are used here,
     * even though the same methods on this class throw.
     */
    private WheelPicker wheelPicker;
    private OnWeightSelectedListener mListener;
    /**
     * Cached weight, 1 to 200 when it comes from the wheel; both getSelectedWeight and
     * getCurrentWeight return it.
     */
    private int mSelectedWeight;
    private Paint paint;

    /**
     * Callback for a chosen weight; the value is the parsed label, so it is 1 to 200 when it comes
     * from a scroll.
     */
    public interface OnWeightSelectedListener {
        void onWeightSelected(WheelWeightPicker picker, int weight);
    }
    public WheelWeightPicker(Context context) {
        this(context, null);
    }

    public WheelWeightPicker(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The shorter constructors chain into this one, so init runs once per instance.
     */
    public WheelWeightPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_wheel_weight_picker, this);
        wheelPicker = (WheelPicker) findViewById(R.id.wheel_picker_weight);
        wheelPicker.setOnItemSelectedListener(this);
        // Gives the wheel a three-character sample that matches the widest label, "200".
        wheelPicker.setMaximumWidthText("000");
        // Labels run from "1" to "200", so index i - 1 holds value i, which is the mapping
        // updateSelection relies on.
        List<String> weights = new ArrayList<>();
        for (int i = 1; i <= 200; i++) {
            weights.add(String.valueOf(i));
        }
        wheelPicker.setData(weights);
        // Applied after setData so that position 119 refers to the loaded list.
        mSelectedWeight = 120;
        updateSelection();
        // A LinearLayout skips onDraw by default; clearing the flag lets the two lines be drawn.
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(193, 193, 193));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int mHeight = getHeight();
        // Thirds of the height: a 240 px tall view gets lines at y = 80 and y = 160.
        float height = mHeight / 3.0f;
        float width = getWidth();
        canvas.drawLine(0, height, width, height, paint);
        canvas.drawLine(0, 2 * height, width, 2 * height, paint);
    }

    @Override
    public int getSelectedWeight() {
        return mSelectedWeight;
    }

    @Override
    public void setSelectedWeight(int weight) {
        // Expects 1 to 200 so the wheel position lands in 0 to 199. This method updates the cache
        // before moving the wheel, and it does not call the weight listener itself.
        mSelectedWeight = weight;
        updateSelection();
    }

    private void updateSelection() {
        // Converts the 1-based weight to a 0-based wheel position; for example, weight 120 becomes
        // position 119.
        wheelPicker.setSelectedItemPosition(mSelectedWeight - 1);
    }

    @Override
    public int getCurrentWeight() {
        return mSelectedWeight;
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // Parses the label back to an int, so "75" becomes 75. If the id does not match, the
        // listener still fires with the unchanged cached weight.
        if (picker.getId() == R.id.wheel_picker_weight) {
            mSelectedWeight = Integer.parseInt((String) data);
        }
        if (mListener != null) {
            mListener.onWeightSelected(this, mSelectedWeight);
        }
    }

    @Override
    public void setDebug(boolean isDebug) {
        wheelPicker.setDebug(isDebug);
    }

    @Override
    public int getVisibleItemCount() {
        return wheelPicker.getVisibleItemCount();
    }

    @Override
    public void setVisibleItemCount(int count) {
        wheelPicker.setVisibleItemCount(count);
    }

    @Override
    public boolean isCyclic() {
        return wheelPicker.isCyclic();
    }

    @Override
    public void setCyclic(boolean cyclic) {
        wheelPicker.setCyclic(cyclic);
    }

    @Override
    public void setOnItemSelectedListener(WheelPicker.OnItemSelectedListener listener) {
        // The wheel's item listener is this object; outside code uses setOnWeightSelectedListener
        // instead.
        throw new UnsupportedOperationException("You can not set OnItemSelectedListener for" +
                "WheelWeightPicker");
    }

    @Override
    public int getSelectedItemPosition() {
        // There is no exposed list position. This method, and the other position, data,
        // same-width, width-text and alignment methods, throw UnsupportedOperationException.
        throw new UnsupportedOperationException("You can not get position of selected item from" +
                "WheelWeightPicker");
    }


    @Override
    public void setSelectedItemPosition(int position) {
        throw new UnsupportedOperationException("You can not set position of selected item for" +
                "WheelWeightPicker");
    }

    @Override
    public int getCurrentItemPosition() {
        throw new UnsupportedOperationException("You can not get position of current item from" +
                "WheelWeightPicker");
    }

    @Override
    public List getData() {
        throw new UnsupportedOperationException("You can not get data source from WheelWeightPicker");
    }

    @Override
    public void setData(List data) {
        throw new UnsupportedOperationException("You don't need to set data source for" +
                "WheelWeightPicker");
    }

    @Override
    public void setSameWidth(boolean hasSameSize) {
        throw new UnsupportedOperationException("You don't need to set same width for" +
                "WheelWeightPicker");
    }

    @Override
    public boolean hasSameWidth() {
        throw new UnsupportedOperationException("You don't need to set same width for" +
                "WheelWeightPicker");
    }

    @Override
    public void setOnWheelChangeListener(WheelPicker.OnWheelChangeListener listener) {
        throw new UnsupportedOperationException("WheelWeightPicker unsupport setOnWheelChangeListener");
    }

    @Override
    public String getMaximumWidthText() {
        throw new UnsupportedOperationException("You can not get maximum width text from" +
                "WheelWeightPicker");
    }

    @Override
    public void setMaximumWidthText(String text) {
        throw new UnsupportedOperationException("You don't need to set maximum width text for" +
                "WheelWeightPicker");
    }

    @Override
    public int getMaximumWidthTextPosition() {
        throw new UnsupportedOperationException("You can not get maximum width text position" +
                "from WheelWeightPicker");
    }

    @Override
    public void setMaximumWidthTextPosition(int position) {
        throw new UnsupportedOperationException("You don't need to set maximum width text" +
                "position for WheelWeightPicker");
    }

    @Override
    public int getSelectedItemTextColor() {
        return wheelPicker.getSelectedItemTextColor();
    }

    @Override
    public void setSelectedItemTextColor(int color) {
        wheelPicker.setSelectedItemTextColor(color);
    }

    @Override
    public int getItemTextColor() {
        return wheelPicker.getItemTextColor();
    }

    @Override
    public void setItemTextColor(int color) {
        wheelPicker.setItemTextColor(color);
    }

    @Override
    public int getItemTextSize() {
        return wheelPicker.getItemTextSize();
    }

    @Override
    public void setItemTextSize(int size) {
        wheelPicker.setItemTextSize(size);
    }

    @Override
    public int getItemSpace() {
        return wheelPicker.getItemSpace();
    }

    @Override
    public void setItemSpace(int space) {
        wheelPicker.setItemSpace(space);
    }

    @Override
    public void setIndicator(boolean hasIndicator) {
        wheelPicker.setIndicator(hasIndicator);
    }

    @Override
    public boolean hasIndicator() {
        return wheelPicker.hasIndicator();
    }

    @Override
    public int getIndicatorSize() {
        return wheelPicker.getIndicatorSize();
    }

    @Override
    public void setIndicatorSize(int size) {
        wheelPicker.setIndicatorSize(size);
    }

    @Override
    public int getIndicatorColor() {
        return wheelPicker.getIndicatorColor();
    }

    @Override
    public void setIndicatorColor(int color) {
        wheelPicker.setIndicatorColor(color);
    }

    @Override
    public void setCurtain(boolean hasCurtain) {
        wheelPicker.setCurtain(hasCurtain);
    }

    @Override
    public boolean hasCurtain() {
        return wheelPicker.hasCurtain();
    }

    @Override
    public int getCurtainColor() {
        return wheelPicker.getCurtainColor();
    }

    @Override
    public void setCurtainColor(int color) {
        wheelPicker.setCurtainColor(color);
    }

    @Override
    public void setAtmospheric(boolean hasAtmospheric) {
        wheelPicker.setAtmospheric(hasAtmospheric);
    }

    @Override
    public boolean hasAtmospheric() {
        return wheelPicker.hasAtmospheric();
    }

    @Override
    public boolean isCurved() {
        return wheelPicker.isCurved();
    }

    @Override
    public void setCurved(boolean isCurved) {
        wheelPicker.setCurved(isCurved);
    }

    @Override
    public int getItemAlign() {
        throw new UnsupportedOperationException("You can not get item align from WheelWeightPicker");
    }

    @Override
    public void setItemAlign(int align) {
        throw new UnsupportedOperationException("You don't need to set item align for" +
                "WheelWeightPicker");
    }

    @Override
    public Typeface getTypeface() {
        return wheelPicker.getTypeface();
    }

    @Override
    public void setTypeface(Typeface typeface) {
        wheelPicker.setTypeface(typeface);
    }



    @Override
    public void setOnWeightSelectedListener(OnWeightSelectedListener listener) {
        // Replaces any earlier listener; passing null stops the callbacks.
        mListener = listener;
    }
}
