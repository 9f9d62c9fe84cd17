package com.obdevex.kids.logic;

import android.os.Handler;

import com.obdevex.kids.network.response.LocusResult;

/**
 * Plays a day's track along the pre/next chain: message 0 carries each point passed (forward or back),
 * message 1 tells that the last point has been drawn.
 */
public class PlayLocusRunnable implements Runnable {
    private static final long POINT_DELAY = 400, DUMMY_DELAY = 60;

    private final Handler handler;
    /** The next point to pass going forward; null after the last one. */
    private LocusResult.Data next;
    private boolean playing = true;
    private boolean stopped;
    private boolean finished;

    public PlayLocusRunnable(Handler handler, LocusResult.Data first) {
        this.handler = handler;
        this.next = first;
    }

    @Override
    public synchronized void run() {
        try {
            while (!stopped) {
                if (playing && next != null) {
                    LocusResult.Data p = next;
                    forward();
                    if (next == null) playing = false;
                    wait(p.isDummy ? DUMMY_DELAY : POINT_DELAY);
                } else {
                    wait();
                }
            }
        } catch (InterruptedException ignored) {
        }
    }

    private void send(LocusResult.Data p) {
        handler.obtainMessage(0, p).sendToTarget();
    }

    private void forward() {
        send(next);
        next = next.next;
        if (next == null && !finished) {
            finished = true;
            handler.sendEmptyMessage(1);
        }
    }

    private void back(LocusResult.Data current) {
        send(current);
        next = current;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized void pause() {
        playing = false;
    }

    /** False when the track has been played to its end (or stopped): this one stops and it must start anew. */
    public synchronized boolean reStart() {
        if (stopped || next == null) {
            stopped = true;
            notifyAll();
            return false;
        }
        playing = true;
        notifyAll();
        return true;
    }

    /** One point back; last is the day's last point, the current one once the end is passed. */
    public synchronized void playPre(LocusResult.Data last) {
        playing = false;
        LocusResult.Data current = next == null ? last : next.pre;
        if (current != null) back(current);
    }

    public synchronized void playNext() {
        playing = false;
        if (next != null) forward();
    }

    /**
     * Moves from the current point to the target: forward passes every point after from up to to (from too when
     * passNeedDraw), back passes from down to the one after to (to too when targetNeedClear).
     */
    public synchronized void seekTo(LocusResult.Data from, LocusResult.Data to, boolean passNeedDraw, boolean targetNeedClear, boolean forward) {
        if (forward) {
            next = passNeedDraw ? from : from.next;
            while (next != null && next != to.next) forward();
        } else {
            LocusResult.Data stop = targetNeedClear ? to.pre : to;
            for (LocusResult.Data p = from; p != null && p != stop; p = p.pre) back(p);
        }
    }

    public synchronized void stopPlay() {
        stopped = true;
        notifyAll();
    }
}
