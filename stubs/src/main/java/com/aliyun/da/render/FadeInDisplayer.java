// Stand-in for the ad SDK's fade-in helper on universal-image-loader: fades the view in for what is left of the duration once the image has loaded.
package com.aliyun.da.render;

import android.view.View;
import android.view.animation.AlphaAnimation;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class FadeInDisplayer implements ImageLoadingProgressListener {
    private final long start;
    private final int duration;

    public FadeInDisplayer(long start, int duration) {
        this.start = start;
        this.duration = duration;
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        long left = duration - (System.currentTimeMillis() - start);
        if (view == null || current < total || left <= 0) return;
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(left);
        view.startAnimation(fade);
    }
}
