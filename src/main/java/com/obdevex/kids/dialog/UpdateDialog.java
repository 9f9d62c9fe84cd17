/*
 * A dialog with a title, a content frame, a button row and a top-right image, sized to the screen
 * width minus a margin on each side, with a transparent window background. The Builder only stores
 * options until build(), which creates a new dialog and then writes into its protected view
 * fields. It adds the title, padding, custom or generated content, up to two weighted buttons and
 * the top-right icon. A button given no listener dismisses the dialog when tapped.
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

public class UpdateDialog extends Dialog {
    /**
     * These four views are looked up in init and then filled in directly by Builder.initDialog.
     */
    protected LinearLayout button_view;
    protected FrameLayout content_view;
    protected TextView title_tv;
    protected ImageView top_right_iv;

    protected UpdateDialog(@NonNull Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        title_tv = view.findViewById(R.id.title);
        content_view = view.findViewById(R.id.content_view);
        button_view = view.findViewById(R.id.button_view);
        top_right_iv = view.findViewById(R.id.top_right_iv);

        setContentView(view);

        // set layout params
        WindowManager wm = getWindow().getWindowManager();

        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Example: with a 1080 px display width and a 48 px margin, the window width becomes 1080
        // - 2 * 48 = 984 px.
        int margin = context.getResources().getDimensionPixelSize(R.dimen.dialogHorizontalMargin);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = size.x - margin * 2;
        dialogWindow.setAttributes(lp);
        // With the window background transparent, only the backgrounds set on the inflated views
        // (and the corner drawable chosen in initDialog) are visible.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Can be called after build() to replace whatever title initDialog set.
     */
    public void updateTitle(String title) {
        this.title_tv.setText(title);
    }

    /**
     * The default click action for a button whose listener is null; it keeps a reference to the
     * dialog it dismisses.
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

    /**
     * Holds options in fields; each build() call makes a new UpdateDialog and applies the options
     * to it in initDialog.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String positive;
        private String negative;
        private boolean noPadding;
        private Drawable topRightDrawable;
        private View.OnClickListener onClickTopRightButton;
        private View customView;
        private View.OnClickListener onPositiveListener;
        private View.OnClickListener onNegativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The int overloads of setTitle and setText resolve a string resource through the context,
         * then delegate to the String version.
         */
        public Builder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Passing a null listener makes this button dismiss the dialog.
         */
        public Builder setPositiveButton(int positive, @Nullable View.OnClickListener onPositiveListener) {
            this.positive = context.getString(positive);
            this.onPositiveListener = onPositiveListener;
            return this;
        }

        public Builder setNegativeButton(int negative, @Nullable View.OnClickListener onNegativeListener) {
            this.negative = context.getString(negative);
            this.onNegativeListener = onNegativeListener;
            return this;
        }

        public Builder setTopRightButton(int imgId, View.OnClickListener onClickListener) {
            this.topRightDrawable = ContextCompat.getDrawable(context, imgId);
            this.onClickTopRightButton = onClickListener;
            return this;
        }

        /**
         * setCustomView and every setText overload write the same field, so the last call wins.
         */
        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder setNoPadding(boolean noPadding) {
            this.noPadding = noPadding;
            return this;
        }

        public Builder setText(int text) {
            return setText(context.getString(text));
        }

        /**
         * Builds a 16sp dark gray TextView centered in its own bounds and uses it as the custom
         * view.
         */
        public Builder setText(String text) {
            TextView textView = new TextView(context);
            textView.setTextSize(16);
            textView.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
            textView.setText(text);
            textView.setGravity(Gravity.CENTER);

            this.customView = textView;
            return this;
        }

        /**
         * Same as the String version except that no gravity is set, so the text keeps the
         * TextView's default alignment.
         */
        public Builder setText(Spanned spanned) {
            TextView textView = new TextView(context);
            textView.setTextSize(16);
            textView.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
            textView.setText(spanned);
            this.customView = textView;
            return this;
        }

        public UpdateDialog build() {
            UpdateDialog customDialog = new UpdateDialog(context);

            initDialog(customDialog);

            return customDialog;
        }

        private void initDialog(UpdateDialog customDialog) {
            // With no title set, the title view keeps whatever the layout gives it.
            if (title != null) {
                customDialog.title_tv.setText(title);
            }

            if (noPadding) {
                customDialog.content_view.setPadding(0, 0, 0, 0);
            }

            if (customView != null) {
                // A view with no layout params is added with WRAP_CONTENT centered in the frame; a
                // view that already has params is added with them unchanged.
                if (customView.getLayoutParams() == null) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER;
                    customDialog.content_view.addView(customView, layoutParams);
                } else {
                    customDialog.content_view.addView(customView);
                }
            }

            // With no buttons, the content frame takes the corner background; otherwise the
            // content turns plain white and the button row takes that background.
            if (positive == null && negative == null) {
                customDialog.content_view.setBackgroundResource(R.drawable.white_bottom_corner_10);
            } else {
                customDialog.content_view.setBackgroundColor(Color.WHITE);
                customDialog.button_view.setBackgroundResource(R.drawable.white_bottom_corner_10);
                // One params object is shared by both buttons: width 0 with weight 1 splits the
                // row equally between two buttons, and a single button fills it.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                // The negative button is added before the positive one, so it comes first in the
                // row.
                if (negative != null) {
                    TextView textView = new TextView(context);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(18);
                    textView.setTextColor(ContextCompat.getColor(context, R.color.gray));
                    textView.setText(negative);
                    textView.setOnClickListener(onNegativeListener != null ? onNegativeListener : new CloseDialogWhenClick(customDialog));
                    customDialog.button_view.addView(textView, layoutParams);
                }

                if (positive != null) {
                    TextView textView = new TextView(context);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(18);
                    textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    textView.setText(positive);
                    textView.setOnClickListener(onPositiveListener != null ? onPositiveListener : new CloseDialogWhenClick(customDialog));
                    customDialog.button_view.addView(textView, layoutParams);
                }
            }

            // The top-right image is changed only when a drawable was set; its listener may still
            // be null.
            if (topRightDrawable != null) {
                customDialog.top_right_iv.setImageDrawable(topRightDrawable);
                customDialog.top_right_iv.setOnClickListener(onClickTopRightButton);
            }
        }
    }
}
