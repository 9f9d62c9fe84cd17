/*
 * Custom view that draws a seven-column step bar chart with a label under each column and a date
 * line centred at the bottom. setData stores the arrays and text and requests a redraw.
 * onSizeChanged derives column width and height from the view size, and onDraw scales each count
 * against a fixed 10000 cap. Nothing is drawn until setData has supplied steps.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;

public class PedometerChart extends View {

    /**
     * Pixels kept free under the columns for the labels and the date text; the columns use the
     * remaining height.
     */
    private int textHeight;
    private int itemMargin;
    private int labelMargin;

    private float itemHeight;
    private float itemWidth;

    private String datetime;

    private int[] steps;
    private String[] labels;

    private Paint paint;
    private Paint textPaint;

    private int labelColor;
    private int datetimeColor;
    private int columnColor;
    private int selectedColor;

    private static final int MAX_VALUE = 10000;

    public PedometerChart(Context context) {
        this(context, null);
    }

    public PedometerChart(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PedometerChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        textHeight  = DensityUtil.dip2px(context, 50);
        itemMargin = DensityUtil.dip2px(context, 5);
        labelMargin = DensityUtil.dip2px(context, 20);

        labelColor = ContextCompat.getColor(context, R.color.darkGray);
        datetimeColor = ContextCompat.getColor(context, R.color.gray);

        columnColor = ContextCompat.getColor(context, R.color.colorPrimary);
        selectedColor = Color.rgb(238, 93, 143);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DensityUtil.dip2px(context, 13));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.itemHeight = h - textHeight;
        // Seven columns share the width with six gaps between them; for example w = 720 and
        // itemMargin = 15 give (720 - 90) / 7 = 90 px per column.
        this.itemWidth = (w - itemMargin * 6) / 7.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(steps == null){
            return;
        }

        canvas.save();
        float progress;
        // Reads only indices 0 to 6, so steps and labels each need at least seven entries; index 6
        // uses the highlight colour for both bar and label. Each column is drawn at the origin,
        // then the canvas shifts right by one column plus gap, which restore undoes.
        for (int i=0; i<7; i++){
            progress = countToProgress(steps[i]) * itemHeight;
            if(i != 6) {
                paint.setColor(columnColor);
                textPaint.setColor(labelColor);
            }
            else{
                paint.setColor(selectedColor);
                textPaint.setColor(selectedColor);
            }
            // Bars grow up from the baseline at itemHeight; a ratio of 0.25 on a 400 px height
            // fills from y = 300 to 400.
            canvas.drawRect(0, itemHeight-progress, itemWidth, itemHeight, paint);
            canvas.drawText(labels[i], itemWidth/2f, itemHeight+labelMargin, textPaint);
            canvas.translate(itemWidth+itemMargin, 0);
        }
        canvas.restore();

        textPaint.setColor(datetimeColor);
        // The date text uses its own colour and is centred horizontally, its baseline lifted by a
        // third of the font height from the bottom edge.
        canvas.drawText(datetime, getWidth()/2, getHeight()-DensityUtil.getFontHeight(textPaint)/3f, textPaint);
    }

    public void setData(int[] steps, String[] labels, String datetime){
        this.steps = steps;
        this.labels = labels;
        this.datetime = datetime;

        invalidate();
    }

    /**
     * Maps a count to 0..1 against 10000: zero or negative gives 0, 10000 or more gives 1, and
     * 2500 gives 0.25.
     */
    private float countToProgress(int steps){
        if(steps <= 0){
            return 0;
        } else if(steps >= MAX_VALUE){
            return 1;
        } else {
            return steps / 10000.0f;
        }
    }
}
