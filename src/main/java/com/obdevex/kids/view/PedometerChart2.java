/*
 * Interactive weekly step chart: seven rounded-top columns beside a left value axis, a three-entry
 * colour legend at the bottom, and a count shown above the column under the finger. Heights scale
 * against a 16000 cap, and colour depends on beating the 10000 target, with the last column always
 * highlighted. onSizeChanged computes column size and the touch rectangle, onTouchEvent turns
 * finger positions into pressedItemIndex and requests redraws, and onDraw reads both. Nothing is
 * drawn until setData supplies the arrays.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;

public class PedometerChart2 extends View {

    private int axisTextSize;
    private int labelTextSize;
    private int paddingTop;
    private int paddingLeft;
    private int paddingBottom;
    private int itemMargin;
    private int labelMargin;
    private int axisMargin;

    private float itemHeight;
    private float itemWidth;

    private int[] steps;
    private String[] labels;

    private Paint textPaint;
    private Paint linePaint;
    private Path path;

    private int labelColor;
    private int columnColor;
    private int reachedColumnColor;
    private int selectedColumnColor;
    private int axisColor;

    private PaintDrawable columnDrawable;
    private PaintDrawable indicatorDrawable;
    private static final int MAX_VALUE = 16000;
    private static final int TARGET = 10000;

    Rect contentRect;
    /**
     * Column 0 to 6 under the finger, or -1 when no column is touched.
     */
    private int pressedItemIndex = -1;

    public PedometerChart2(Context context) {
        this(context, null);
    }

    public PedometerChart2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PedometerChart2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        paddingTop = DensityUtil.dip2px(context, 30);
        paddingLeft = DensityUtil.dip2px(context, 50);
        paddingBottom = DensityUtil.dip2px(context, 60);
        itemMargin = DensityUtil.dip2px(context, 10);
        labelMargin = DensityUtil.dip2px(context, 20);
        labelColor = ContextCompat.getColor(context, R.color.darkGray);
        labelTextSize = DensityUtil.dip2px(context, 13);
        axisMargin = DensityUtil.dip2px(context, 18);
        axisColor = Color.rgb(206, 206, 206);
        axisTextSize = DensityUtil.dip2px(context, 11);

        columnColor = Color.rgb(221, 221, 221);
        reachedColumnColor = ContextCompat.getColor(context, R.color.colorPrimary);
        selectedColumnColor = Color.rgb(251, 135, 37);

        columnDrawable = new PaintDrawable();
        float radius = DensityUtil.dip2px(context, 5);
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // each column's top corners are rounded.
        float[] radiusArray = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
        columnDrawable.setCornerRadii(radiusArray);


        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        indicatorDrawable = new PaintDrawable();
        indicatorDrawable.setCornerRadius(DensityUtil.dip2px(context, 2));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.itemHeight = h - paddingTop - paddingBottom;
        // Columns fill the width after the left axis padding, six gaps between seven columns, so
        // the last column ends at the right edge.
        this.itemWidth = (w - paddingLeft - itemMargin * 6) / 7.0f;
        // Touch area from the left padding to the right edge, between top and bottom padding;
        // findPressedItemIndex measures x from its left edge.
        contentRect = new Rect(paddingLeft, paddingTop, w, h-paddingBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(steps == null){
            return;
        }

        canvas.save();

        textPaint.setColor(axisColor);
        textPaint.setTextSize(axisTextSize);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        // The axis line sits one gap left of the first column, and y is the baseline the columns
        // stand on.
        float x = paddingLeft - itemMargin;
        float y = paddingTop + itemHeight;
        canvas.drawLine(x, 0, x, y, textPaint);
        canvas.drawLine(x, y, getWidth(), y, textPaint);

        // The origin moves down from here: four steps of a quarter of itemHeight leave it on the
        // baseline for the legend and columns.
        canvas.translate(0, paddingTop);
        String value;
        int step = 4;
        float textOffset = DensityUtil.getFontHeight(textPaint) / 3.0f;
        float tranxY = itemHeight / step;
        for (int i = 0; i < step; i++) {
            // Labels from the top down read 16000, 12000, 8000 and 4000; no zero label is drawn at
            // the baseline.
            value = String.valueOf((step - i) *  MAX_VALUE / step);
            canvas.drawText(value, paddingLeft - axisMargin, textOffset, textPaint);
            canvas.drawLine(x - itemMargin / 2, 0, x, 0, textPaint);
            canvas.translate(0, tranxY);
        }

        // Origin is now at the first column's left edge on the baseline; the legend sits below it
        // inside the bottom padding.
        canvas.translate(paddingLeft, 0);
        textPaint.setTextSize(labelTextSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        int indicatorSize = DensityUtil.dip2px(getContext(), 10);
        indicatorDrawable.setBounds(0, paddingBottom-indicatorSize-indicatorSize/5, indicatorSize, paddingBottom-indicatorSize/5);
        textOffset = paddingBottom - DensityUtil.getFontHeight(textPaint) / 6.0f;
        indicatorDrawable.getPaint().setColor(columnColor);
        indicatorDrawable.draw(canvas);
        canvas.drawText("低于目标1万步", indicatorSize*1.5f, textOffset, textPaint);
        // Each legend entry is 10.5 indicator sizes wide; the two shifts total 21 sizes, which the
        // translate after the third entry takes back.
        canvas.translate(indicatorSize * 10.5f, 0);
        indicatorDrawable.getPaint().setColor(reachedColumnColor);
        indicatorDrawable.draw(canvas);
        canvas.drawText("高于目标1万步", indicatorSize*1.5f, textOffset, textPaint);
        canvas.translate(indicatorSize * 10.5f, 0);
        indicatorDrawable.getPaint().setColor(selectedColumnColor);
        indicatorDrawable.draw(canvas);
        canvas.drawText("今日步数", indicatorSize*1.5f, textOffset, textPaint);
        canvas.translate(indicatorSize * -21, 0);

        textPaint.setTextSize(labelTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i=0; i<7; i++){
            float progress = countToProgress(steps[i]) * itemHeight;
            if(i == 6) {
                columnDrawable.getPaint().setColor(selectedColumnColor);
                textPaint.setColor(selectedColumnColor);
            }
            else {
                // Only strictly more than the target counts as reached, so exactly 10000 keeps the
                // plain colour; index 6 ignores the target.
                if(steps[i] > TARGET){
                    columnDrawable.getPaint().setColor(reachedColumnColor);
                    textPaint.setColor(labelColor);
                } else {
                    columnDrawable.getPaint().setColor(columnColor);
                    textPaint.setColor(labelColor);
                }
            }
            // Bounds run upward from the baseline, so the height in pixels becomes a negative top
            // edge.
            columnDrawable.setBounds(0, (int) -progress, (int) itemWidth, 0);
            columnDrawable.draw(canvas);
            canvas.drawText(labels[i], itemWidth/2f, labelMargin, textPaint);
            if(i == pressedItemIndex){
                textPaint.setColor(labelColor);
                // Only the pressed column shows its count, drawn just above the column top in the
                // label colour.
                canvas.drawText(String.valueOf(steps[i]), itemWidth/2f, (-progress)-indicatorSize/2, textPaint);
            }
            canvas.translate(itemWidth+itemMargin, 0);
        }
        canvas.restore();
    }

    public void setData(int[] steps, String[] labels){
        this.steps = steps;
        this.labels = labels;

        invalidate();
    }

    private float countToProgress(int steps){
        if(steps <= 0){
            return 0;
        } else if(steps >= MAX_VALUE){
            return 1;
        } else {
            // Ratio against 16000 clamped to 0..1; 8000 steps gives 0.5, half of itemHeight.
            return steps * 1.0f/ MAX_VALUE ;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(steps == null){
            return true;
        }

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // A redraw is requested only when the pressed index changes, so moving within one
                // column does not repaint.
                if(contentRect.contains(x, y)){
                    int index = findPressedItemIndex(x);
                    if(pressedItemIndex != index){
                        pressedItemIndex = index;
                        invalidate();
                    }
                } else {
                    if(pressedItemIndex != -1){
                        pressedItemIndex = -1;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(pressedItemIndex != -1){
                    pressedItemIndex = -1;
                    invalidate();
                }
                break;
        }

        return true;
    }

    private int findPressedItemIndex(float x){
        float xOffset = x - contentRect.left;
        float itemWidth = this.itemWidth;
        int itemMargin = this.itemMargin;
        // Splits the offset into whole column-plus-gap slots and a remainder: with itemWidth 100
        // and itemMargin 30, offset 200 gives slot 1, rest 70, column 1, while 250 gives rest 120,
        // inside the gap, so -1. For points inside contentRect the slot stays within 0 to 6.
        int index = (int) (xOffset / (itemWidth + itemMargin));
        float rest = xOffset - index * (itemWidth + itemMargin);
        if(rest <= itemWidth){
            return index;
        } else {
            return -1;
        }
    }
}
