/*
 * Draws a voice-message chat bubble whose width grows with the clip length, with the duration
 * text, a three-frame speaker icon, and a red dot beside the bubble until the message is marked
 * processed. The side and colours are fixed at construction from the ChatView attributes. setData
 * supplies the duration and must run before the view draws or reacts to touch. onSizeChanged turns
 * the duration into bubble and icon bounds, which onDraw, onTouchEvent and getVisiableRect then
 * read from drawableNormal. A tap inside the bubble starts the looping icon animation and reports
 * onClick to the Listener, a 500 ms hold reports onLongClick instead, and detaching stops the
 * animation.
 */
package com.obdevex.kids.view.chat;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;

public class VoiceMessageView extends View implements IMessageView {
    private String text;
    private boolean isLeft;
    private PaintDrawable drawableActive;
    private PaintDrawable drawableNormal;
    /**
     * Three speaker frames that share one set of bounds; onDraw shows drawables[frame].
     */
    private Drawable[] drawables;
    /**
     * Elapsed-realtime of the last ACTION_DOWN inside the bubble. 0 means no pending tap. It is
     * reset on leaving the bubble, on release, on cancel or when the long press fires, so a later
     * ACTION_UP or long-press Runnable then does nothing.
     */
    private long touchDownTimeMillis;
    /**
     * Index into drawables, kept in 0..2 by the animator listener and reset to 0 by onPlayStop.
     */
    private int frame;
    private ValueAnimator animator;
    /**
     * Clip length, treated as seconds by formatDuration and clamped to 10..40 when sizing the
     * bubble.
     */
    private int duration;
    private Paint redPointPaint;
    private int redPointMargin;
    private Paint textPaint;
    private int paddingStart;
    private int marginEnd;
    /**
     * While false, a red dot is drawn outside the bubble; a touch down inside the bubble sets it.
     */
    private boolean isProcessed;
    /**
     * False until the first setData; before then onSizeChanged, onDraw and onTouchEvent do
     * nothing.
     */
    private boolean isReady;
    private Listener mListener;
    private Runnable mPendingCheckForLongPress;

    private float textY;
    Handler handler  = new Handler(Looper.getMainLooper());
    private static final int MIN_DURATION = 10;
    private static final int MAX_DURATION = 40;

