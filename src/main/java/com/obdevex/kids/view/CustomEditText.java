/*
 * Single-line text field that paints its own look: a one-pixel divider along the bottom edge and a
 * hint drawn in onDraw rather than by the EditText. init moves any XML hint into hintStr and
 * clears it from the widget. A TextWatcher keeps showHint true only while the text is empty, and
 * onDraw paints the hint at the left padding only when showHint is set and a hint string exists.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;

public class CustomEditText extends AppCompatEditText {

    private Paint paint;
    private Paint hintPaint;

    private String hintStr;
    private boolean showHint;

    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        setMaxLines(1);
        setFocusableInTouchMode(true);

        // The hint is drawn by hand in onDraw instead of by the EditText itself
        CharSequence hint = getHint();
        if (hint != null) {
            // Cleared so the EditText does not draw the same hint a second time beneath the
            // hand-drawn one.
            setHint(null);
            hintStr = hint.toString();
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(ContextCompat.getColor(context, R.color.dividerColor));
        hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setTextSize(DensityUtil.dip2px(context, 14));
        hintPaint.setColor(ContextCompat.getColor(context, R.color.text));

        // Text given in XML attributes is already applied by the super constructor, so a field
        // that starts filled hides the hint at once.
        showHint = length() == 0;

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showHint = s.length() == 0;
            }
        });
    }

    public void setHintt(int resId) {
        setHintt(getContext().getString(resId));
    }

    /**
     * Changes only the hand-drawn hint string and redraws; passing null hides it.
     */
    public void setHintt(String hint) {
        hintStr = hint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The canvas is shifted by the scroll offset before onDraw, so adding getScrollX and
        // getScrollY keeps the line at the visible bottom; the -1 keeps the one-pixel stroke
        // inside the view.
        canvas.drawLine(getScrollX(), getScrollY() + getHeight() -1, getScrollX() + getWidth(), getScrollY() + getHeight() -1, paint);
        // Baseline sits a third of the font height below the vertical middle, e.g. a 48 px view
        // with an 18 px font height gives 24 + 6 = 30.
        if (showHint && hintStr != null)
        canvas.drawText(
                hintStr, getPaddingLeft(), getHeight() / 2 + DensityUtil.getFontHeight(hintPaint) / 3.0F,
                hintPaint
        );
    }
}
