/*
 * Loads the picture at the path extra and shows it. On OK it cuts out the centred square, scales
 * it to 300 by 300, writes it as a JPEG into the cache directory and returns its path with result
 * code 666. Cancel finishes with no result set.
 */
package com.obdevex.kids.ui.cropimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.utils.PromptUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.io.FileOutputStream;

/** Shows the picture at "path" and crops its centre square; answers 666 with "cropped_image_path". */
@EActivity(R.layout.activity_crop_image)
public class CropImageActivity extends ThemedActivity {
    public static final int RESULT_CROPPED = 666;
    static final int SIZE = 300;

    @Extra("path")
    String path;

    @ViewById(R.id.crop_image)
    ImageView crop_image;

    Bitmap bitmap;

    @AfterViews
    void afterViews() {
        bitmap = BitmapFactory.decodeFile(path);
        // An unreadable or missing file ends the screen before anything is shown.
        if (bitmap == null) {
            PromptUtil.toast(this, R.string.operation_failed);
            finish();
            return;
        }
        crop_image.setImageBitmap(bitmap);
    }

    @Click(R.id.crop_ok)
    void crop() {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Cuts the largest centred square: 400 by 300 gives side 300 and offsets (50, 0).
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
        // A millisecond timestamp names the file, so each crop writes a new one.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            PromptUtil.toast(this, R.string.operation_failed);
            return;
        }
        // Callers check for 666, not RESULT_OK, and read the file from cropped_image_path.
        setResult(RESULT_CROPPED, new Intent().putExtra("cropped_image_path", file.getAbsolutePath()));
        finish();
    }

    @Click(R.id.crop_cancel)
    void cancel() {
        finish();
    }
}
