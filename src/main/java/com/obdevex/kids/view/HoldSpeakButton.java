/*
 * Press-and-hold button driven by onTouchEvent and reported through OnHoldSpeakListener. A press
 * arms a 200 ms timer; if the finger is still down and a listener is set, it fires onStart and a
 * once-per-second countdown that sends onTick and ends with onEnd when maxSpeakSeconds runs out.
 * Sliding outside marks the press canceled and sliding back clears it, each change reported with
 * onMove, and release gives onCancel or onEnd by where the finger ended. Both timers deliver on
 * the main thread.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class HoldSpeakButton extends AppCompatTextView {

    /**
     * True while the finger is outside the view; started runs from the delayed onStart until the
     * next press or the time limit clears it.
     */
    private boolean canceled;
    public boolean started;
    /**
     * Read on every countdown tick, so changing it during a press shifts the remaining time.
     */
    private int maxSpeakSeconds = 60;
    private Disposable pendingLongClick;
    private Disposable maxSpeakTimeDisposable;

    public HoldSpeakButton(Context context) {
        this(context, null);
    }

    public HoldSpeakButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HoldSpeakButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setClickable(true);
        setFocusable(true);
    }

    public void setMaxSpeakSeconds(int maxSpeakSeconds) {
        this.maxSpeakSeconds = maxSpeakSeconds;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                started = false;
                canceled = false;

                // Recording starts only after the button has been held briefly
                pendingLongClick = Observable.timer(200, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(@NonNull Long aLong) throws Exception {
                                // Without a listener nothing starts: started stays false, so the
                                // release only disposes the timer.
                                if (mListener != null) {
                                    mListener.onStart();
                                    started = true;
                                    startTimer();
                                }
                            }
                        });
                break;
            case MotionEvent.ACTION_MOVE:
                 // Once the finger has left before recording started, later moves are ignored, so
                 // coming back does not revive the press.
                 if (!started && canceled) break;

                 float x = event.getX();
                 float y = event.getY();

                 if (x > getMeasuredWidth() || x < 0 || y > getMeasuredHeight() || y < 0) {
                    // Leaving the view within 200 ms drops the pending start, so that press never
                    // records.
                    if (pendingLongClick != null && !pendingLongClick.isDisposed()) {
                        pendingLongClick.dispose();
                        pendingLongClick = null;
                    }

                    // onMove(false) fires only when a started press crosses from inside to
                    // outside; the else branch reports the reverse crossing with onMove(true).
                    if (!canceled && started && mListener != null) mListener.onMove(false);

                    canceled = true;
                } else {
                    if (canceled && started && mListener != null) mListener.onMove(true);

                    canceled = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!started) {
                    if (pendingLongClick != null && !pendingLongClick.isDisposed()) {
                        pendingLongClick.dispose();
                        pendingLongClick = null;
                    }
                } else {
                    cancelTimer();
                    if (mListener != null) {
                        if (canceled)
                            mListener.onCancel();
                        else
                            mListener.onEnd();
                    }
                }
                break;
        }

        // Passing the event on keeps pressed-state handling; as the view is clickable, super
        // returns true, which keeps MOVE and UP events coming.
        return super.onTouchEvent(event);
    }


    private void cancelTimer() {
        if (maxSpeakTimeDisposable != null && !maxSpeakTimeDisposable.isDisposed()) {
            maxSpeakTimeDisposable.dispose();
            maxSpeakTimeDisposable = null;
        }
    }

    private void startTimer() {
        // interval emits 0 at once, then 1, 2, ... each second; with the default 60, onTick gets
        // 60 down to 1 and the emission of 60 ends the press. A limit of 0 or less ends it on the
        // first emission.
        maxSpeakTimeDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) throws Exception {
                        int secondsLeft = maxSpeakSeconds - aLong.intValue();

                        if (secondsLeft <= 0) {
                            cancelTimer();
                            // onEnd is sent here even if the finger is outside; clearing started
                            // makes the later release skip a second onEnd or onCancel.
                            if (mListener != null) mListener.onEnd();
                            started = false;
                        } else {
                            if (mListener != null) {
                                mListener.onTick(secondsLeft);
                            }
                        }
                    }
                });
    }

    OnHoldSpeakListener mListener;

    public void setOnHoldSpeakListener(OnHoldSpeakListener listener) {
        this.mListener = listener;
    }

    /**
     * onTick gets the seconds left; onMove gets true when the finger returns inside the view and
     * false when it leaves.
     */
    public interface OnHoldSpeakListener {

        void onStart();

        void onTick(int count);

        void onMove(boolean in);

        void onEnd();

        void onCancel();
    }
}
