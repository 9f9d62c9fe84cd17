/*
 * Draws a fence area as a circle or rectangle centred in the view, converting its size to pixels
 * with an externally supplied scale; nothing is drawn while that scale is 0. The update overloads
 * choose the shape and clamp its size, and zoomX and zoomY turn finger drags into new sizes
 * through them. getFencingRect computes the on-screen bounds that onDraw paints. An optional
 * marker icon is drawn at the view centre, and two help lines of text near the top.
 */
package com.obdevex.kids.view.fencing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;

public class FencingView extends View implements IFencingView {
    private float scale = 0;//缩放比例，由外面设置
    private boolean isCircle;//当前是否是圈
    private boolean showText = true;//文字是否展示

    Drawable marker;//坐标圆点的图标

    private Drawable circleActive;
    private Drawable circleNormal;
    private Drawable rectActive;
    private Drawable rectNormal;

    /**
     * Fence size before scaling, kept in 200..2000 by update; fencingDiameter is used in circle
     * mode, the other two in rectangle mode.
     */
    private int fencingWidth;
    private int fencingHeight;
    private int fencingDiameter;

    private String text1;
    private String text2;

    private Paint paint;
    private float fontHeight;

    public FencingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FencingView(Context context) {
        this(context, null);
    }

    public FencingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        circleActive = ContextCompat.getDrawable(context, R.drawable.bg_circle_fencing_selected);
        circleNormal = ContextCompat.getDrawable(context, R.drawable.bg_circle_fencing);
        rectActive = ContextCompat.getDrawable(context, R.drawable.bg_rect_fencing_selected);
        rectNormal = ContextCompat.getDrawable(context, R.drawable.bg_rect_fencing);

        text1 = context.getString(R.string.fencing_help1);
        text2 = context.getString(R.string.fencing_help2);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtil.dip2px(context, 16));
        paint.setColor(Color.BLUE);
        fontHeight = DensityUtil.getFontHeight(paint);
    }

    /**
     * Picks one of four drawables by shape and activated state and stretches it to getFencingRect.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scale == 0) {
            return;
        }

        Drawable drawable;
        if (isCircle) {
            if (isActivated()) {
                drawable = circleActive;
            } else {
                drawable = circleNormal;
            }
        } else {
            if (isActivated()) {
                drawable = rectActive;
            } else {
                drawable = rectNormal;
            }
        }
        drawable.setBounds(getFencingRect());
        drawable.draw(canvas);
        if (marker != null) {
            int intrinsicWidth = marker.getIntrinsicWidth();
            int intrinsicHeight = marker.getIntrinsicHeight();
            // The marker keeps its intrinsic size and is centred in the view, which is also the
            // fence centre.
            int left = (getWidth() - intrinsicWidth) / 2;
            int top = (getHeight() - intrinsicHeight) / 2;
            marker.setBounds(left, top, left + intrinsicWidth, top + intrinsicHeight);
            marker.draw(canvas);
        }
        if (showText) {
            // Baselines at 3 and 4.2 font heights from the top stack the two centred help lines
            // with a small gap.
            canvas.drawText(text1, getWidth() / 2, fontHeight * 3, paint);
            canvas.drawText(text2, getWidth() / 2, fontHeight * 4.2f, paint);
        }
    }

    /**
     * Switches to rectangle mode and clamps each side to 200..2000; e.g. update(150, 2500) stores
     * 200 by 2000.
     */
    @Override
    public void update(int width, int height) {
        isCircle = false;
        width = width > 2000 ? 2000 : width;
        height = height > 2000 ? 2000 : height;
        //做下限制,宽高最小不能小于200
        height = height < 200 ? 200 : height;
        width = width < 200 ? 200 : width;

        this.fencingWidth = width;
        this.fencingHeight = height;
        invalidate();//每次更新起重画
    }

    /**
     * Switches to circle mode with the diameter clamped to 200..2000.
     */
    @Override
    public void update(int diameter) {
        isCircle = true;
        diameter = diameter > 2000 ? 2000 : diameter;
        //做下限制，直径不能低于200
        diameter = diameter < 200 ? 200 : diameter;
        this.fencingDiameter = diameter;
        invalidate();
    }

    @Override
    public void showTextviews() {
        showText = true;
        invalidate();
    }

    @Override
    public void hideTextViews() {
        showText = false;
        invalidate();
    }

    @Override
    public void setMeterPx(float px) {
        // Redraws only when the scale actually changes.
        if (px != scale) {
            scale = px;
            invalidate();
        }
    }

    @Override
    public float calculateSize() {
        if (isCircle) {
            return fencingDiameter;
        } else {
            return fencingWidth > fencingHeight ? fencingWidth : fencingHeight;
        }
    }

    @Override
    public boolean isCircle() {
        return isCircle;
    }

    @Override
    public int getFencingDiameter() {
        return fencingDiameter;
    }

    /**
     * Multiplies the fence size by scale and centres the result, truncating fractional pixels.
     * E.g. a 1000 by 800 view with diameter 400 and scale 1.5 gives 600 px, so the rect runs from
     * 200,100 to 800,700.
     */
    @Override
    public Rect getFencingRect() {
        int FullWidth = getWidth();
        int fullHeight = getHeight();
        if (isCircle) {
            float realDiameter = fencingDiameter * scale;
            int left = (int) ((FullWidth - realDiameter) / 2);
            int top = (int) ((fullHeight - realDiameter) / 2);
            int right = (int) (left + realDiameter);
            int bottom = (int) (top + realDiameter);
            return new Rect(left, top, right, bottom);
        } else {
            float realWidth = fencingWidth * scale;
            float realHeight = fencingHeight * scale;
            int left = (int) ((FullWidth - realWidth) / 2);
            int top = (int) ((fullHeight - realHeight) / 2);
            int right = (int) (left + realWidth);
            int bottom = (int) (top + realHeight);
            return new Rect(left, top, right, bottom);
        }
    }

    @Override
    public void zoomX(float offsetX) {
        //手指挪动的距离必须先对缩放比例做一下运算
        float realOffset = offsetX / scale;
        if (isCircle) {//如果是圆形模式，要扩大挪动距离才可以
            // The diameter grows by the converted offset times 1.42, truncated to int, then
            // clamped by update.
            update((int) (fencingDiameter + realOffset * 1.42f));
        } else {//长方形模式
            // The rectangle stays centred, so one edge moving by realOffset changes the width by
            // twice that; e.g. scale 0.5 and a 20 px drag give realOffset 40 and add 80 to the
            // width.
            update((int) (fencingWidth + realOffset * 2), fencingHeight);
        }
    }

    @Override
    public void zoomY(float offsetY) {
        //手指挪动的距离必须先对缩放比例做一下运算
        float realOffset = offsetY / scale;
        if (isCircle) {
            update((int) (fencingDiameter + realOffset * 1.42f));
        } else {
            update(fencingWidth, (int) (fencingHeight + realOffset * 2));
        }
    }

    /**
     * Replaces the marker with the drawable for the given resource id and redraws.
     */
    @Override
    public void setMarker(int iconId) {
        marker = ContextCompat.getDrawable(getContext(), iconId);
        invalidate();
    }
}
