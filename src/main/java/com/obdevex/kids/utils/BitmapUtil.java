/*
 * Decodes image files at reduced resolution, compresses them to JPEG, and builds Fresco
 * controllers for resized images. getBitmap decodes in two passes: the first reads only the image
 * bounds, then calculateInSampleSize picks a power-of-two sample size for the real decode. Both
 * compress overloads use getBitmap with a 2048 pixel limit and JPEG quality 80. The file variant
 * also copies orientation and the new pixel dimensions into the saved file's EXIF.
 */
package com.obdevex.kids.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    /**
     * 按指定大小采样读取图片
     * @param imagePath    图片路径
     * @param requestSize  想要显示的大小
     * @return             适应指定大小的Bitmap
     */
    public static Bitmap getBitmap(String imagePath, int requestSize){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this pass fills outWidth and outHeight without allocating
        // pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        options.inSampleSize = calculateInSampleSize(options, requestSize);

        // Cleared again so the second decode produces pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Doubles sampleSize until both dimensions, divided with integer truncation, fit within
     * requestSize. Example for 5000x3000 and 2048: 5000/1 and 5000/2 are too large, 5000/4 = 1250
     * and 3000/4 = 750 fit, so the result is 4. If neither dimension exceeds requestSize, the
     * result is 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int requestSize){
        int sampleSize = 1;

        while( options.outWidth / sampleSize > requestSize
                || options.outHeight / sampleSize > requestSize ){
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static DraweeController loadFixedSizeBitmap(Uri uri,
                                                       int width,
                                                       int height,
                                                       DraweeController oldController){
        // 复用旧的 DraweeController
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width,height))
                .build();

        return ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setOldController(oldController))
                .setImageRequest(imageRequest)
                .build();
    }

    /**
     * Returns true only if decoding, writing and closing all succeed. Any exception, including the
     * one thrown when decoding yields no bitmap, closes the stream if it was opened and returns
     * false. EXIF copy errors are handled inside copyExifInfo and do not change the result.
     */
    public static boolean compress(String imagePath, String savePath){
        FileOutputStream out = null;
        Bitmap image;

        try {
            image = getBitmap(imagePath,1024 * 2);
            out = new FileOutputStream(new File(savePath));

            image.compress(Bitmap.CompressFormat.JPEG, 80, out);
            // Passes the decoded, possibly downsampled, size so the saved EXIF width and length
            // match the written pixels.
            copyExifInfo(imagePath, savePath, image.getWidth(), image.getHeight());

            out.close();
            image.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Uses the same decode limit and JPEG settings as the file variant but returns the bytes. No
     * EXIF is copied, and null is returned on any exception.
     */
    public static byte[] compress(String imagePath){
        Bitmap image;

        try {
            image = getBitmap(imagePath,1024 * 2);
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            image.compress(Bitmap.CompressFormat.JPEG,80,output);
            image.recycle();

            return output.toByteArray();
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Failures are printed and ignored, so the JPEG stays valid even without EXIF.
     */
    private static void copyExifInfo(String imagePath, String savePath, int width, int height){
        try {
            ExifInterface sourceExifInterface = new ExifInterface(imagePath);
            ExifInterface saveExifInterface = new ExifInterface(savePath);

            saveExifInterface.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
            saveExifInterface.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(height));
            saveExifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
                    sourceExifInterface.getAttribute(ExifInterface.TAG_ORIENTATION));
            saveExifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
