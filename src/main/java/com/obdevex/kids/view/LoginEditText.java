/*
 * Single-line edit field that draws its own bottom divider and its own hint text in onDraw instead
 * of the platform hint. The XML hint is moved into hintStr at construction. A TextWatcher keeps
 * showHint in step with whether the field is empty, and onDraw paints the hint only while it is.
 * setHintt replaces the painted hint at runtime.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;

public class LoginEditText extends AppCompatEditText {

    private String hintStr;

    private Paint paint;

    private boolean showHint;
    private Paint hintPaint;

    public LoginEditText(Context context) {
        this(context, null);
    }

    public LoginEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(ContextCompat.getColor(context, R.color.darkGray));
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setFocusableInTouchMode(true);

        // the hint is drawn by onDraw instead of the native hint
        CharSequence hint = getHint();
        // Clearing the platform hint keeps it from being drawn a second time under the painted
        // one.
        if (hint != null) {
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

        // Set from any text already present, because the watcher only fires on later changes.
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
                showHint = (s.length() == 0);
            }
        });
    }

    public void setHintt(int resId) {
        setHintt(getContext().getString(resId));
    }

    /**
     * Only changes the painted string; whether it shows still depends on the field being empty.
     */
    public void setHintt(String hintStr) {
        this.hintStr=hintStr;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn at height minus 1 so the 1px stroke falls inside the view bounds.
        int y = getHeight() - 1;
        canvas.drawLine(0, y, getWidth(), y, paint);

        if (showHint&&hintStr!=null) {
            // Baseline is half the height plus a third of the font height from getFontHeight; x is
            // the left padding, the same start as typed text.
            canvas.drawText(hintStr, getPaddingLeft(), getHeight() / 2 + DensityUtil.getFontHeight(hintPaint) / 3f, hintPaint);
        }
    }
}
