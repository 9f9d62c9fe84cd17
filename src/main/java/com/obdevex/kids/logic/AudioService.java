/*
 * Wraps one MediaPlayer that plays a file path or an app asset, replacing the previous source on
 * each call. Natural completion, player errors and any exception while setting up playback all end
 * in MessageEventHandler.onPlayCompletion, so a caller waiting for the end gets a signal in each
 * case. After release() the play methods return at once, since only the constructor creates a
 * player.
 */
package com.obdevex.kids.logic;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import com.obdevex.kids.utils.FileUtil;
import com.obdevex.kids.utils.PromptUtil;

public class AudioService implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private MediaPlayer mMediaPlayer;
    private Context mContext;

    public AudioService() {
        initMediaPlayer();
    }

    private void initMediaPlayer() {
        // Drops any earlier player and its listeners before building a new one; called from the
        // constructor the field is still null, so nothing happens.
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void play(String filepath) {
        if (mMediaPlayer == null) return;

        try {
            // reset returns the player to the idle state so setDataSource is accepted after an
            // earlier track.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(filepath);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();

            // The context is optional; without it a missing file produces no toast, only the
            // completion signal.
            if (mContext != null) {
                if (!FileUtil.isExists(filepath)) {
                    PromptUtil.toast(mContext, "音频文件不存在!");
                }
            }

            MessageEventHandler.onPlayCompletion();
        }
    }

    public void play(AssetManager assetManager, String assetName) {
        if (mMediaPlayer == null) return;

        try {
            mMediaPlayer.reset();
            AssetFileDescriptor afd = assetManager.openFd(assetName);
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            MessageEventHandler.onPlayCompletion();
        }
    }

    public void stop() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        MessageEventHandler.onPlayCompletion();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and the end signal is sent once.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        MessageEventHandler.onPlayCompletion();
    }

    public void setContext(Context context) {
        mContext = context;
    }
}
