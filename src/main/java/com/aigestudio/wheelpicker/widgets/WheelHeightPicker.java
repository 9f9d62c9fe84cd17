/*
 * Wraps one inner WheelPicker as a height chooser that fills the wheel with the strings "1" to
 * "200", starts at 120, and maps each height to list position height - 1. Selections on the inner
 * wheel come back through onItemSelected, which parses the item into mSelectedHeight and passes it
 * to an optional OnHeightSelectedListener. Styling calls go straight through to the inner wheel.
 * Calls that touch its data list, positions, width text, alignment or item listener throw
 * UnsupportedOperationException, so outside code cannot replace the list or the mapping through
 * this view. Two grey lines at one third and two thirds of the height mark off the middle band.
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

public class WheelHeightPicker extends LinearLayout implements WheelPicker.OnItemSelectedListener, IDebug, IWheelPicker, IWheelHeightPicker {

    private WheelPicker wheelPicker;
    /**
     * The chosen height, in the list's 1-to-200 range. It is the only value behind
     * getSelectedHeight, getCurrentHeight and the listener callback.
     */
    private int mSelectedHeight;
    private OnHeightSelectedListener mListener;

    /**
     * Receives the parsed height each time the inner wheel reports a selection.
     */
    public interface OnHeightSelectedListener {
        void onHeightSelected(WheelHeightPicker picker, int height);
    }

    public void setOnHeightSelectedListener(OnHeightSelectedListener listener) {
        mListener = listener;
    }

    public WheelHeightPicker(Context context) {
        this(context, null);
    }

    public WheelHeightPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelHeightPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_wheel_height_picker, this);
        // The inflated layout must contain a WheelPicker with this id, or the cast fails.
        wheelPicker = (WheelPicker) findViewById(R.id.wheel_picker_height);
        // This class's own setOnItemSelectedListener throws, so the inner wheel's listener is set
        // here directly and stays this object.
        wheelPicker.setOnItemSelectedListener(this);
        // Gives the wheel a three-digit sample text, the same length as the longest entry, "200".
        wheelPicker.setMaximumWidthText("000");
        List<String> data = new ArrayList<>();
        // Entries are the decimal strings "1" to "200", so the item at position p is height p + 1,
        // and onItemSelected can parse any item back to an int.
        for (int i = 1; i <= 200; i++) {
            data.add(String.valueOf(i));
        }
        wheelPicker.setData(data);
        // The default height 120 selects position 119 through updateSelection.
        mSelectedHeight = 120;
        updateSelection();


        // A ViewGroup skips onDraw by default, and clearing this flag lets the two lines be drawn.
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.rgb(0xc1, 0xc1, 0xc1));
    }

    private Paint paint;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();

        // The lines sit at one third and two thirds of the height across the full width; in a view
        // 300 pixels tall they fall at y = 100 and y = 200.
        float heightAverage = height / 3f;
        canvas.drawLine(0, heightAverage, width, heightAverage, paint);
        canvas.drawLine(0, heightAverage * 2, width, heightAverage * 2, paint);
    }

    private void updateSelection() {
        // Turns the 1-based height into the 0-based list position, for example 120 to 119. Heights
        // outside 1 to 200 give positions outside the list, and how the wheel handles them is up
        // to WheelPicker.
        wheelPicker.setSelectedItemPosition(mSelectedHeight - 1);
    }

    @Override
    public int getSelectedHeight() {
        return mSelectedHeight;
    }

    @Override
    public void setSelectedHeight(int height) {
        // Stores the value before moving the wheel, so both getters return the new height at once.
        mSelectedHeight = height;
        updateSelection();
    }

    @Override
    public int getCurrentHeight() {
        // Returns the same cached value as getSelectedHeight, because this view keeps no separate
        // current value.
        return mSelectedHeight;
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // Only a picker with the inner wheel's id updates the height, but the listener is called
        // for any picker, in which case it gets the unchanged value.
        if (picker.getId() == R.id.wheel_picker_height) {
            mSelectedHeight = Integer.parseInt((String) data);
        }
        if (mListener != null)
            mListener.onHeightSelected(this, mSelectedHeight);
    }

    @Override
    public void setDebug(boolean isDebug) {
        wheelPicker.setDebug(isDebug);
    }

    @Override
    public int getVisibleItemCount() {
        // Styling getters and setters pass straight to the single inner wheel, with no agreement
        // check.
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
    public void setCyclic(boolean isCyclic) {
        wheelPicker.setCyclic(isCyclic);
    }

    @Override
    public void setOnItemSelectedListener(WheelPicker.OnItemSelectedListener listener) {
        // Refused because the inner wheel's item listener is this object, set in init, and it
        // drives mSelectedHeight.
        throw new UnsupportedOperationException("You can not set OnItemSelectedListener for" +
                "WheelHeightPicker");
    }

    @SuppressWarnings("RedundantCast")
    @Override
    public int getSelectedItemPosition() {
        throw new UnsupportedOperationException("You can not get position of selected item from" +
                "WheelHeightPicker");
    }

    @SuppressWarnings("RedundantCast")
    @Override
    public void setSelectedItemPosition(int position) {
        // Position access is refused; heights are set through setSelectedHeight, which applies the
        // height - 1 mapping.
        throw new UnsupportedOperationException("You can not set position of selected item for" +
                "WheelHeightPicker");
    }

    @SuppressWarnings("RedundantCast")
    @Override
    public int getCurrentItemPosition() {
        throw new UnsupportedOperationException("You can not get position of current item from" +
                "WheelHeightPicker");
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getData() {
        throw new UnsupportedOperationException("You can not get data source from WheelHeightPicker");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setData(List data) {
        // The list is fixed at 1 to 200 in init, so replacing it through this view is refused.
        throw new UnsupportedOperationException("You don't need to set data source for" +
                "WheelHeightPicker");
    }

    @Override
    public void setSameWidth(boolean hasSameSize) {
        throw new UnsupportedOperationException("You don't need to set same width for" +
                "WheelHeightPicker");
    }

    @Override
    public boolean hasSameWidth() {
        throw new UnsupportedOperationException("You don't need to set same width for" +
                "WheelHeightPicker");
    }

    @Override
    public void setOnWheelChangeListener(WheelPicker.OnWheelChangeListener listener) {
        throw new UnsupportedOperationException("WheelHeightPicker unsupport " +
                "setOnWheelChangeListener");
    }

    @Override
    public String getMaximumWidthText() {
        throw new UnsupportedOperationException("You can not get maximum width text from" +
                "WheelHeightPicker");
    }

    @Override
    public void setMaximumWidthText(String text) {
        throw new UnsupportedOperationException("You don't need to set maximum width text for" +
                "WheelHeightPicker");
    }

    @Override
    public int getMaximumWidthTextPosition() {
        throw new UnsupportedOperationException("You can not get maximum width text position" +
                "from WheelHeightPicker");
    }

    @Override
    public void setMaximumWidthTextPosition(int position) {
        throw new UnsupportedOperationException("You don't need to set maximum width text" +
                "position for WheelHeightPicker");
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
        // Alignment, like the width text, cannot be changed through this view and throws in the
        // same way as the data calls.
        throw new UnsupportedOperationException("You can not get item align from WheelHeightPicker");
    }

    @Override
    public void setItemAlign(int align) {
        throw new UnsupportedOperationException("You don't need to set item align for" +
                "WheelHeightPicker");
    }

    @Override
    public Typeface getTypeface() {
        return wheelPicker.getTypeface();
    }

    @Override
    public void setTypeface(Typeface tf) {
        wheelPicker.setTypeface(tf);
    }
}
