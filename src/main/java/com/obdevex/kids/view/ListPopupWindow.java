/*
 * Builds a full-width popup of tappable text rows, each with a leading icon: the Builder stacks
 * rows in a vertical LinearLayout, and build wraps that layout in the popup. The popup takes
 * focus, closes on an outside touch and uses a slide-from-bottom animation style.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdevex.kids.R;

/**
 * A popup list of icon+text buttons (the home title's "+" menu).
 */
public class ListPopupWindow extends PopupWindow {

    private ListPopupWindow(View content) {
        super(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // An opaque white background drawable is set together with outside touchability so a touch
        // outside the popup dismisses it.
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOutsideTouchable(true);
        setAnimationStyle(R.style.pop_insert_from_bottom);
    }

    public static class Builder {
        private final Context context;
        private final LinearLayout root;

        public Builder(Context context) {
            this.context = context;
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
        }

        public Builder addButton(int text, int icon, View.OnClickListener listener) {
            TextView button = new TextView(context);
            button.setText(text);
            button.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            // The padding values here and below are raw pixels, not dp, so row size varies with
            // screen density.
            button.setCompoundDrawablePadding(24);
            button.setGravity(Gravity.CENTER_VERTICAL);
            button.setPadding(48, 36, 48, 36);
            button.setOnClickListener(listener);
            root.addView(button);
            return this;
        }

        public ListPopupWindow build() {
            // Each build wraps the same root layout, and a view can have only one parent, so one
            // Builder should build one popup.
            return new ListPopupWindow(root);
        }
    }
}
