/*
 * Combines an hour wheel and a minute wheel, inflated from a layout, into one horizontal time
 * picker that reports the chosen time as a zero-padded "HH:mm" string. Both wheels send their
 * selections to onItemSelected, which parses the item text into the cached mHour and mMinute and
 * passes the formatted time to an optional OnTimeSelectedListener. Styling setters apply the same
 * value to both wheels, and most styling getters return a value only when the two wheels agree.
 * Calls that assume a single item list, a position, width text or alignment throw
 * UnsupportedOperationException. A grey one-pixel line is drawn along the bottom edge.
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

/**
 * 时间选择器
 */
public class SingleLineWheelTimePicker extends LinearLayout implements WheelPicker.OnItemSelectedListener,
        IDebug, IWheelPicker,
        IWheelTimePicker,
        IWheelHourPicker,
        IWheelMinutePicker {

    /**
     * Both wheels are looked up in the inflated layout, so the layout must hold views with these
     * ids and these types, or the casts in the constructor fail.
     */
    private WheelHourPicker wheel_time_picker_hour;
    private WheelMinutePicker wheel_time_picker_minute;
    /**
     * Receives the formatted time; it is null until setOnTimeSelectedListener is called, and
     * onItemSelected skips the callback while it is null.
     */
    private OnTimeSelectedListener listener;
    /**
     * Grey, anti-aliased, one-pixel paint used only for the bottom divider in onDraw.
     */
    private Paint paint;

    public SingleLineWheelTimePicker(Context context) {
        this(context, null);
    }

    public SingleLineWheelTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's views as children, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.view_wheel_time_picker, this);
        wheel_time_picker_hour = (WheelHourPicker) findViewById(R.id.wheel_time_picker_hour);
        wheel_time_picker_minute = (WheelMinutePicker) findViewById(R.id.wheel_time_picker_minute);
        // Registering this object on both wheels sends every selection through onItemSelected,
        // which tells the wheels apart by view id.
        wheel_time_picker_hour.setOnItemSelectedListener(this);
        wheel_time_picker_minute.setOnItemSelectedListener(this);
        // Seeds the cache from the wheels, so getCurrentTime and the first callback give a full
        // time before either wheel has reported a selection.
        mHour = wheel_time_picker_hour.getCurrentHour();
        mMinute = wheel_time_picker_minute.getCurrentMinute();


        // A LinearLayout, as a ViewGroup, skips onDraw by default, and clearing this flag is what
        // lets the divider be drawn.
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.rgb(0xc1, 0xc1, 0xc1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();

        // Moving the line up by half the one-pixel stroke keeps it inside the view: with height
        // 300 the stroke is centred at 299.5 and covers 299 to 300, while a line at 300 would be
        // half clipped.
        float y = height - 0.5f;
        canvas.drawLine(0, y, getWidth(), y, paint);
    }


    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // Any picker whose id is not the hour wheel's is treated as the minute wheel. The item is
        // cast to String and parsed, so the wheels' items must be decimal digit strings or this
        // throws.
        if (picker.getId() == R.id.wheel_time_picker_hour) {
            mHour = Integer.parseInt((String) data);//hour
        } else {
            mMinute = Integer.parseInt((String) data);
        }

        // Fires on every change to either wheel with both fields zero-padded; for example, hour 9
        // and minute 5 give "09:05".
        if (listener != null)
            listener.onTimeSelected(this, String.format("%02d:%02d", mHour, mMinute));
    }

    /**
     * Last known hour and minute, updated by onItemSelected and the two setters and read only when
     * formatting the time string.
     */
    private int mHour;
    private int mMinute;

    @Override
    public int getSelectedHour() {
        // Reads the wheel's own selection, not the cached mHour.
        return wheel_time_picker_hour.getSelectedHour();
    }

    @Override
    public void setSelectedHour(int hour) {
        // Updates the cache as well as the wheel, so getCurrentTime shows the new hour without
        // waiting for a selection callback.
        mHour = hour;
        wheel_time_picker_hour.setSelectedHour(hour);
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
    public void setSelectedMinute(int minute) {
        // Like setSelectedHour, this writes the cache first so the formatted time follows the new
        // minute at once.
        mMinute = minute;
        wheel_time_picker_minute.setSelectedMinute(minute);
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
        // Returns the shared count only when both wheels agree; if they differ it throws
        // ArithmeticException rather than choosing one.
        if (wheel_time_picker_hour.getVisibleItemCount() != wheel_time_picker_minute.getVisibleItemCount())
            throw new ArithmeticException("Can not get visible item count correctly from" +
                    "WheelTimePicker!");
        else return wheel_time_picker_hour.getVisibleItemCount();
    }

    @Override
    public void setVisibleItemCount(int count) {
        wheel_time_picker_hour.setVisibleItemCount(count);
        wheel_time_picker_minute.setVisibleItemCount(count);
    }

    @Override
    public boolean isCyclic() {
        // True only when both wheels are cyclic, so a mixed state reports false; hasIndicator,
        // hasCurtain, hasAtmospheric and isCurved combine the wheels the same way.
        return wheel_time_picker_hour.isCyclic() && wheel_time_picker_minute.isCyclic();
    }

    @Override
    public void setCyclic(boolean isCyclic) {
        wheel_time_picker_hour.setCyclic(isCyclic);
        wheel_time_picker_minute.setCyclic(isCyclic);
    }

    @Override
    public void setOnItemSelectedListener(WheelPicker.OnItemSelectedListener listener) {
        // This view spans two wheels, so calls that assume one wheel with a single item list,
        // position, width text or alignment are refused with UnsupportedOperationException.
        throw new UnsupportedOperationException("You can not set OnItemSelectedListener for" +
                "WheelTimePicker");
    }

    @SuppressWarnings("RedundantCast")
    @Override
    public int getSelectedItemPosition() {
        throw new UnsupportedOperationException("You can not get position of selected item from" +
                "WheelTimePicker");
    }

    @SuppressWarnings("RedundantCast")
    @Override
    public void setSelectedItemPosition(int position) {
        throw new UnsupportedOperationException("You can not set position of selected item for" +
                "WheelTimePicker");
    }

    @SuppressWarnings("RedundantCast")
    @Override
    public int getCurrentItemPosition() {
        throw new UnsupportedOperationException("You can not get position of current item from" +
                "WheelTimePicker");
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getData() {
        throw new UnsupportedOperationException("You can not get data source from WheelTimePicker");
    }

    @SuppressWarnings("unchecked")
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
        throw new UnsupportedOperationException("WheelTimePicker unsupport " +
                "setOnWheelChangeListener");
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
        // Like the other styling getters here, this returns a value only when both wheels hold the
        // same one and throws RuntimeException otherwise. The matching setters keep the wheels
        // equal by writing the same value to both.
        if (wheel_time_picker_hour.getSelectedItemTextColor()
                != wheel_time_picker_minute.getSelectedItemTextColor())
            throw new RuntimeException("Can not get color of selected item text correctly from" +
                    "WheelTimePicker!");
        else return wheel_time_picker_hour.getSelectedItemTextColor();
    }

    @Override
    public void setSelectedItemTextColor(int color) {
        wheel_time_picker_hour.setSelectedItemTextColor(color);
        wheel_time_picker_minute.setSelectedItemTextColor(color);
    }

    @Override
    public int getItemTextColor() {
        if (wheel_time_picker_hour.getItemTextColor() != wheel_time_picker_minute.getItemTextColor())
            throw new RuntimeException("Can not get color of item text correctly from" +
                    "WheelTimePicker!");
        else return wheel_time_picker_hour.getItemTextColor();
    }

    @Override
    public void setItemTextColor(int color) {
        wheel_time_picker_hour.setItemTextColor(color);
        wheel_time_picker_minute.setItemTextColor(color);
    }

    @Override
    public int getItemTextSize() {
        if (wheel_time_picker_hour.getItemTextSize() != wheel_time_picker_minute.getItemTextSize())
            throw new RuntimeException("Can not get size of item text correctly from" +
                    "WheelTimePicker!");
        else return wheel_time_picker_hour.getItemTextSize();
    }

    @Override
    public void setItemTextSize(int size) {
        wheel_time_picker_hour.setItemTextSize(size);
        wheel_time_picker_minute.setItemTextSize(size);
    }

    @Override
    public int getItemSpace() {
        if (wheel_time_picker_hour.getItemSpace() != wheel_time_picker_minute.getItemSpace())
            throw new RuntimeException("Can not get item space correctly from WheelTimePicker!");
        else return wheel_time_picker_hour.getItemSpace();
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
        if (wheel_time_picker_hour.getIndicatorSize() != wheel_time_picker_minute.getIndicatorSize())
            throw new RuntimeException("Can not get indicator size correctly from" +
                    "WheelTimePicker!");
        else return wheel_time_picker_hour.getIndicatorSize();
    }

    @Override
    public void setIndicatorSize(int size) {
        wheel_time_picker_hour.setIndicatorSize(size);
        wheel_time_picker_minute.setIndicatorSize(size);
    }

    @Override
    public int getIndicatorColor() {
        if (wheel_time_picker_hour.getIndicatorColor() != wheel_time_picker_minute.getIndicatorColor())
            throw new RuntimeException("Can not get indicator color correctly from" +
                    "WheelTimePicker!");
        else return wheel_time_picker_hour.getIndicatorColor();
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
        if (wheel_time_picker_hour.getCurtainColor() != wheel_time_picker_minute.getCurtainColor())
            throw new RuntimeException("Can not get curtain color correctly from WheelTimePicker!");
        else return wheel_time_picker_hour.getCurtainColor();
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
        // Typefaces are compared with equals rather than by identity, so two equal Typeface
        // objects count as a match.
        if (!wheel_time_picker_hour.getTypeface().equals(wheel_time_picker_minute.getTypeface()))
            throw new RuntimeException("Can not get typeface correctly from WheelTimePicker!");
        else return wheel_time_picker_hour.getTypeface();
    }

    @Override
    public void setTypeface(Typeface tf) {
        wheel_time_picker_hour.setTypeface(tf);
        wheel_time_picker_minute.setTypeface(tf);
    }

    @Override
    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        // Only one listener is kept: a later call replaces the earlier one, and passing null stops
        // notifications.
        this.listener = listener;
    }

    @Override
    public String getCurrentTime() {
        // Built from the cached fields, not read from the wheels, with the same "%02d:%02d" format
        // the callback uses.
        return String.format("%02d:%02d", mHour, mMinute);
    }
}
