/*
 * Provides a dialog with a title bar, a content frame, a row of buttons and an optional top-right
 * icon, all from one base layout, plus a Builder that fills it. The constructor inflates the
 * layout, keeps the four views in protected fields and sizes the window to the screen width less a
 * margin on each side. Builder collects the title, button labels and listeners, custom content and
 * the icon. build creates the dialog, then applies them in initDialog. Buttons without a listener
 * get CloseDialogWhenClick, so they simply dismiss.
 */
package com.obdevex.kids.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevex.kids.R;

public class CustomDialog extends Dialog {

    protected TextView title_tv;
    protected FrameLayout content_view;
    protected LinearLayout button_view;
    protected ImageView top_right_iv;

    /**
     * Protected, so callers go through Builder or a subclass; init must run here because the
     * Builder writes into the view fields straight after construction.
     */
    protected CustomDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_base, null);

        title_tv = (TextView) dialogView.findViewById(R.id.title);
        content_view = (FrameLayout) dialogView.findViewById(R.id.content_view);
        button_view = (LinearLayout) dialogView.findViewById(R.id.button_view);
        top_right_iv = (ImageView) dialogView.findViewById(R.id.top_right_iv);
        setContentView(dialogView);

        WindowManager wm = getWindow().getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int paddingSize = context.getResources().getDimensionPixelSize(R.dimen.dialogHorizontalMargin);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is the screen width minus the margin on both sides, so a 1080 pixel screen with a
        // 40 pixel margin gives 1000.
        lp.width = (int) (point.x - paddingSize * 2);

        dialogWindow.setAttributes(lp);
        // A transparent window background lets the layout's own shapes, such as rounded corners,
        // show.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Changes the title after build, as CallDialog does on each show.
     */
    public void updateTitle(String s) {
        title_tv.setText(s);
    }

    /**
     * Each setter stores its value and returns the builder for chaining; nothing touches a dialog
     * until build.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String positive;
        private String negative;
        private View customView;
        private boolean noPadding;

        private View.OnClickListener onPositiveListener;
        private View.OnClickListener onNegativeListener;

        private View.OnClickListener onClickTopRightButton;
        private Drawable topRightDrawable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int resId) {
            // Resolves the resource at once and stores it like a plain title.
            return setTitle(context.getString(resId));
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(int resId, @Nullable View.OnClickListener listener) {
            positive = context.getString(resId);
            onPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, @Nullable View.OnClickListener listener) {
            negative = context.getString(resId);
            onNegativeListener = listener;
            return this;
        }

        public Builder setTopRightButton(int imgId, View.OnClickListener listener) {
            // The listener only takes effect if a drawable is set, since initDialog binds both
            // together.
            topRightDrawable = ContextCompat.getDrawable(context, imgId);
            onClickTopRightButton = listener;
            return this;

        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder setNoPadding(boolean noPadding) {
            this.noPadding = noPadding;
            return this;
        }

        /**
         * Each setText variant replaces any custom view set earlier with a new 16sp dark gray
         * TextView, and a later setCustomView replaces it in turn.
         */
        public Builder setText(int resId) {
            String text = context.getString(resId);
            return setText(text);
        }

        public Builder setText(String text) {
            TextView textView = new TextView(context);
            textView.setTextSize(16);
            textView.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
            textView.setText(text);
            textView.setGravity(Gravity.CENTER);
            customView = textView;

            return this;
        }

        /**
         * Unlike the String variant, this one does not centre the spanned text inside its
         * TextView.
         */
        public Builder setText(Spanned spannedText) {
            TextView textView = new TextView(context);
            textView.setTextSize(16);
            textView.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
            textView.setText(spannedText);
            customView = textView;

            return this;
        }

        /**
         * Each call creates a new dialog but adds the same customView instance, and Android lets a
         * view have only one parent, so a builder with a custom view builds once.
         */
        public CustomDialog build() {
            CustomDialog dialog = new CustomDialog(context);
            initDialog(dialog);
            return dialog;
        }

        private void initDialog(CustomDialog dialog) {
            if (title != null) {
                dialog.title_tv.setText(title);
            }

            if (noPadding) {
                dialog.content_view.setPadding(0, 0, 0, 0);
            }

            if (customView != null) {
                // Content without its own layout params is added at wrap size and centred in the
                // frame; content that brings params, such as CallDialog's full-width view, keeps
                // them.
                if (customView.getLayoutParams() == null) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;
                    dialog.content_view.addView(customView, lp);
                } else {
                    dialog.content_view.addView(customView);
                }
            }

            // With no buttons, the content frame carries the rounded bottom drawable; with any
            // button, the content is plain white and the button row takes the rounded bottom
            // instead.
            if (positive == null && negative == null) {
                dialog.content_view.setBackgroundResource(R.drawable.white_bottom_corner_10);
            } else {
                dialog.content_view.setBackgroundColor(Color.WHITE);
                dialog.button_view.setBackgroundResource(R.drawable.white_bottom_corner_10);

                // Width 0 with weight 1, shared by both buttons, splits the row equally, so two
                // buttons take half each and one takes it all.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.weight = 1;

                // The negative button is added before the positive one, fixing their order in the
                // row.
                if (negative != null) {
                    TextView tvNegative = new TextView(context);
                    tvNegative.setGravity(Gravity.CENTER);
                    tvNegative.setTextSize(18);
                    tvNegative.setTextColor(ContextCompat.getColor(context, R.color.gray));
                    tvNegative.setText(negative);
                    View.OnClickListener negativeListener = onNegativeListener;
                    // Without a listener, the button just dismisses the dialog.
                    if (negativeListener == null) {
                        negativeListener = new CloseDialogWhenClick(dialog);
                    }
                    tvNegative.setOnClickListener(negativeListener);
                    dialog.button_view.addView(tvNegative, lp);
                }
                if (positive != null) {
                    TextView tvPositive = new TextView(context);
                    tvPositive.setGravity(Gravity.CENTER);
                    tvPositive.setTextSize(18);
                    tvPositive.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    tvPositive.setText(positive);
                    View.OnClickListener positiveListener = onPositiveListener;
                    if (positiveListener == null) {
                        positiveListener = new CloseDialogWhenClick(dialog);
                    }
                    tvPositive.setOnClickListener(positiveListener);
                    dialog.button_view.addView(tvPositive, lp);
                }
            }

            // The icon is set only when a drawable was given, leaving the layout's default
            // otherwise.
            if (topRightDrawable != null) {
                dialog.top_right_iv.setImageDrawable(topRightDrawable);
                dialog.top_right_iv.setOnClickListener(onClickTopRightButton);
            }
        }
    }

    /**
     * Dismisses the dialog given to it; used for buttons built without their own listener.
     */
    private static class CloseDialogWhenClick implements View.OnClickListener {
        private Dialog dialog;

        public CloseDialogWhenClick(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }
}
