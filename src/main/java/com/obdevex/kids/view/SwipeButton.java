/*
 * A slide-to-confirm control drawn entirely in onDraw. A grey pill-shaped track shows a hint, and
 * a primary-coloured pill grows from the left with an arrow at its right end, following the drag
 * offset transX. When the knob's right edge reaches the view's width, isSuccess is set, the whole
 * bar fills with the success text, and the listener is notified. Releasing earlier animates the
 * slider back to 0. reset() cancels any animation and returns to the start state.
 */
package com.obdevex.kids.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;

public class SwipeButton extends View {

    private String explain1;
    private String explain2;
    /**
     * color1 is the grey hint text colour; color2 is the white text drawn over the full bar on
     * success.
     */
    private int color1;
    private int color2;
    private float fontHeight;
    private Paint textPaint;

    private Drawable arrowDrawable;
    private int arrowDrawableMargin;

    private ValueAnimator valueAnimator;
    private PaintDrawable bgDrawable;
    private PaintDrawable progressDrawable;

    /**
     * Horizontal drag offset in pixels. The knob is a square of side height whose right edge sits
     * at transX + height; dragging left of the start can make it negative.
     */
    private int transX;
    private float touchDownX;
    /**
     * Once true, move events are ignored and ACTION_DOWN returns false until reset() clears it.
     */
    private boolean isSuccess;

    private OnScrollEndListener listener;

    public SwipeButton(Context context) {
        this(context, null);
    }

    public SwipeButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        color1 = Color.rgb(153, 153, 153);
        color2 = Color.WHITE;
        init(context);
    }

    private void init(Context context) {
        arrowDrawable = ContextCompat.getDrawable(context, R.mipmap.swipe_button_arrow);
        bgDrawable = new PaintDrawable(Color.rgb(235, 235, 235));
        progressDrawable = new PaintDrawable(ContextCompat.getColor(context, R.color.colorPrimary));
        explain1 = "按住滑块，拖动到右边";
        explain2 = "验证通过";

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.dip2px(context, 16));
        // Used in onDraw to place the text baseline at h/2 + fontHeight/3, which roughly centres
        // the text vertically.
        fontHeight = DensityUtil.getFontHeight(textPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bgDrawable.setBounds(0, 0, w, h);
        // A radius of half the height gives both drawables rounded pill ends; the progress bounds
        // are set on each draw instead.
        bgDrawable.setCornerRadius(h / 2f);
        progressDrawable.setCornerRadius(h / 2f);
        // Centres the arrow vertically; for example, h = 120 with a 48 px arrow gives a margin of
        // 36.
        arrowDrawableMargin = (h - arrowDrawable.getIntrinsicHeight()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();

        if (!isSuccess) {
            bgDrawable.draw(canvas);

            textPaint.setColor(color1);
            canvas.drawText(explain1, w / 2, h / 2 + fontHeight / 3f, textPaint);

            // With w = 600, h = 100 and transX = 250, the progress ends at 350; at transX = 550 it
            // is clamped to 600.
            int right = Math.min(transX + h, w);
            progressDrawable.setBounds(0, 0, right, h);
            progressDrawable.draw(canvas);

            // The arrow's width is taken from its intrinsic height, so it is drawn as a square,
            // inset by the margin from the progress bar's right end.
            int arrowW = arrowDrawable.getIntrinsicHeight();
            int arrowRight = right - arrowW - arrowDrawableMargin;
            arrowDrawable.setBounds(arrowRight, arrowDrawableMargin, arrowRight + arrowW, arrowDrawableMargin + arrowW);
            arrowDrawable.draw(canvas);
        } else {
            progressDrawable.setBounds(0, 0, w, h);
            progressDrawable.draw(canvas);
            textPaint.setColor(color2);
            canvas.drawText(explain2, w / 2, h / 2 + fontHeight / 3f, textPaint);
        }
    }

    public void reset() {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }

        transX = 0;
        isSuccess = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, the view falls back to default View handling and no drag happens.
        if (!isEnabled()) return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Returning false from ACTION_DOWN means the rest of the gesture is not delivered
                // here; for example, with h = 100 and transX = 0, a touch at x = 250 is rejected
                // because 250 > 200.
                touchDownX = event.getX();
//                按下位置离滑块超过按钮高度的2倍时不处理事件
                if (isSuccess || Math.abs(transX - touchDownX) > getHeight() * 2) return false;
//                滑块动画正在进行时停留在当前位置并修正按下的位置，以修复它的坐标
                if (valueAnimator != null && valueAnimator.isRunning()) {
                    valueAnimator.cancel();
                    // Re-bases the touch so later moves continue from where the animation stopped:
                    // with transX = 120, a touch at 150 gives touchDownX = 30, and a move to 200
                    // gives transX = 170.
                    touchDownX -= transX;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isSuccess) break;
                transX = (int) (event.getX() - touchDownX);
                // The knob's right edge has reached the view's edge; for example, w = 600 and h =
                // 100 succeed once transX is 500 or more.
                isSuccess = transX >= getWidth() - getHeight();
                invalidate();
//                如果成功那么通知调用者
                if (isSuccess && listener != null) {
                    // Move events are ignored once successful, so this fires once per drag.
                    listener.scrollEndSuccess();
                }
                break;
            // Cancel and up are handled the same way, so an interrupted drag also springs back.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
//                如果成功，什么也不用做，调用者决定下一步是什么
                if (isSuccess) break;
//                否则复位滑块
                animate(transX, 0);
                break;
        }
        // Every gesture accepted on ACTION_DOWN is consumed, so parent views do not get its moves.
        return true;
    }

    /**
     * 执行滑块从开始位置移动到结束位置的动画
     *
     * @param from 开始位置
     * @param to   结束位置
     */
    private void animate(int from, int to) {
        // Duration scales with distance so that a full-width return takes 1000 ms; for example,
        // returning from 300 on a 600 px view takes 500 ms.
        int duration = (Math.abs(from - to) * 1000) / getWidth();
        // Kept in a field so that reset() and a new ACTION_DOWN can cancel it mid-flight.
        valueAnimator = new ValueAnimator().setDuration(duration);
        valueAnimator.setIntValues(from, to);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                transX = (int) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    public void setOnScrollEndListener(OnScrollEndListener l) {
        this.listener = l;
    }

    /**
     * Called from onTouchEvent on the UI thread at the move that first crosses the success
     * threshold.
     */
    public interface OnScrollEndListener {
        void scrollEndSuccess();
    }
}
