/*
 * Frame layout that wraps a fence view and a fence type view and turns touches into a long-press
 * edit gesture. The addView overrides remember those two children by type, and setCanEdit toggles
 * their visibility and gates all touch handling. A down event arms a 300 ms timer. Moving more
 * than 10 px first cancels it; otherwise the timer enters edit mode and activates the fence view,
 * after which moves resize it. Up or cancel drops the timer and leaves edit mode. Events go on to
 * normal dispatch except moves during resizing.
 */
package com.obdevex.kids.view.fencing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FencingViewLayout extends FrameLayout {

    private FencingView fencingView;

    private FencingTypeView fencingTypeView;

    /**
     * Set by the long-press runnable on the main looper and cleared on up or cancel; while true,
     * moves resize the fence view.
     */
    boolean editMode;

    /**
     * Last touch position; during resizing it is updated on each move so the zoom calls get
     * per-event deltas.
     */
    float recentX, recentY;

    /**
     * Set once the finger drifts past the slop before the long press fires; later moves in that
     * gesture are ignored.
     */
    boolean canceled;

    Handler handler = new Handler(Looper.getMainLooper());

    private Runnable mPendingCheckForLongPress;

    private boolean canEdit;

    public FencingViewLayout(Context context) {
        this(context, null);
    }

    public FencingViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FencingViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child) {
        super.addView(child);

        if (child instanceof FencingView) {
            fencingView = (FencingView) child;
        } else if (child instanceof FencingTypeView) {
            fencingTypeView = (FencingTypeView) child;
        }
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);

        if (child instanceof FencingView) {
            fencingView = (FencingView) child;
        } else if (child instanceof FencingTypeView) {
            fencingTypeView = (FencingTypeView) child;
        }
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);

        if (child instanceof FencingView) {
            fencingView = (FencingView) child;
        } else if (child instanceof FencingTypeView) {
            fencingTypeView = (FencingTypeView) child;
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);

        if (child instanceof FencingView) {
            fencingView = (FencingView) child;
        } else if (child instanceof FencingTypeView) {
            fencingTypeView = (FencingTypeView) child;
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        if (child instanceof FencingView) {
            fencingView = (FencingView) child;
        } else if (child instanceof FencingTypeView) {
            fencingTypeView = (FencingTypeView) child;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without edit rights or a fence view, touches pass straight through.
        if (canEdit && fencingView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    canceled = false;
                    recentX = ev.getX();
                    recentY = ev.getY();
                    checkForLongPress();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!canceled) {
                        if (editMode) {
                            float currentX = ev.getX();
                            float currentY = ev.getY();
                            int centerX = getWidth() / 2;
                            int centerY = getHeight() / 2;
                            // The sign depends on which half the touch is in, so dragging away
                            // from the center grows the fence: on a 1000 px wide layout, x going
                            // from 700 to 750 gives zoomX(50), and x going from 300 to 250 also
                            // gives zoomX(50).
                            if (recentX > centerX) {
                                fencingView.zoomX(currentX - recentX);
                            } else {
                                fencingView.zoomX(recentX - currentX);
                            }
                            if (recentY > centerY) {
                                fencingView.zoomY(currentY - recentY);
                            } else {
                                fencingView.zoomY(recentY - currentY);
                            }
                            recentX = currentX;
                            recentY = currentY;
                            // Returns without calling super, so children get no move events while
                            // resizing.
                            return false;
                        }
                        float currentX = ev.getX();
                        float currentY = ev.getY();
                        // A drift of 11 px on either axis before 300 ms cancels the pending long
                        // press, so that gesture never enters edit mode.
                        if (Math.abs(currentX - recentX) > 10 || Math.abs(currentY - recentY) > 10) {
                            canceled = true;
                            if (mPendingCheckForLongPress != null) {
                                handler.removeCallbacks(mPendingCheckForLongPress);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mPendingCheckForLongPress != null) {
                        handler.removeCallbacks(mPendingCheckForLongPress);
                    }
                    // Leaving edit mode also deactivates the fence view, so its activated state
                    // matches editMode.
                    if (editMode) {
                        editMode = false;
                        fencingView.setActivated(false);
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void checkForLongPress() {
        // The runnable is created once and reused, so removeCallbacks with the same object cancels
        // any pending post.
        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new Runnable() {
                @Override
                public void run() {
                    editMode = true;
                    fencingView.setActivated(true);
                }
            };
        }
        handler.postDelayed(mPendingCheckForLongPress, 300);
    }

    public void setCanEdit(boolean canEdit) {
        // Uses INVISIBLE rather than GONE, so the children keep their layout space; only children
        // already added are affected.
        this.canEdit = canEdit;
        if (fencingView != null) {
            fencingView.setVisibility(canEdit ? VISIBLE : INVISIBLE);
        }
        if (fencingTypeView != null) {
            fencingTypeView.setVisibility(canEdit ? VISIBLE : INVISIBLE);
        }
    }

    public boolean canEdit() {
        return canEdit;
    }
}
