/*
 * Shows a loading dialog whose icon swings back and forth while the dialog is visible, over a
 * window that does not dim what lies behind it. The window is sized like CustomDialog's: the
 * screen width less a margin on each side.
 */
package com.obdevex.kids.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obdevex.kids.R;

public class LoadingDialog extends Dialog {

    private Animator loadingAnimator;

    public LoadingDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View dialogView = View.inflate(context, R.layout.dialog_loading, null);
        View icon = dialogView.findViewById(R.id.loading_iv);
        setContentView(dialogView);

        WindowManager wm = getWindow().getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int paddingSize = context.getResources().getDimensionPixelSize(R.dimen.dialogHorizontalMargin);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (point.x - paddingSize * 2);
        // dimAmount 0 leaves the screen behind undimmed.
        lp.dimAmount = 0f;

        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The animation starts at construction; it is cancelled when the dialog stops and started
        // again when the dialog starts.
        loadingAnimator = startLoadingAnimation(icon);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts only if not already running, since the animator was started at construction and
        // the first onStart finds it running.
        if (!loadingAnimator.isStarted()) {
            loadingAnimator.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        loadingAnimator.cancel();
    }

    public static Animator startLoadingAnimation(View v) {
        // Rotates between -15 and 15 degrees; with REVERSE mode and INFINITE repeats, each 800 ms
        // sweep alternates direction until cancelled.
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", -15f, 15f);
        animator.setDuration(800);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();
        return animator;
    }
}
