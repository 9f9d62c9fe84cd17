/*
 * Shows a chat image message as a rounded thumbnail, loading a local image file through the Fresco
 * pipeline each time the view is attached and releasing it on detach. setData only stores the path
 * and flag; loading starts in doAttach, which returns early while the path is null. When the
 * finished bitmap arrives, setupBitmap scales its longer side to 150dp, builds a rounded drawable
 * and requests layout. onMeasure then places the image at the left or right edge, and onDraw
 * paints it with one square top corner, a translucent pressed overlay and an optional token icon.
 * Presses inside the image become click or 500 ms long-click callbacks on the Listener.
 */
package com.obdevex.kids.view.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.logic.MessageEventHandler;
import com.obdevex.kids.utils.DensityUtil;
import com.obdevex.kids.utils.ImageUris;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageMessageView extends View implements IMessageView {

    /**
     * Runs on the main looper and is used only to post and cancel the long-press check.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Owns the decoded image that bitmap points into, so the bitmap is usable only while this
     * reference is open.
     */
    private CloseableReference<CloseableImage> closeableImageRef;
    private DataSource<CloseableReference<CloseableImage>> dataSource;

    Drawable remoteCameraToken;

    private Bitmap bitmap;
    private RoundedBitmapDrawable roundedBitmapDrawable;

    /**
     * dstCorner is the corner size in view pixels and srcCorner is the same length in bitmap
     * pixels, so src and dst cover the same corner patch.
     */
    private int dstCorner;
    private int srcCorner;
    private Rect src;
    private Rect dst;

    private boolean isReady;

    private int bitmapWidth;
    private int bitmapHeight;

    private float scale;

    private Paint paint = new Paint();

    private boolean isLeft;

    /**
     * A 100dp resize hint passed to the pipeline so the file is not decoded at full resolution.
     */
    private int bitmapDecodeSize;

    private String imagePath;
    private boolean isRemoteCamera;

    private int tokenMargin;

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        doDetach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        doDetach();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        doAttach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        doAttach();
    }

    /**
     * isReady is cleared before the reference is closed, so onMeasure, onDraw and onTouchEvent
     * stop touching the bitmap before its memory is released; closing the data source also drops
     * any result still in flight.
     */
    private void doDetach() {
        isReady = false;

        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }

        CloseableReference.closeSafely(closeableImageRef);
        closeableImageRef = null;
    }

    private void doAttach() {
        // Drops any earlier request and image first, so a second attach, such as a temporary
        // detach followed by finish, does not keep two references open.
        doDetach();

        if(imagePath==null) {
            return;
        }
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(ImageUris.getFileUri(imagePath))
                .setResizeOptions(new ResizeOptions(bitmapDecodeSize, bitmapDecodeSize)).build();

        dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Intermediate results are skipped; only the final image is kept.
                if (!dataSource.isFinished()) {
                    return;
                }

                // The reference taken here stays open until doDetach closes it.
                closeableImageRef = dataSource.getResult();

                if (closeableImageRef != null && closeableImageRef.get() instanceof CloseableBitmap) {
                    Bitmap bitmap = ((CloseableBitmap) closeableImageRef.get()).getUnderlyingBitmap();
                    setupBitmap(bitmap);
                }
            }

            // On failure isReady stays false, so the view draws nothing and ignores touches.
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }

        }, UiThreadImmediateExecutorService.getInstance());
    }

    private void setupBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

        // For example, if dip2px gives 300 for 150dp and 10 for 5dp, a 200x100 bitmap gets scale
        // 1.5, a 300x150 display size, dstCorner 10 and srcCorner 6 after truncation.
        scale = DensityUtil.dip2px(getContext(), 150) * 1.0f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        dstCorner = DensityUtil.dip2px(getContext(), 5);
        srcCorner = (int) (dstCorner / scale);

        bitmapWidth = (int) (bitmap.getWidth() * scale);
        bitmapHeight = (int) (bitmap.getHeight() * scale);

        roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        roundedBitmapDrawable.setCornerRadius(dstCorner);

        isReady = true;

        // The measured size depends on bitmapWidth and bitmapHeight, which stay 0 until this
        // point.
        requestLayout();
    }

    public ImageMessageView(Context context) {
        this(context, null);
    }

    public ImageMessageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Translucent white fill drawn over the image while the view is activated.
        paint.setColor(Color.argb(0x44, 0xff, 0xff, 0xff));
        paint.setStyle(Paint.Style.FILL);

        bitmapDecodeSize = DensityUtil.dip2px(context, 100);
        tokenMargin = DensityUtil.dip2px(context, 6);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChatView);
        // Index 1 of the ChatView attributes picks the side; without it the view lays out on the
        // left.
        isLeft = typedArray.getBoolean(1, true);
        typedArray.recycle();
    }

    public void setData(String imagePath, boolean isRemoteCamera) {
        this.imagePath = imagePath;
        this.isRemoteCamera = isRemoteCamera;
    }

    /**
     * Before a bitmap is ready the content size is 0x0, so a wrap_content view measures as empty
     * until requestLayout runs again from setupBitmap.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        int resultWidth = measureSize(modeWidth, sizeWidth, bitmapWidth);
        int resultHeight = measureSize(modeHeight, sizeHeight, bitmapHeight);

        setMeasuredDimension(resultWidth, resultHeight);

        if (!isReady) {
            return;
        }

        if (isLeft) {
            roundedBitmapDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);

            src = new Rect(0, 0, srcCorner, srcCorner);
            dst = new Rect(0, 0, dstCorner, dstCorner);
        } else {
            // On the right side the image is pinned to the right edge of the measured width. For
            // example, with resultWidth 600 and bitmapWidth 300, the bounds run from 300 to 600.
            roundedBitmapDrawable.setBounds(resultWidth - bitmapWidth, 0, resultWidth, bitmapHeight);

            // Copies the top-right patch of the bitmap so that corner is drawn square.
            src = new Rect(bitmap.getWidth() - srcCorner, 0, bitmap.getWidth(), srcCorner);
            dst = new Rect(resultWidth - dstCorner, 0, resultWidth, dstCorner);
        }
    }

    /**
     * EXACTLY takes the parent's size, AT_MOST clamps the content size to the limit, and
     * UNSPECIFIED takes the content size. For example, AT_MOST 250 with content 300 gives 250.
     */
    private int measureSize(int mode, int sizeExpect, int sizeActual) {
        int realSize;
        if (mode == MeasureSpec.EXACTLY) {
            realSize = sizeExpect;
        } else {
            realSize = sizeActual;
            if (mode == MeasureSpec.AT_MOST) {
                realSize = Math.min(realSize, sizeExpect);
            }
        }
        return realSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        MessageEventHandler.onImageViewSizeChanged(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isReady) {
            return;
        }

        // The square corner patch is drawn first and the rounded drawable is drawn over it.
        // Outside its arc the rounded drawable leaves the corner uncovered, so the patch fills in
        // that one corner.
        canvas.drawBitmap(bitmap, src, dst, null);
        roundedBitmapDrawable.draw(canvas);

        // The overlay is a plain rectangle over the full image bounds, including the rounded
        // corners.
        if (isActivated()) {
            canvas.drawRect(roundedBitmapDrawable.getBounds(), paint);
        }

        if (isRemoteCamera) {
            canvas.save();
            // The token is placed tokenMargin to the right of the image, with its top at the top
            // of the view.
            canvas.translate(roundedBitmapDrawable.getBounds().right + tokenMargin, 0);
            Drawable remoteCameraToken = getRemoteCameraToken();
            remoteCameraToken.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Loaded once and sized to its intrinsic dimensions, so the translation in onDraw alone sets
     * where it appears.
     */
    private Drawable getRemoteCameraToken() {
        if (remoteCameraToken == null) {
            remoteCameraToken = ContextCompat.getDrawable(getContext(), R.drawable.icon_remote_camera_token);
            remoteCameraToken.setBounds(0, 0, remoteCameraToken.getIntrinsicWidth(), remoteCameraToken.getIntrinsicHeight());
        }
        return remoteCameraToken;
    }

    @Override
    public Rect getVisiableRect() {
        // An empty Rect is returned until the first bitmap is set up; after that the bounds come
        // from the last measure.
        if (roundedBitmapDrawable == null) {
            return new Rect();
        }

        return roundedBitmapDrawable.getBounds();
    }

    private Listener mListener;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isReady) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside the image returns false, so the gesture goes to the parent and
                // this view receives no more events from it.
                if (!roundedBitmapDrawable.getBounds().contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }

                setActivated(true);
                // A non-zero touchDownTimeMillis marks a live press. Setting it back to 0 cancels
                // both the click and the long press.
                touchDownTimeMillis = SystemClock.elapsedRealtime();

                checkForLongPress();

                break;
            case MotionEvent.ACTION_MOVE:
                if (touchDownTimeMillis != 0) {
                    // Sliding off the image ends the press. The posted long-press check is left
                    // queued, but it does nothing once touchDownTimeMillis is 0.
                    if (!roundedBitmapDrawable.getBounds().contains((int) event.getX(), (int) event.getY())) {
                        setActivated(false);
                        touchDownTimeMillis = 0;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setActivated(false);
                if (mPendingCheckForLongPress != null) {
                    handler.removeCallbacks(mPendingCheckForLongPress);
                }
                touchDownTimeMillis = 0;
                break;
            case MotionEvent.ACTION_UP:
                setActivated(false);
                if (mPendingCheckForLongPress != null) {
                    handler.removeCallbacks(mPendingCheckForLongPress);
                }

                // A click fires only if the press was not ended by sliding off or already used by
                // a long press.
                if (mListener != null && touchDownTimeMillis != 0) {
                    mListener.onClick(this);
                }
                touchDownTimeMillis = 0;
                break;
        }

        return true;
    }

    private long touchDownTimeMillis;
    private Runnable mPendingCheckForLongPress;

    /**
     * Posts nothing when there is no listener. The Runnable is created once and reused, and
     * ACTION_UP or ACTION_CANCEL removes it if it has not run yet.
     */
    private void checkForLongPress() {
        if (mListener == null) {
            return;
        }

        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new Runnable() {
                @Override
                public void run() {
                    if (mListener != null && touchDownTimeMillis != 0) {
                        // Zeroing the timestamp here stops the ACTION_UP that follows from also
                        // firing onClick.
                        touchDownTimeMillis = 0;
                        mListener.onLongClick(ImageMessageView.this);
                    }
                }
            };
        }

        handler.postDelayed(mPendingCheckForLongPress, 500);
    }

    @Override
    public void setListener(Listener listener) {
        this.mListener = listener;
    }
}
