// Stand-in for the wheelpicker library's WheelPicker: a vertical wheel of text items that scrolls, snaps and reports the selected item.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View implements IDebug, IWheelPicker {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /**
     * Only onWheelSelected exists in this stub's listener. The wheelpicker library's
     * OnWheelChangeListener also declares onWheelScrolled and onWheelScrollStateChanged, and this
     * stub never reports scroll offsets or scroll states.
     */
    public interface OnWheelChangeListener {
        void onWheelSelected(int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Scroller scroller;
    private VelocityTracker tracker;
    private List data = new ArrayList();
    private OnItemSelectedListener itemListener;
    private OnWheelChangeListener wheelListener;
    private int visibleCount = 7, selected, textColor = Color.GRAY, selectedColor = Color.BLACK;
    private int textSize, itemSpace, indicatorSize, indicatorColor = Color.LTGRAY, curtainColor = 0x22000000;
    private int align, maxWidthPosition = -1;
    private boolean cyclic, sameWidth, indicator, curtain, atmospheric, curved, debug;
    private String maxWidthText;
    private float offset, lastY;

    private final Runnable scrollRunner = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                offset = scroller.getCurrY();
                invalidate();
                postDelayed(this, 16);
            } else {
                settle();
            }
        }
    };

    public WheelPicker(Context context) {
        this(context, null);
    }

    /**
     * Here attrs only goes to View, and the defaults are set in code. The wheelpicker library
     * reads its wheel_* styled attributes from attrs, such as data, text size, colours and visible
     * count, so XML settings have no effect in this stub.
     */
    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        textSize = (int) (18 * density);
        itemSpace = (int) (12 * density);
        indicatorSize = Math.max(1, (int) density);
        scroller = new Scroller(context);
        paint.setTypeface(Typeface.DEFAULT);
    }

    private int itemHeight() {
        return textSize + itemSpace;
    }

    private int wrap(int position) {
        int size = data.size();
        return ((position % size) + size) % size;
    }

    private float minOffset() {
        return cyclic ? -Float.MAX_VALUE : (selected - (data.size() - 1)) * (float) itemHeight();
    }

    private float maxOffset() {
        return cyclic ? Float.MAX_VALUE : selected * (float) itemHeight();
    }

    /** The item that sits in the middle row now, the scroll included. */
    @Override
    public int getCurrentItemPosition() {
        if (data.isEmpty()) return 0;
        int position = selected - Math.round(offset / itemHeight());
        return cyclic ? wrap(position) : Math.max(0, Math.min(data.size() - 1, position));
    }

    private void settle() {
        if (data.isEmpty()) return;
        selected = getCurrentItemPosition();
        offset = 0;
        invalidate();
        if (wheelListener != null) wheelListener.onWheelSelected(selected);
        if (itemListener != null) itemListener.onItemSelected(this, data.get(selected), selected);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textSize);
        float width = 0;
        if (maxWidthText != null) width = paint.measureText(maxWidthText);
        else if (sameWidth && !data.isEmpty()) width = paint.measureText(String.valueOf(data.get(0)));
        else if (maxWidthPosition >= 0 && maxWidthPosition < data.size())
            width = paint.measureText(String.valueOf(data.get(maxWidthPosition)));
        else for (Object o : data) width = Math.max(width, paint.measureText(String.valueOf(o)));
        int w = (int) width + getPaddingLeft() + getPaddingRight();
        int h = visibleCount * itemHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemH = itemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float halfRange = (visibleCount / 2 + 1) * itemH;
        if (curtain) {
            paint.setColor(curtainColor);
            canvas.drawRect(0, centerY - itemH / 2f, getWidth(), centerY + itemH / 2f, paint);
        }
        if (indicator) {
            paint.setColor(indicatorColor);
            paint.setStrokeWidth(indicatorSize);
            canvas.drawLine(0, centerY - itemH / 2f, getWidth(), centerY - itemH / 2f, paint);
            canvas.drawLine(0, centerY + itemH / 2f, getWidth(), centerY + itemH / 2f, paint);
        }
        if (data.isEmpty()) return;
        float x = align == 1 ? getPaddingLeft() : align == 2 ? getWidth() - getPaddingRight()
                : getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        paint.setTextAlign(align == 1 ? Paint.Align.LEFT : align == 2 ? Paint.Align.RIGHT : Paint.Align.CENTER);
        int current = selected - Math.round(offset / itemH);
        for (int k = current - visibleCount / 2 - 1; k <= current + visibleCount / 2 + 1; k++) {
            if (!cyclic && (k < 0 || k >= data.size())) continue;
            float dy = (k - selected) * itemH + offset;
            float distance = Math.abs(dy);
            if (distance >= halfRange) continue;
            float scale = curved ? (float) Math.cos(distance / halfRange * Math.PI / 2) : 1f;
            paint.setTextSize(textSize * scale);
            paint.setColor(distance < itemH / 2f ? selectedColor : textColor);
            if (atmospheric) paint.setAlpha((int) (255 * (1 - distance / halfRange)));
            float baseline = centerY + dy - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(String.valueOf(data.get(cyclic ? wrap(k) : k)), x, baseline, paint);
            if (debug) {
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(0, centerY + dy - itemH / 2f, getWidth(), centerY + dy + itemH / 2f, paint);
                paint.setStyle(Paint.Style.FILL);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) return super.onTouchEvent(event);
        if (tracker == null) tracker = VelocityTracker.obtain();
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                removeCallbacks(scrollRunner);
                scroller.forceFinished(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset = Math.max(minOffset(), Math.min(maxOffset(), offset + event.getY() - lastY));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                float target = offset + tracker.getYVelocity() * 0.2f;
                target = Math.round(target / itemHeight()) * (float) itemHeight();
                target = Math.max(minOffset(), Math.min(maxOffset(), target));
                tracker.recycle();
                tracker = null;
                scroller.startScroll(0, (int) offset, 0, (int) (target - (int) offset), 300);
                post(scrollRunner);
                break;
        }
        return true;
    }

    @Override
    public void setDebug(boolean isDebug) {
        debug = isDebug;
        invalidate();
    }

    @Override
    public int getVisibleItemCount() {
        return visibleCount;
    }

    @Override
    public void setVisibleItemCount(int count) {
        // The count is stored exactly as given. The wheelpicker library throws ArithmeticException
        // for a count below 2 and raises an even count to the next odd one, so a value of 4 shows
        // 4 rows here but 5 rows there.
        visibleCount = count;
        requestLayout();
        invalidate();
    }

    @Override
    public boolean isCyclic() {
        return cyclic;
    }

    @Override
    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        invalidate();
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemListener = listener;
    }

    @Override
    public int getSelectedItemPosition() {
        return selected;
    }

    @Override
    public void setSelectedItemPosition(int position) {
        removeCallbacks(scrollRunner);
        scroller.forceFinished(true);
        selected = Math.max(0, Math.min(data.size() - 1, position));
        offset = 0;
        invalidate();
    }

    @Override
    public List getData() {
        return data;
    }

    @Override
    public void setData(List data) {
        // A null list becomes an empty list here. The wheelpicker library's setData throws
        // NullPointerException on null.
        this.data = data == null ? new ArrayList() : data;
        setSelectedItemPosition(selected);
        requestLayout();
    }

    @Override
    public void setSameWidth(boolean hasSameSize) {
        sameWidth = hasSameSize;
        requestLayout();
    }

    @Override
    public boolean hasSameWidth() {
        return sameWidth;
    }

    @Override
    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        wheelListener = listener;
    }

    @Override
    public String getMaximumWidthText() {
        return maxWidthText;
    }

    @Override
    public void setMaximumWidthText(String text) {
        maxWidthText = text;
        requestLayout();
    }

    @Override
    public int getMaximumWidthTextPosition() {
        return maxWidthPosition;
    }

    @Override
    public void setMaximumWidthTextPosition(int position) {
        maxWidthPosition = position;
        requestLayout();
    }

    @Override
    public int getSelectedItemTextColor() {
        return selectedColor;
    }

    @Override
    public void setSelectedItemTextColor(int color) {
        selectedColor = color;
        invalidate();
    }

    @Override
    public int getItemTextColor() {
        return textColor;
    }

    @Override
    public void setItemTextColor(int color) {
        textColor = color;
        invalidate();
    }

    @Override
    public int getItemTextSize() {
        return textSize;
    }

    @Override
    public void setItemTextSize(int size) {
        textSize = size;
        requestLayout();
        invalidate();
    }

    @Override
    public int getItemSpace() {
        return itemSpace;
    }

    @Override
    public void setItemSpace(int space) {
        itemSpace = space;
        requestLayout();
        invalidate();
    }

    @Override
    public void setIndicator(boolean hasIndicator) {
        indicator = hasIndicator;
        invalidate();
    }

    @Override
    public boolean hasIndicator() {
        return indicator;
    }

    @Override
    public int getIndicatorSize() {
        return indicatorSize;
    }

    @Override
    public void setIndicatorSize(int size) {
        indicatorSize = size;
        invalidate();
    }

    @Override
    public int getIndicatorColor() {
        return indicatorColor;
    }

    @Override
    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    @Override
    public void setCurtain(boolean hasCurtain) {
        curtain = hasCurtain;
        invalidate();
    }

    @Override
    public boolean hasCurtain() {
        return curtain;
    }

    @Override
    public int getCurtainColor() {
        return curtainColor;
    }

    @Override
    public void setCurtainColor(int color) {
        curtainColor = color;
        invalidate();
    }

    @Override
    public void setAtmospheric(boolean hasAtmospheric) {
        atmospheric = hasAtmospheric;
        invalidate();
    }

    @Override
    public boolean hasAtmospheric() {
        return atmospheric;
    }

    @Override
    public boolean isCurved() {
        return curved;
    }

    @Override
    public void setCurved(boolean isCurved) {
        curved = isCurved;
        invalidate();
    }

    @Override
    public int getItemAlign() {
        return align;
    }

    @Override
    public void setItemAlign(int align) {
        this.align = align;
        invalidate();
    }

    @Override
    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    @Override
    public void setTypeface(Typeface tf) {
        paint.setTypeface(tf);
        requestLayout();
        invalidate();
    }
}
