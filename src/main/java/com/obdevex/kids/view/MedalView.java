/*
 * Custom view drawing a medal card: a bordered panel with a title, a medal image chosen by rank
 * and a rank label, above a 50dp strip showing a count and a caption. rank and count come from XML
 * attributes at construction or from the setters, which redraw. onMeasure asks for 132 by 235dp
 * unless the parent fixes the size, and onDraw derives every position from the actual width and
 * height.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;

public class MedalView extends View {
    private Paint paint;
    private Paint textPaint;
    private int bgColor;
    private int borderColor;
    private int borderWidth;

    /**
     * Width of the thin inner border, 1dp.
     */
    private int borderWidth2;

    private int textColor;
    private int textSize;
    private int textSize2;

    /**
     * 3 and 2 select the third- and second-place medals; any other value, including the default of
     * 1, draws the first-place one.
     */
    private int rank;
    private int count;
    private int textColor3;
    private int textSize3;
    private int textColor4;
    private int textSize4;

    public MedalView(Context context) {
        this(context, null);
    }

    public MedalView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MedalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context,@Nullable AttributeSet attrs) {

        bgColor= Color.rgb(255,252,225);
        borderColor=Color.rgb(251,214,148);
        borderWidth =DensityUtil.dip2px(context,8);

        borderWidth2 =DensityUtil.dip2px(context,1);

        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);

        textColor = ContextCompat.getColor(context,R.color.color_444444);
        //在三天七人赛
        textSize= DensityUtil.dip2px(context,12);
        //哪一名
        textSize2= DensityUtil.dip2px(context, 15);

        textPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textColor3 = ContextCompat.getColor(context,R.color.gray);
        //提示
        textSize3= DensityUtil.dip2px(context, 14);

        textColor4 = ContextCompat.getColor(context,R.color.colorPrimary);
        //数量
        textSize4= DensityUtil.dip2px(context, 20);

        if (attrs!=null){
            TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.MedalView);
            if (typedArray!=null) {
                // Reads styleable index 1 as rank (default 1) and index 0 as count (default 0);
                // the indices follow the order of the R.styleable.MedalView array.
                rank=typedArray.getInt(1, 1);
                count=typedArray.getInt(0, 0);
                typedArray.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode=MeasureSpec.getMode(widthMeasureSpec);
        int heightMode=MeasureSpec.getMode(heightMeasureSpec);

        int width=MeasureSpec.getSize(widthMeasureSpec);
        int height=MeasureSpec.getSize(heightMeasureSpec);

        int needWidth= DensityUtil.dip2px(getContext(), 132);
        int needHeight= DensityUtil.dip2px(getContext(), 235);

        width=measureSize(widthMode,width,needWidth);
        height=measureSize(heightMode,height,needHeight);
        setMeasuredDimension(width,height);

    }

    /**
     * EXACTLY uses the parent's size; AT_MOST uses the default capped by the limit, e.g. a 100dp
     * width limit gives 100dp; UNSPECIFIED uses the default unchanged.
     */
    private int measureSize(int widthMode, int width, int needWidth) {
        int result;
        if (widthMode==MeasureSpec.EXACTLY){
            result=width;
        }else {
            result=needWidth;
            if (widthMode==MeasureSpec.AT_MOST){
                result=Math.min(result,width);
            }
        }
        return result;

    }

    public void setRank(int rank){
        this.rank=rank;
        invalidate();
    }

    public void setCount(int count){
        this.count=count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width=getWidth();
        int height=getHeight();

        int margin= DensityUtil.dip2px(getContext(), 50);

        // hMiddle is where the panel ends; the 50dp below it hold the count and caption.
        int hMiddle=height-margin;
        //先画下面的可得次数
        textPaint.setColor(textColor4);
        textPaint.setTextSize(textSize4);
        // Baselines 32dp and 48dp below the panel put the count and caption inside the 50dp strip,
        // centred by the CENTER text alignment.
        canvas.drawText(String.valueOf(count),width/2,hMiddle+ DensityUtil.dip2px(getContext(), 32),textPaint);

        textPaint.setColor(textColor3);
        textPaint.setTextSize(textSize3);
        canvas.drawText("累计获得/个",width/2,hMiddle+ DensityUtil.dip2px(getContext(), 48),textPaint);

        //画背景
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        // The filled background covers only the panel above hMiddle, not the bottom strip.
        canvas.drawRect(0,0,width,hMiddle,paint);
        // Restored to STROKE so both border rectangles draw as outlines.
        paint.setStyle(Paint.Style.STROKE);

        //画外面的边框
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        // A stroke is centred on its path, so insetting by half the 8dp width keeps the outer
        // border inside the panel, covering 0 to 8dp from each edge.
        float borderWidthM=borderWidth/2f;
        canvas.drawRect(borderWidthM,borderWidthM,width-borderWidthM,hMiddle-borderWidthM,paint);
        //画内层边框
        paint.setStrokeWidth(borderWidth2);
        // An inset of 1.5 times the outer width, 12dp, leaves a 4dp gap between the outer border's
        // inner edge and the thin inner border.
        float borderWidth2M=borderWidth*1.5f;
        canvas.drawRect(borderWidth2M,borderWidth2M,width-borderWidth2M,hMiddle-borderWidth2M,paint);

        //画中间的奖牌
        Drawable drawable=null;
        String rankStr=null;
        if (rank==3){
            drawable= ContextCompat.getDrawable(getContext(),R.drawable.rank_3);
            rankStr="第三名";
        }else if (rank==2){
            drawable= ContextCompat.getDrawable(getContext(),R.drawable.rank_2);
            rankStr="第二名";
        }else{
            drawable= ContextCompat.getDrawable(getContext(),R.drawable.rank_1);
            rankStr="第一名";
        }

        int drawableHeight=drawable.getIntrinsicHeight();
        int drawableWidth=drawable.getIntrinsicWidth();

        int drawableLeft=(width-drawableWidth)/2;
        // The medal is centred horizontally and its top sits at 45% of the panel's free height;
        // e.g. a 185px panel and 100px image give a top of 38.
        int drawableTop=(int)((hMiddle-drawableHeight)*0.45);
        drawable.setBounds(drawableLeft, drawableTop,drawableLeft+drawableWidth,drawableTop+drawableHeight);
        drawable.draw(canvas);

        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        // The title baseline is fixed at 40dp from the top, whatever the height.
        canvas.drawText("《三天七人赛》",width/2f, DensityUtil.dip2px(getContext(), 40),textPaint);

        textPaint.setTextSize(textSize2);

        // The rank label baseline sits 36dp above the panel's bottom edge.
        canvas.drawText(rankStr,width/2f,hMiddle- DensityUtil.dip2px(getContext(), 36),textPaint);

    }

}
