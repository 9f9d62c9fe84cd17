/*
 * Draws a text chat message as a rounded bubble with emoji, aligned left or right by a ChatView
 * attribute. setData turns the string into emoji spans, works out the top padding and requests
 * layout. onMeasure wraps the text into a cached StaticLayout, sizes the bubble to the widest line
 * and sets its bounds at the chosen edge. onDraw paints the bubble and then the text inside it.
 * Touch handling tracks presses inside the bubble and reports them as click or 500 ms long-click
 * callbacks to the Listener.
 */
package com.obdevex.kids.view.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;

import io.github.rockerhieu.emojicon.EmojiconHandler;

public class TextMessageView extends View implements IMessageView {

    /**
     * Runs on the main looper and is used only to post and cancel the long-press check.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * drawableActive is drawn while the view is activated and drawableNormal otherwise. Both get
     * the same bounds in onMeasure.
     */
    private PaintDrawable drawableActive;
    private PaintDrawable drawableNormal;

    /**
     * paddingStart is the horizontal padding on each side of the text. paddingTop is the vertical
     * offset of the text inside the bubble and also half of the extra height added to multi-line
     * bubbles.
     */
    private int paddingStart;
    private float paddingTop;
    private TextPaint textPaint;
    /**
     * Extra spacing added between wrapped lines.
     */
    private int textSpaceSize;
    private CharSequence text;
    private StaticLayout staticLayout;
    private boolean isLeft;
    /**
     * Subtracted from the wrap width so the bubble never spans the whole row.
     */
    private int marginEnd;
    private boolean isReady;

    public TextMessageView(Context context) {
        this(context, null);
    }

