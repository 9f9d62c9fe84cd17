/*
 * Draws an unread count as white centred text on a red rounded background.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Unread count badge: hidden at 0, "99+" above 99.
 */
public class BadgeView extends AppCompatTextView {
    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        // A radius larger than half the height rounds the ends fully, giving a pill or circle at
        // any size.
        bg.setCornerRadius(100);
        setBackground(bg);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        setPadding(8, 0, 8, 0);
        // Starting at 0 keeps a new badge hidden until a count arrives.
        setMessageCount(0);
    }

    public void setMessageCount(int count) {
        // For example 5 shows "5" and 120 shows "99+"; 0 or a negative count hides the view with
        // GONE, so it takes no space.
        setText(count > 99 ? "99+" : String.valueOf(count));
        setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
