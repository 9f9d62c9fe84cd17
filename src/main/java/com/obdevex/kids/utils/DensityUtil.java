/*
 * Converts dp to pixels and measures text drawn with a Paint.
 */
package com.obdevex.kids.utils;

import android.content.Context;
import android.graphics.Paint;

public class DensityUtil {
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5, which is 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Height of a text line drawn with this paint. */
    public static float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so subtracting it adds the part above the baseline to the descent.
        return fm.descent - fm.ascent;
    }

    public static float getFontlength(Paint paint, String text) {
        return paint.measureText(text);
    }
}