    public TextMessageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        paddingStart = DensityUtil.dip2px(context, 10);
        marginEnd = DensityUtil.dip2px(context, 60);
        textSpaceSize = DensityUtil.dip2px(context, 5);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChatView);
        isLeft = typedArray.getBoolean(1, true);
        typedArray.recycle();

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DensityUtil.dip2px(context, 14));

        int corner = DensityUtil.dip2px(context, 5);
        if (isLeft) {
            drawableActive = new PaintDrawable(Color.WHITE);
            drawableNormal = new PaintDrawable(Color.WHITE);

            // The radii come in x,y pairs for the top-left, top-right, bottom-right and
            // bottom-left corners, so the left bubble keeps a square top-left corner.
            float[] corners = new float[]{
                    0, 0,
                    corner, corner,
                    corner, corner,
                    corner, corner
            };
            drawableActive.setCornerRadii(corners);
            drawableNormal.setCornerRadii(corners);

            textPaint.setColor(Color.BLACK);
        } else {
            drawableActive = new PaintDrawable(ContextCompat.getColor(context, R.color.colorPrimary));
            drawableNormal = new PaintDrawable(ContextCompat.getColor(context, R.color.colorPrimary));

            // The right bubble keeps a square top-right corner instead.
            float[] corners = new float[]{
                    corner, corner,
                    0, 0,
                    corner, corner,
                    corner, corner
            };
            drawableActive.setCornerRadii(corners);
            drawableNormal.setCornerRadii(corners);

            textPaint.setColor(Color.WHITE);
        }
    }

    public void setData(String text) {
        // Until this has run, onMeasure reports 0x0 and onDraw and onTouchEvent do nothing, so
        // text is never read while it is null.
        isReady = true;

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Emoji are turned into spans before the text is stored, so the StaticLayout measures them
        // along with the text.
        EmojiconHandler.addEmojis(getContext(), builder, DensityUtil.dip2px(getContext(), 28), 0, DensityUtil.dip2px(getContext(), 14), 0, -1, false);
        this.text = builder;

        // Centres a single line in the fixed 40dp bubble. For example, if 20dp is 40px and the
        // font height is 38px, the text starts 21px down.
        paddingTop = DensityUtil.dip2px(getContext(), 20) - DensityUtil.getFontHeight(textPaint) / 2f;

        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isReady) {
            setMeasuredDimension(0, 0);
            return;
        }

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The preferred width is 320dp, clamped by measureSize when the parent limits it.
        int sizeActualWidth = DensityUtil.dip2px(getContext(), 320);
        int resultWidth = measureSize(modeWidth, sizeWidth, sizeActualWidth);

        // For example, if resultWidth is 640, marginEnd is 120 and paddingStart is 20, the text
        // wraps at 480px.
        int sizeTextWidth = resultWidth - marginEnd - 2 * paddingStart;

        if (isLeft) {
            // The layout is rebuilt only when the text or wrap width changes; otherwise the
            // cached one is reused.
            if (staticLayout == null|| !staticLayout.getText().equals(text) || staticLayout.getWidth() != sizeTextWidth){
                staticLayout = new StaticLayout(text, textPaint, sizeTextWidth, Layout.Alignment.ALIGN_NORMAL, 1, textSpaceSize, false);
            }

            int[] wh = calculateWidthAndHeight(staticLayout);
            drawableActive.setBounds(0, 0, wh[0], wh[1]);
            drawableNormal.setBounds(0, 0, wh[0], wh[1]);

            int resultHeight = measureSize(modeHeight, sizeHeight, wh[1]);
            setMeasuredDimension(resultWidth, resultHeight);
        } else {
            if (staticLayout == null|| !staticLayout.getText().equals(text) || staticLayout.getWidth() != sizeTextWidth){
                staticLayout = new StaticLayout(text, textPaint, sizeTextWidth, Layout.Alignment.ALIGN_NORMAL, 1, textSpaceSize, false);
            }

            int[] wh = calculateWidthAndHeight(staticLayout);
            // The bubble is pinned to the right edge, so its left side moves with the width of the
            // widest line.
            drawableActive.setBounds(resultWidth - wh[0], 0, resultWidth, wh[1]);
            drawableNormal.setBounds(resultWidth - wh[0], 0, resultWidth, wh[1]);

            int resultHeight = measureSize(modeHeight, sizeHeight, wh[1]);
            setMeasuredDimension(resultWidth, resultHeight);
        }
    }

    private int measureSize(int mode, int sizeExpect, int sizeActual) {
        int realSize;
        if (mode == MeasureSpec.EXACTLY) {
            realSize = sizeExpect;
        } else {
            realSize = sizeActual;
            if (mode == MeasureSpec.AT_MOST) {
                realSize = Math.min(realSize, sizeExpect);
            }
        }
        return realSize;
    }

    /**
     * The width is the widest line plus paddingStart on both sides. A multi-line bubble is as tall
     * as its lines plus paddingTop above and below, while a single line always gives 40dp. For
     * example, three lines of 40px with paddingTop 21 give 162px.
     */
    private int[] calculateWidthAndHeight(StaticLayout staticLayout) {
        float width = 0;
        float height = 0;

        int count = staticLayout.getLineCount();

        for (int i = 0; i < count; i++) {
            float lineWidth = staticLayout.getLineWidth(i);
            width = width > lineWidth ? width : lineWidth;

            float lineHeight = staticLayout.getLineBottom(i) - staticLayout.getLineTop(i);
            height += lineHeight;
        }

        if (staticLayout.getLineCount() > 1) {
            height += 2 * paddingTop;
        } else {
            height = DensityUtil.dip2px(getContext(), 40);
        }

        width += paddingStart * 2;

        return new int[]{(int) width, (int) height};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isReady) {
            return;
        }

        if (isActivated()) {
            drawableActive.draw(canvas);
        } else {
            drawableNormal.draw(canvas);
        }

        canvas.save();
        // The text follows the bubble's left edge, so it also moves with right-aligned bubbles.
        canvas.translate(drawableNormal.getBounds().left + paddingStart, paddingTop);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public Rect getVisiableRect() {
        // These are the bounds set in the last onMeasure, and the same bounds used for hit testing
        // in onTouchEvent.
        return drawableNormal.getBounds();
    }

    private Listener mListener;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isReady) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside the bubble returns false, so the gesture goes to the parent and
                // this view receives no more events from it.
                if (!drawableNormal.getBounds().contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }

                setActivated(true);
                // A non-zero touchDownTimeMillis marks a live press. Setting it to 0 cancels both
                // the click and the long press.
                touchDownTimeMillis = SystemClock.elapsedRealtime();

                checkForLongPress();

                break;
            case MotionEvent.ACTION_MOVE:
                if (touchDownTimeMillis != 0) {
                    // Sliding off the bubble ends the press. The queued long-press check then
                    // finds 0 and does nothing.
                    if (!drawableNormal.getBounds().contains((int) event.getX(), (int) event.getY())) {
                        setActivated(false);
                        touchDownTimeMillis = 0;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setActivated(false);
                if (mPendingCheckForLongPress != null) {
                    handler.removeCallbacks(mPendingCheckForLongPress);
                }
                touchDownTimeMillis = 0;
                break;
            case MotionEvent.ACTION_UP:
                setActivated(false);
                if (mPendingCheckForLongPress != null) {
                    handler.removeCallbacks(mPendingCheckForLongPress);
                }
                // A click fires only if the press was not ended by sliding off or already used by
                // a long press.
                if (mListener != null && touchDownTimeMillis != 0) {
                    mListener.onClick(this);
                }
                touchDownTimeMillis = 0;
                break;
        }

        return true;
    }

    private long touchDownTimeMillis;
    private Runnable mPendingCheckForLongPress;

    /**
     * Posts nothing when there is no listener. The Runnable is created once and reused, and
     * ACTION_UP or ACTION_CANCEL removes it if it has not run yet.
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
                        // Zeroing the timestamp stops the ACTION_UP that follows from also firing
                        // onClick.
                        touchDownTimeMillis = 0;
                        mListener.onLongClick(TextMessageView.this);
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
}
