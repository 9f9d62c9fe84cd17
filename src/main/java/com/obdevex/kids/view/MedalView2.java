/*
 * Draws a certificate-style card directly on a canvas: a background, a centre divider, a thick and
 * a thin border, then a left half with a heading, a medal image and the rank label, and a right
 * half with a heading, a circular avatar and wrapped award text. The avatar is loaded through a
 * Fresco DraweeHolder whose top-level drawable calls back into this view, so the holder must be
 * attached and detached along with the view's window lifecycle. setRank and setTerminal store
 * their values, flag the text as changed and invalidate. onDraw rebuilds the wrapped text layout
 * only when flagged, and draws nothing until a non-zero rank and a terminal name both exist.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeHolder;

public class MedalView2 extends View{

    private int rank;
    private String terminalName;
    private Paint paint;
    private TextPaint textPaint;
    private int bgColor, borderColor, dividerColor, borderWidth, dividerWidth, textSize,borderWidth2;
    private StaticLayout staticLayout;
    private int textColor, textColor2;
    private int textSize2,textSize3;
    DraweeHolder<GenericDraweeHierarchy> mDraweeHolder;
    /**
     * Set by setRank and setTerminal and cleared in onDraw, so the StaticLayout is rebuilt once
     * per change instead of on every frame.
     */
    private boolean textChanged;
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the holder's image work while off screen; onAttachedToWindow and
        // onFinishTemporaryDetach reattach it.
        mDraweeHolder.onDetach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // A temporary detach is handled like a full detach, and onFinishTemporaryDetach undoes it.
        mDraweeHolder.onDetach();
    }



    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDraweeHolder.onAttach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        mDraweeHolder.onAttach();
    }


    public MedalView2(Context context) {
        this(context, null);
    }

    public MedalView2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MedalView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        bgColor = Color.rgb(255, 252, 225);
        borderColor = Color.rgb(251, 214, 148);
        borderWidth = DensityUtil.dip2px(context, 8);
        borderWidth2 = DensityUtil.dip2px(context, 1);
        dividerColor = Color.rgb(255, 246, 212);
        dividerWidth = DensityUtil.dip2px(context, 6);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Stroke style makes drawRect in onDraw outline the border rather than fill it.
        paint.setStyle(Paint.Style.STROKE);


        textPaint=new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // CENTER alignment makes each drawText x coordinate in onDraw the horizontal centre of the
        // text, which is why headings and labels are placed at column centres.
        textPaint.setTextAlign(Paint.Align.CENTER);

        textSize = DensityUtil.dip2px(context, 16);
        textColor = Color.rgb(68, 68, 68);
        textColor2 = Color.rgb(51, 51, 51);
        textSize2 = DensityUtil.dip2px(context, 12);
        textSize3 = DensityUtil.dip2px(context, 14);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MedalView);
            if (ta != null) {
                // Reads styleable index 1 with default 1; without attributes rank stays 0, so
                // onDraw draws nothing until setRank gives a non-zero value.
                rank = ta.getInt(1, 1);
                ta.recycle();
            }
        }




        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setRoundingParams(new RoundingParams().setRoundAsCircle(true))
                .build();
        mDraweeHolder = DraweeHolder.create(hierarchy, context);
        // With this view as callback, invalidations from the holder's drawable reach this view,
        // and verifyDrawable accepts them so the avatar redraws once loaded.
        mDraweeHolder.getTopLevelDrawable().setCallback(this);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this match View would ignore invalidation requests from the holder's drawable,
        // and a finished image load would not trigger a redraw.
        if (mDraweeHolder != null && who == mDraweeHolder.getTopLevelDrawable()) {
            return true;
        }
        return super.verifyDrawable(who);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Preferred size of 264dp by 185dp, used whenever the parent does not fix the size.
        int wantedWidth = DensityUtil.dip2px(getContext(), 264);
        int wantedHeight = DensityUtil.dip2px(getContext(), 185);

        int width = measureSize(widthSpecMode, widthSpecSize, wantedWidth);
        int height = measureSize(heightSpecMode, heightSpecSize, wantedHeight);


        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY takes the parent's size, AT_MOST caps the preferred size by it, and UNSPECIFIED uses
     * the preferred size as is; for example a wanted 528 px under AT_MOST 400 gives 400, and under
     * UNSPECIFIED gives 528.
     */
    private int measureSize(int specMode, int specSize, int wantedSize) {
        int real;
        if (specMode == MeasureSpec.EXACTLY) {
            real = specSize;
        } else {
            real = wantedSize;

            if (specMode == MeasureSpec.AT_MOST) {
                real = Math.min(real, specSize);
            }
        }
        return real;
    }


    public void setRank(int rank) {
        this.rank = rank;
        textChanged=true;
        invalidate();
    }

    public void setTerminal(String terminalName,Uri uri) {
        this.terminalName = terminalName;
        // Passing the previous controller lets Fresco reuse it when building the one for the new
        // URI.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(mDraweeHolder.getController())
                .build();
        mDraweeHolder.setController(controller);
        textChanged=true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // terminalName is set only by setTerminal, which also sets textChanged, so passing this
        // check guarantees staticLayout gets built before it is drawn below.
        if (rank == 0 || terminalName == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(bgColor);

        paint.setColor(dividerColor);
        paint.setStrokeWidth(dividerWidth);
        // Drawn before the border so the border covers its ends; width / 2 uses integer division.
        float startX = width / 2;
        float stopX = width / 2;
        float startY = 0;
        float stopY = height;
        canvas.drawLine(startX, startY, stopX, stopY, paint);

        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        float left, right, top, bottom;
        // A stroke is centred on its path, so insetting by half the width keeps the whole border
        // inside the view: with 8dp the path sits at 4dp and the stroke covers 0 to 8dp.
        left = borderWidth / 2F;
        top = borderWidth / 2F;
        right = width - borderWidth / 2F;
        bottom = height - borderWidth / 2F;
        canvas.drawRect(left, top, right, bottom, paint);

        paint.setStrokeWidth(borderWidth2);
        // The thin line sits at 1.5 border widths, 12dp in, leaving a 4dp gap inside the thick
        // border.
        left = borderWidth * 1.5F;
        top = borderWidth * 1.5F;
        right = width - borderWidth * 1.5F;
        bottom = height - borderWidth * 1.5F;
        canvas.drawRect(left, top, right, bottom, paint);

        // Left column centre at 27% of the width; the right column uses 73%, the two halves
        // sitting either side of the divider at 50%.
        float rankStartX = width * 0.27F;
        textPaint.setColor(textColor2);
        textPaint.setTextSize(textSize2);
        String appName = getContext().getString(R.string.app_name);
        canvas.drawText(appName+"荣誉颁发", rankStartX, height * 0.2F, textPaint);

        //名次
        String medal;
        Drawable drawable;
        // Ranks 2 to 7 pick their own image and label; 1 and any other non-zero value fall through
        // to the first-place image and label.
        if (rank == 7) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.rank_7);
            medal = "第七名";
        } else if (rank == 6) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.rank_6);
            medal = "第六名";
        } else if (rank == 5) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.rank_5);
            medal = "第五名";
        } else if (rank == 4) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.rank_4);
            medal = "第四名";
        } else if (rank == 3) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.rank_3);
            medal = "第三名";
        } else if (rank == 2) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.rank_2);
            medal = "第二名";
        } else {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.rank_1);
            medal = "第一名";
        }
        int draweableHeight = drawable.getIntrinsicHeight();
        int draweableWidth = drawable.getIntrinsicWidth();
        // The medal keeps its intrinsic size, centred on the left column with its top at 28% of
        // the height; for example a 120 px wide image with rankStartX 270 gets left edge 210.
        int drawableLeft = (int) (rankStartX - draweableWidth / 2);
        int drawableTop = (int) (height * 0.28F);
        drawable.setBounds(drawableLeft, drawableTop, drawableLeft + draweableWidth, drawableTop + draweableHeight);
        drawable.draw(canvas);
        float rankStartY = height * 0.82F;
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        canvas.drawText(medal, rankStartX, rankStartY, textPaint);

        //获奖人头像
        float bonusX=width*0.73F;
        float bonusY=height * 0.22F;
        // This heading reuses the colour and size just set for the rank label.
        canvas.drawText("奖状", bonusX, bonusY, textPaint);
        Drawable topLevelDrawable=mDraweeHolder.getTopLevelDrawable();
        if (topLevelDrawable!=null){
            // The avatar is a 25dp square centred on the right column, its top level with the
            // medal's at 28% of the height.
            int size=DensityUtil.dip2px(getContext(),25);
            int bonusHeadLeft=(int)(bonusX-size/2);
            int bonusHeadTop=(int)(height * 0.28F);
            int bonusHeadRight=bonusHeadLeft+size;
            int bonusHeadBottom=bonusHeadTop+size;
            topLevelDrawable.setBounds(bonusHeadLeft,bonusHeadTop,bonusHeadRight,bonusHeadBottom);
            topLevelDrawable.draw(canvas);
        }

        //动态文本
        String text=terminalName + "在《三天七人赛》中获得" + medal+ "，特发此状以资鼓励。";
        // The layout draws with this shared textPaint, so colour and size must be reapplied on
        // every pass after the earlier drawText calls changed them.
        textPaint.setColor(textColor2);
        textPaint.setTextSize(textSize3);
        // Translating lets the layout draw from its own origin at 73% width and 45% height;
        // restore undoes the shift.
        canvas.save();
        canvas.translate(width * 0.73F, height * 0.45F);
        if (textChanged){
            textChanged=false;
            // Wraps at 105dp with 2dp of extra line spacing.
            staticLayout = new StaticLayout(text, textPaint, DensityUtil.dip2px(getContext(), 105) , Layout.Alignment.ALIGN_NORMAL, 1F, DensityUtil.dip2px(getContext(), 2), false);
        }
        staticLayout.draw(canvas);
        canvas.restore();
    }
}
