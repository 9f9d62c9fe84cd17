/*
 * Combines an hour wheel and a minute wheel, inflated from a layout, into one time picker that
 * reports the time as a zero-padded "hh:mm" string. The composite registers itself as the item
 * listener of both child wheels and caches the last hour and minute in mHour and mMinute. It
 * rebuilds the string from that cache for both the OnTimeSelectedListener callback and
 * getCurrentTime. Appearance setters send the same value to both wheels, and appearance getters
 * answer only when both wheels agree. Operations tied to a single wheel's list or position throw
 * UnsupportedOperationException, and onDraw overlays two grey horizontal lines across the view.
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

import java.util.List;

public class WheelTimePicker extends LinearLayout implements WheelPicker.OnItemSelectedListener, IDebug,
        IWheelPicker, IWheelTimePicker, IWheelHourPicker, IWheelMinutePicker{
    /**
     * Child wheels found by id in the inflated layout; every delegating method below uses both.
     * The casts in the constructor throw ClassCastException if the layout holds other view types
     * under these ids.
     */
    private WheelHourPicker wheel_time_picker_hour;
    private WheelMinutePicker wheel_time_picker_minute;
    private Paint paint;
    /**
     * Single receiver for combined time changes; while it is null, selections only update the
     * cache.
     */
    private OnTimeSelectedListener listener;
    /**
     * Cache of the last known hour and minute. getCurrentTime and the callback read these rather
     * than the wheels, so every path in this class that moves a wheel also writes here.
     */
    private int mHour,mMinute;
    public WheelTimePicker(Context context) {
        this(context, null);
    }

    public WheelTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation has to come before findViewById, or the lookups below find no children.
        LayoutInflater.from(context).inflate(R.layout.view_wheel_time_picker2, this);
        wheel_time_picker_hour = (WheelHourPicker) findViewById(R.id.wheel_time_picker_hour);
        wheel_time_picker_minute = (WheelMinutePicker) findViewById(R.id.wheel_time_picker_minute);
        wheel_time_picker_hour.setOnItemSelectedListener(this);
        wheel_time_picker_minute.setOnItemSelectedListener(this);
        // Seeds the cache from the wheels' current values so getCurrentTime has a value before any
        // user scroll.
        mHour= wheel_time_picker_hour.getCurrentHour();
        mMinute= wheel_time_picker_minute.getCurrentMinute();
        // A LinearLayout is a ViewGroup, which skips onDraw by default; clearing the flag lets the
        // divider lines be drawn.
        setWillNotDraw(false);
        // One-pixel, anti-aliased, light grey stroke shared by both divider lines.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(193,193,193));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int mHeight = getHeight();
        // Splits the height into thirds: a 300 px tall view gets full-width lines at y = 100 and y
        // = 200.
        float height = mHeight / 3.0f;
        float width = getWidth();
        canvas.drawLine(0, height, width, height, paint);
        canvas.drawLine(0, 2 * height, width, 2 * height, paint);
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // Both wheels report here, and anything not carrying the hour id is treated as the minute
        // wheel. The item data is cast to String and parsed, so wheel items must be numeric
        // strings; for example "07" becomes 7.
        if(picker.getId() == R.id.wheel_time_picker_hour){
            mHour = Integer.parseInt((String) data);
        }else{
           mMinute = Integer.parseInt((String) data);
        }
        // The other field keeps its cached value, so picking minute 5 while the cached hour is 9
        // reports "09:05".
        if(listener!=null){
            listener.onTimeSelected(this,String.format("%02d:%02d", mHour,mMinute));
        }
    }

    @Override
    public int getSelectedHour() {
        // Reads the hour wheel directly, not the mHour cache used by getCurrentTime.
        return wheel_time_picker_hour.getSelectedHour();
    }

    @Override
    public void setSelectedHour(int hour) {
        // Cache and wheel are set together so getCurrentTime reflects the new hour without waiting
        // for a selection callback.
        mHour = hour;
        wheel_time_picker_hour.setSelectedHour(mHour);
    }

    @Override
    public int getCurrentHour() {
        return wheel_time_picker_hour.getCurrentHour();
    }

    @Override
    public int getSelectedMinute() {
        return wheel_time_picker_minute.getSelectedMinute();
    }

    @Override
    public void setSelectedMinute(int min) {
        // Same pairing as setSelectedHour: the cache is written first, then the minute wheel is
        // moved.
        mMinute = min;
        wheel_time_picker_minute.setSelectedMinute(min);
    }

    @Override
    public int getCurrentMinute() {
        return wheel_time_picker_minute.getCurrentMinute();
    }

    @Override
    public void setDebug(boolean isDebug) {
        wheel_time_picker_hour.setDebug(isDebug);
        wheel_time_picker_minute.setDebug(isDebug);
    }

    @Override
    public int getVisibleItemCount() {
        // setVisibleItemCount sets both wheels together, so a mismatch means one wheel was changed
        // directly. In that case there is no single answer and an ArithmeticException is thrown.
        if (wheel_time_picker_hour.getVisibleItemCount() != wheel_time_picker_minute.getVisibleItemCount()) {
            throw new ArithmeticException("Can not get visible item count correctly from" +
                            "WheelTimePicker!");
        }
        return wheel_time_picker_hour.getVisibleItemCount();
    }

    @Override
    public void setVisibleItemCount(int count) {
        wheel_time_picker_hour.setVisibleItemCount(count);
        wheel_time_picker_minute.setVisibleItemCount(count);
    }

    @Override
    public boolean isCyclic() {
        // Reports true only when both wheels are cyclic. The same AND rule applies to the
        // indicator, curtain, atmospheric and curved flags below.
        return wheel_time_picker_hour.isCyclic() && wheel_time_picker_minute.isCyclic();
    }

    @Override
    public void setCyclic(boolean cyclic) {
        wheel_time_picker_hour.setCyclic(cyclic);
        wheel_time_picker_minute.setCyclic(cyclic);
    }

    @Override
    public void setOnItemSelectedListener(WheelPicker.OnItemSelectedListener listener) {
        // Item listeners are reserved for the child wheels, which report to this object; outside
        // code hears about changes through setOnTimeSelectedListener instead.
        throw new UnsupportedOperationException("You can not set OnItemSelectedListener for" +
                "WheelTimePicker");
    }

    @Override
    public int getSelectedItemPosition() {
        // There is no single list position for a two-wheel time. This method, and the other
        // position, data, same-width, width-text and alignment methods, throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("You can not get position of selected item from" +
                "WheelTimePicker");
    }

    @Override
    public void setSelectedItemPosition(int position) {
        throw new UnsupportedOperationException("You can not set position of selected item for" +
                "WheelTimePicker");
    }

    @Override
    public int getCurrentItemPosition() {
        throw new UnsupportedOperationException("You can not get position of current item from" +
                "WheelTimePicker");
    }

    @Override
    public List getData() {
        throw new UnsupportedOperationException("You can not get data source from WheelTimePicker");
    }

    @Override
    public void setData(List data) {
        throw new UnsupportedOperationException("You don't need to set data source for" +
                "WheelTimePicker");
    }

    @Override
    public void setSameWidth(boolean hasSameSize) {
        throw new UnsupportedOperationException("You don't need to set same width for" +
                "WheelTimePicker");
    }

    @Override
    public boolean hasSameWidth() {
        throw new UnsupportedOperationException("You don't need to set same width for" +
                "WheelTimePicker");
    }

    @Override
    public void setOnWheelChangeListener(WheelPicker.OnWheelChangeListener listener) {
        throw new UnsupportedOperationException("WheelTimePicker unsupport setOnWheelChangeListener");
    }

    @Override
    public String getMaximumWidthText() {
        throw new UnsupportedOperationException("You can not get maximum width text from" +
                "WheelTimePicker");
    }

    @Override
    public void setMaximumWidthText(String text) {
        throw new UnsupportedOperationException("You don't need to set maximum width text for" +
                "WheelTimePicker");
    }

    @Override
    public int getMaximumWidthTextPosition() {
        throw new UnsupportedOperationException("You can not get maximum width text position" +
                "from WheelTimePicker");
    }

    @Override
    public void setMaximumWidthTextPosition(int position) {
        throw new UnsupportedOperationException("You don't need to set maximum width text" +
                "position for WheelTimePicker");
    }

    @Override
    public int getSelectedItemTextColor() {
        // Same agree-or-throw rule as getVisibleItemCount, but with RuntimeException. The same
        // holds for text size, item space, indicator size and color, curtain color and typeface.
        if (wheel_time_picker_hour.getSelectedItemTextColor() !=
                wheel_time_picker_minute.getSelectedItemTextColor()) {
            throw new RuntimeException("Can not get color of selected item text correctly from" +
                            "WheelTimePicker!");
        }
        return wheel_time_picker_hour.getSelectedItemTextColor();
    }

    @Override
    public void setSelectedItemTextColor(int color) {
        wheel_time_picker_hour.setSelectedItemTextColor(color);
        wheel_time_picker_minute.setSelectedItemTextColor(color);
    }

    @Override
    public int getItemTextColor() {
        if (wheel_time_picker_hour.getItemTextColor() != wheel_time_picker_minute.getItemTextColor()) {
            throw new RuntimeException("Can not get color of item text correctly from" +
                            "WheelTimePicker!");
        }
        return wheel_time_picker_hour.getItemTextColor();
    }

    @Override
    public void setItemTextColor(int color) {
        wheel_time_picker_hour.setItemTextColor(color);
        wheel_time_picker_minute.setItemTextColor(color);
    }

    @Override
    public int getItemTextSize() {
        if (wheel_time_picker_hour.getItemTextSize() != wheel_time_picker_minute.getItemTextSize()) {
            throw new RuntimeException("Can not get size of item text correctly from" +
                            "WheelTimePicker!");
        }
        return wheel_time_picker_hour.getItemTextSize();
    }

    @Override
    public void setItemTextSize(int size) {
        wheel_time_picker_hour.setItemTextSize(size);
        wheel_time_picker_minute.setItemTextSize(size);
    }

    @Override
    public int getItemSpace() {
        if (wheel_time_picker_hour.getItemSpace() != wheel_time_picker_minute.getItemSpace()) {
            throw new RuntimeException("Can not get item space correctly from WheelTimePicker!");
        }
        return wheel_time_picker_hour.getItemSpace();
    }

    @Override
    public void setItemSpace(int space) {
        wheel_time_picker_hour.setItemSpace(space);
        wheel_time_picker_minute.setItemSpace(space);
    }

    @Override
    public void setIndicator(boolean hasIndicator) {
        wheel_time_picker_hour.setIndicator(hasIndicator);
        wheel_time_picker_minute.setIndicator(hasIndicator);
    }

    @Override
    public boolean hasIndicator() {
        return wheel_time_picker_hour.hasIndicator() && wheel_time_picker_minute.hasIndicator();
    }

    @Override
    public int getIndicatorSize() {
        if (wheel_time_picker_hour.getIndicatorSize() != wheel_time_picker_minute.getIndicatorSize()) {
            throw new RuntimeException("Can not get indicator size correctly from WheelTimePicker!");
        }
        return wheel_time_picker_hour.getIndicatorSize();
    }

    @Override
    public void setIndicatorSize(int size) {
        wheel_time_picker_hour.setIndicatorSize(size);
        wheel_time_picker_minute.setIndicatorSize(size);
    }

    @Override
    public int getIndicatorColor() {
        if (wheel_time_picker_hour.getIndicatorColor() != wheel_time_picker_minute.getIndicatorColor()) {
            throw new RuntimeException("Can not get indicator color correctly from WheelTimePicker!");
        }
        return wheel_time_picker_hour.getIndicatorColor();
    }

    @Override
    public void setIndicatorColor(int color) {
        wheel_time_picker_hour.setIndicatorColor(color);
        wheel_time_picker_minute.setIndicatorColor(color);
    }

    @Override
    public void setCurtain(boolean hasCurtain) {
        wheel_time_picker_hour.setCurtain(hasCurtain);
        wheel_time_picker_minute.setCurtain(hasCurtain);
    }

    @Override
    public boolean hasCurtain() {
        return wheel_time_picker_hour.hasCurtain() && wheel_time_picker_minute.hasCurtain();
    }

    @Override
    public int getCurtainColor() {
        if (wheel_time_picker_hour.getCurtainColor() != wheel_time_picker_minute.getCurtainColor()) {
            throw new RuntimeException("Can not get curtain color correctly from WheelTimePicker!");
        }
        return wheel_time_picker_hour.getCurtainColor();
    }

    @Override
    public void setCurtainColor(int color) {
        wheel_time_picker_hour.setCurtainColor(color);
        wheel_time_picker_minute.setCurtainColor(color);
    }

    @Override
    public void setAtmospheric(boolean hasAtmospheric) {
        wheel_time_picker_hour.setAtmospheric(hasAtmospheric);
        wheel_time_picker_minute.setAtmospheric(hasAtmospheric);
    }

    @Override
    public boolean hasAtmospheric() {
        return wheel_time_picker_hour.hasAtmospheric() && wheel_time_picker_minute.hasAtmospheric();
    }

    @Override
    public boolean isCurved() {
        return wheel_time_picker_hour.isCurved() && wheel_time_picker_minute.isCurved();
    }

    @Override
    public void setCurved(boolean isCurved) {
        wheel_time_picker_hour.setCurved(isCurved);
        wheel_time_picker_minute.setCurved(isCurved);
    }

    @Override
    public int getItemAlign() {
        throw new UnsupportedOperationException("You can not get item align from WheelTimePicker");
    }

    @Override
    public void setItemAlign(int align) {
        throw new UnsupportedOperationException("You don't need to set item align for" +
                "WheelTimePicker");
    }

    @Override
    public Typeface getTypeface() {
        // Typefaces are compared with equals rather than by identity.
        if (!wheel_time_picker_hour.getTypeface().equals(wheel_time_picker_minute.getTypeface())) {
            throw new RuntimeException("Can not get typeface correctly from WheelTimePicker!");
        }
        return wheel_time_picker_hour.getTypeface();
    }

    @Override
    public void setTypeface(Typeface typeface) {
        wheel_time_picker_hour.setTypeface(typeface);
        wheel_time_picker_minute.setTypeface(typeface);
    }

    @Override
    public void setOnTimeSelectedListener(OnTimeSelectedListener listener){
        // Replaces any earlier listener; passing null stops the callbacks.
        this.listener = listener;
    }

    @Override
    public String getCurrentTime(){
        // Built from the cache, not the wheels: hour 9 and minute 5 give "09:05".
        return String.format("%02d:%02d", mHour,mMinute);
    }

}
