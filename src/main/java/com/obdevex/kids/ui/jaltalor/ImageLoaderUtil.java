/*
 * Lazily created singleton. On first use it sets up the global Universal Image Loader with default
 * settings, then hands out one shared wrapper.
 */
package com.obdevex.kids.ui.jaltalor;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** Shows network pictures through Universal Image Loader, set up on first use. */
public class ImageLoaderUtil {
    private static ImageLoaderUtil instance;

    /**
     * Synchronized, so two first callers cannot both initialise the global loader. Only the
     * application context is passed to the configuration.
     */
    public static synchronized ImageLoaderUtil getInstance(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext()).build());
        }
        if (instance == null) instance = new ImageLoaderUtil();
        return instance;
    }

    public void displayImage(ImageView view, String url) {
        ImageLoader.getInstance().displayImage(url, view);
    }
}
