/*
 * Lays out a title bar as a RelativeLayout with a centred title and three optional controls: an
 * icon on the left, and an icon and a text button both pinned to the right. Each control is hidden
 * by reset and becomes visible only when a setter gives it content and a click listener.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevex.kids.utils.DensityUtil;

/** Title bar: a centred title, a left icon button, a right icon or text button. */
public class Title extends RelativeLayout {

    private final TextView title;
    private final ImageView left;
    private final ImageView right;
    private final TextView rightText;

    public Title(Context context) {
        this(context, null);
    }

    public Title(Context context, AttributeSet attrs) {
        super(context, attrs);
        title = add(new TextView(context), CENTER_IN_PARENT);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        left = add(new ImageView(context), ALIGN_PARENT_LEFT);
        right = add(new ImageView(context), ALIGN_PARENT_RIGHT);
        // The right icon and the right text share the right edge, so showing both at once would
        // overlap them.
        rightText = add(new TextView(context), ALIGN_PARENT_RIGHT);
        rightText.setGravity(Gravity.CENTER);
        reset();
    }

    private <V extends View> V add(V v, int rule) {
        // Full height with wrap width makes each control's touch area as tall as the bar.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(rule);
        // 12 dp of side padding, converted to pixels for the screen's density.
        int pad = DensityUtil.dip2px(getContext(), 12);
        v.setPadding(pad, 0, pad, 0);
        addView(v, lp);
        return v;
    }

    /** Clears the title and hides the buttons. */
    public void reset() {
        // Hides the controls with GONE but leaves their images, texts and listeners in place; a
        // later setter replaces them.
        title.setText(null);
        left.setVisibility(GONE);
        right.setVisibility(GONE);
        rightText.setVisibility(GONE);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTitleTextColor(int color) {
        title.setTextColor(color);
    }

    public void setLeftButton(int iconRes, OnClickListener l) {
        setButton(left, iconRes, l);
    }

    public void setRightButton(int iconRes, OnClickListener l) {
        setButton(right, iconRes, l);
    }

    private void setButton(ImageView v, int iconRes, OnClickListener l) {
        v.setImageResource(iconRes);
        v.setOnClickListener(l);
        // Visible only after a setter, so a control that is never set stays hidden from reset.
        v.setVisibility(VISIBLE);
    }

    public void setRightText(int textRes, OnClickListener l) {
        rightText.setText(textRes);
        rightText.setOnClickListener(l);
        rightText.setVisibility(VISIBLE);
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    public void setRightTextSize(float sp) {
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }
}
