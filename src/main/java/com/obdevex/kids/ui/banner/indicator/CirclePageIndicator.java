/*
 * Draws one outlined circle per page of the attached ViewPager and fills the circle of the current
 * page. It registers itself as the pager's page listener, updates the current index on each
 * selection, and passes every callback on to the listener set through setOnPageChangeListener.
 * Radius and colours are set in code, and the radius is in pixels.
 */
package com.obdevex.kids.ui.banner.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** A row of circles, one per pager page, the current one filled; it forwards page changes to its listener. */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int current;
    private float radius = 5;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG), stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(0xffffffff);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(0xff939393);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    /**
     * Moves the pager if one is attached and marks the item right away, so the dot updates even
     * without a pager.
     */
    public void setCurrentItem(int item) {
        if (viewPager != null) viewPager.setCurrentItem(item);
        current = item;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setFillColor(int color) {
        fill.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        stroke.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        stroke.setStrokeWidth(width);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height wraps one circle plus 2 pixels, so radius 5 asks for 12; width takes what the
        // parent offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize((int) (radius * 2 + 2), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no pager or no adapter the count is 0 and nothing is drawn.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // Circles sit 3 radii apart, so the row spans 3r·count − r and is centred. Width 100,
        // radius 5 and 3 pages give step 15 and centres 35, 50, 65.
        float step = radius * 3, x = (getWidth() - step * count + radius) / 2 + radius, y = getHeight() / 2f;
        for (int i = 0; i < count; i++, x += step) {
            canvas.drawCircle(x, y, radius, stroke);
            // The fill is drawn over the outline only for the current page.
            if (i == current) canvas.drawCircle(x, y, radius, fill);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