    /**
     * Stops the infinite animator when the view leaves its window so it does not keep invalidating
     * a detached view.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onPlayStop();
    }

    /**
     * Same stop as onDetachedFromWindow, for temporary detaches.
     */
    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        onPlayStop();
    }

    public VoiceMessageView(Context context) {
        this(context, null);
    }

    public VoiceMessageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Builds the paints, the frame animator and the bubble drawables. The side and style come from
     * the ChatView attributes read here and stay fixed for the life of the view.
     */
    private void init(Context context, AttributeSet attrs) {
        paddingStart = DensityUtil.dip2px(context, 10);
        marginEnd = DensityUtil.dip2px(context, 60);
        redPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPointPaint.setColor(Color.RED);
        redPointPaint.setStrokeWidth(DensityUtil.dip2px(context, 8));
        redPointPaint.setStrokeCap(Paint.Cap.ROUND);
        redPointMargin = DensityUtil.dip2px(context, 9);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DensityUtil.dip2px(context, 14));

        drawables = new Drawable[3];
        animator = new ValueAnimator().setDuration(1000);
        // Counts down from 2 to -1 over each second and restarts, so the frames run 2, 1, 0; the
        // -1 end value is clamped to 0 in the listener below.
        animator.setIntValues(drawables.length - 1, -1);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (value < 0) {
                    value = 0;
                }
                // Redraws only when the frame index actually changes, not on every animation tick.
                if (value != frame) {
                    frame = value;
                    invalidate();
                }
            }
        });
        // Index 1 gives isLeft (default true) and index 0 the grow-up style (default false).
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.ChatView);
        isLeft = attrArray.getBoolean(1, true);
        boolean isGrowUp = attrArray.getBoolean(0, false);
        attrArray.recycle();

        int radius = DensityUtil.dip2px(context, 5);
        // Grow-up bubbles use the primary colour with a square top-left corner on either side. The
        // plain branches use white on the left and primary on the right, each with the square top
        // corner on the side the bubble sits.
        if (isGrowUp) {
            drawableActive = new PaintDrawable(ContextCompat.getColor(context, R.color.colorPrimary));
            drawableNormal = new PaintDrawable(ContextCompat.getColor(context, R.color.colorPrimary));
            // Corner radii run top-left, top-right, bottom-right, bottom-left as x,y pairs, so the
            // leading zeros square off the top-left corner.
            float[] radiiActive = new float[]{0, 0, radius, radius, radius, radius, radius, radius};
            drawableActive.setCornerRadii(radiiActive);
            drawableNormal.setCornerRadii(radiiActive);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(isLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
            drawables[0] = ContextCompat.getDrawable(context, R.drawable.voice_play_9);
            drawables[1] = ContextCompat.getDrawable(context, R.drawable.voice_play_8);
            drawables[2] = ContextCompat.getDrawable(context, R.drawable.voice_play_7);
        } else if (isLeft) {
            drawableActive = new PaintDrawable(Color.WHITE);
            drawableNormal = new PaintDrawable(Color.WHITE);
            float[] radiiActive = new float[]{0, 0, radius, radius, radius, radius, radius, radius};
            drawableActive.setCornerRadii(radiiActive);
            drawableNormal.setCornerRadii(radiiActive);
            // Text alignment stays at the Paint default, LEFT, which matches the left-side
            // drawText at paddingStart in onDraw.
            textPaint.setColor(Color.BLACK);
            drawables[0] = ContextCompat.getDrawable(context, R.drawable.voice_play_3);
            drawables[1] = ContextCompat.getDrawable(context, R.drawable.voice_play_2);
            drawables[2] = ContextCompat.getDrawable(context, R.drawable.voice_play_1);
        } else {
            drawableActive = new PaintDrawable(ContextCompat.getColor(context, R.color.colorPrimary));
            drawableNormal = new PaintDrawable(ContextCompat.getColor(context, R.color.colorPrimary));
            float[] radiiActive = new float[]{radius, radius, 0, 0, radius, radius, radius, radius};
            drawableActive.setCornerRadii(radiiActive);
            drawableNormal.setCornerRadii(radiiActive);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            drawables[0] = ContextCompat.getDrawable(context, R.drawable.voice_play_6);
            drawables[1] = ContextCompat.getDrawable(context, R.drawable.voice_play_5);
            drawables[2] = ContextCompat.getDrawable(context, R.drawable.voice_play_4);
        }
    }

    /**
     * Stops any playback, then either just redraws when the duration is unchanged or rebuilds the
     * label and all bounds.
     */
    public void setData(int duration, boolean isProcessed) {
        onPlayStop();
        this.isProcessed = isProcessed;
        if (isReady && this.duration == duration) {
            invalidate();
        } else {
            isReady = true;
            this.duration = duration;
            text = formatDuration(duration);
            requestLayout();
            // Called directly because the view size may stay the same, in which case the framework
            // would not recompute the bounds for the new duration.
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            invalidate();
        }
    }

    /**
     * Uses a 320 x 40 dp preferred size, resolved against each spec by measureSize.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int recommendWidth = DensityUtil.dip2px(getContext(), 320);
        int recommendHeight = DensityUtil.dip2px(getContext(), 40);
        int width = measureSize(widthMode, widthSize, recommendWidth);
        int height = measureSize(heightMode, heightSize, recommendHeight);

        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY returns the spec size, AT_MOST the smaller of the preferred and spec sizes, and
     * UNSPECIFIED the preferred size; e.g. a preferred 960 px under AT_MOST 720 gives 720.
     */
    private int measureSize(int measureMode, int expectSize, int actualSize) {
        int size;
        if (measureMode == MeasureSpec.EXACTLY) {
            size = expectSize;
        } else {
            size = actualSize;
            if (measureMode == MeasureSpec.AT_MOST) {
                size = Math.min(size, expectSize);
            }
        }
        return size;
    }

    /**
     * Lays out the bubble and the shared icon square for the current duration, and returns early
     * until setData has run.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!isReady) {
            return;
        }

        int playSegmentLength;
        Rect drawable0BoundOld;
        int duration1 = Math.max(MIN_DURATION, Math.min(duration, MAX_DURATION));
        // Bubble width scales linearly between a quarter and all of the width left after
        // marginEnd. E.g. w 960 and marginEnd 180 leave 780 px, so a 5 s clip (clamped to 10) gets
        // 195 px and a 60 s clip (clamped to 40) gets 780 px.
        int desireWidth = (w - marginEnd) * duration1 / MAX_DURATION;

        if (isLeft) {
            drawableActive.setBounds(0, 0, desireWidth, h);
            drawableNormal.setBounds(0, 0, desireWidth, h);
            // The icon is a square as wide as the first frame's intrinsic width, centred
            // vertically.
            playSegmentLength = drawables[0].getIntrinsicWidth();
            int top = (h - playSegmentLength) / 2;
            // The icon begins half a padding past the end of the text, which starts at
            // paddingStart.
            int left = (int) (paddingStart * 1.5f + DensityUtil.getFontlength(textPaint, text));
            drawable0BoundOld = new Rect(left, top, left + playSegmentLength, top + playSegmentLength);
        } else {
            drawableActive.setBounds(w - desireWidth, 0, w, h);
            drawableNormal.setBounds(w - desireWidth, 0, w, h);
            playSegmentLength = drawables[0].getIntrinsicWidth();
            int top = (h - playSegmentLength) / 2;
            // Mirrored: the text is right-aligned at w - paddingStart, and the icon's right edge
            // sits half a padding before the text.
            int left = (int) (w - paddingStart * 1.5f - DensityUtil.getFontlength(textPaint, text));
            drawable0BoundOld = new Rect(left - playSegmentLength, top, left, top + playSegmentLength);
        }
        Rect drawable0Bound = drawable0BoundOld;
        // Every frame gets the same square so the frames swap in place.
        for (Drawable drawable : drawables) {
            drawable.setBounds(drawable0Bound);
        }
        // Adding a third of the font height to the vertical centre puts the baseline low enough
        // for the text to sit roughly centred.
        textY = h / 2 + DensityUtil.getFontHeight(textPaint) / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isReady) {
            return;
        }
        // The activated state, set while a press inside the bubble is held, picks drawableActive.
        if (isActivated()) {
            drawableActive.draw(canvas);
        } else {
            drawableNormal.draw(canvas);
        }
        if (isLeft) {
            canvas.drawText(text, paddingStart, textY, textPaint);
            if (!isProcessed) {
                // The round stroke cap turns this point into a dot as wide as the stroke, drawn
                // redPointMargin past the bubble's free edge.
                canvas.drawPoint(drawableNormal.getBounds().right + redPointMargin, getHeight() / 2, redPointPaint);
            }
        } else {
            canvas.drawText(text, getWidth() - paddingStart, textY, textPaint);
            if (!isProcessed) {
                canvas.drawPoint(drawableNormal.getBounds().left - redPointMargin, getHeight() / 2, redPointPaint);
            }
        }

        // frame is always 0..2 here because the animator listener clamps -1 to 0.
        drawables[frame].draw(canvas);
    }

    /**
     * Exposes the bubble bounds rather than the whole view area.
     */
    @Override
    public Rect getVisiableRect() {
        return drawableNormal.getBounds();
    }

    /**
     * Takes a gesture only if it starts inside the bubble. ACTION_UP delivers a click only if
     * touchDownTimeMillis is still non-zero, meaning the finger stayed inside and no long press
     * fired.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isReady) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Rect bounds = drawableNormal.getBounds();
                boolean isPointInsideX = bounds.contains((int) event.getX(), (int) event.getY());
                if (isPointInsideX) {
                    // Touching marks the message processed, which hides the red dot on the next
                    // redraw.
                    isProcessed = true;
                    setActivated(true);
                    touchDownTimeMillis = SystemClock.elapsedRealtime();
                    checkForLongPress();
                } else {
                    // Returning false on a down outside the bubble lets the touch go to views
                    // beneath, and this view then gets no further events of that gesture.
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                setActivated(false);
                if (mPendingCheckForLongPress != null) {
                    handler.removeCallbacks(mPendingCheckForLongPress);
                }
                // Starts the icon animation before notifying, so the animation begins with the
                // click; without a listener there is no animation either.
                if (mListener != null && touchDownTimeMillis != 0) {
                    onPlayStart();
                    mListener.onClick(this);
                }
                touchDownTimeMillis = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the bubble cancels the tap; the long-press Runnable stays posted but
                // finds touchDownTimeMillis 0 and does nothing.
                if (touchDownTimeMillis != 0 && !drawableNormal.getBounds().contains((int) event.getX(), (int) event.getY())) {
                    setActivated(false);
                    touchDownTimeMillis = 0;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setActivated(false);
                if (mPendingCheckForLongPress != null) {
                    handler.removeCallbacks(mPendingCheckForLongPress);
                }
                touchDownTimeMillis = 0;
                break;
        }
        return true;
    }

    /**
     * Posts one reusable Runnable 500 ms out; nothing is posted without a listener, and ACTION_UP
     * or ACTION_CANCEL remove it.
     */
    private void checkForLongPress() {
        if (mListener == null) {
            return;
        }
        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new Runnable() {
                @Override
                public void run() {
                    if (mListener != null && touchDownTimeMillis != 0) {
                        // Zeroing the timestamp first stops the later ACTION_UP from also
                        // reporting a click.
                        touchDownTimeMillis = 0;
                        mListener.onLongClick(VoiceMessageView.this);
                    }
                }
            };
        }
        handler.postDelayed(mPendingCheckForLongPress, 500);
    }

    @Override
    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    private void onPlayStart() {
        if (animator == null) {
            return;
        }
        // Cancelling a running loop first makes each tap restart the cycle from frame 2.
        if (animator.isRunning()) {
            animator.cancel();
        }
        animator.start();
    }

    private void onPlayStop() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // Resets to the first frame without invalidating; setData redraws afterwards.
        if (frame != 0) {
            frame = 0;
        }
    }

    /**
     * Formats seconds as minutes'seconds" from one minute up, e.g. 75 gives 1'15" and 9 gives 9";
     * seconds are not zero-padded, so 61 gives 1'1".
     */
    private static String formatDuration(int duration) {
        int minutes = duration / 60;
        int seconds = duration % 60;
        if (minutes > 0) {
            return minutes + "'" + seconds + "\"";
        }
        return seconds + "\"";
    }
}
