/*
 * Lets the user pick from the gallery or, when show_capture is set, take a picture. Either way the
 * image is written to a new .jpg-named file in the cache directory, and its path is returned as
 * the screen closes. Cancelling the gallery or camera leaves this screen open, and the cancel
 * button closes it with no result.
 */
package com.obdevex.kids.ui.pickphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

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
import java.io.InputStream;
import java.io.OutputStream;

/** Picks a picture from the gallery or the camera; answers 123 with "photo_path", a copy in the cache. */
@EActivity(R.layout.activity_pick_photo)
public class PickPhotoActivity extends ThemedActivity {
    /**
     * Used as the result code, not a request code, so callers test resultCode against it.
     */
    public static final int RESULT_PHOTO = 123;
    static final int REQUEST_ALBUM = 1, REQUEST_CAPTURE = 2;

    @Extra("show_capture")
    boolean showCapture;

    @ViewById(R.id.pick_capture)
    View pick_capture;

    @AfterViews
    void afterViews() {
        pick_capture.setVisibility(showCapture ? View.VISIBLE : View.GONE);
    }

    @Click(R.id.pick_album)
    void album() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
    }

    @Click(R.id.pick_capture)
    void capture() {
        // No output file is given, so the camera hands back only a small bitmap in the "data"
        // extra.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
    }

    @Click(R.id.pick_cancel)
    void cancel() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns without finishing, so this chooser stays up.
        if (resultCode != RESULT_OK || data == null) return;
        File file = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (requestCode == REQUEST_CAPTURE) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    byte[] buf = new byte[8192];
                    // Copies in 8,192-byte chunks until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Drops the partial file so a failed pick leaves nothing in the cache.
            file.delete();
            PromptUtil.toast(this, R.string.operation_failed);
            return;
        }
        setResult(RESULT_PHOTO, new Intent().putExtra("photo_path", file.getAbsolutePath()));
        finish();
    }
}
