/*
 * Keeps at most one MediaPlayer. Each playMedia releases the previous one, prepares the new path
 * synchronously and starts it. On completion the player is released and the presenter's animation
 * stopped.
 */
package com.obdevex.kids.ui.iknowledge;

import android.media.MediaPlayer;

/** Plays one question voice at a time; the presenter stops its animation when a clip ends. */
public class QuestionMediaPlayManage {
    private final QusetionPresenter presenter;
    private MediaPlayer player;

    public QuestionMediaPlayManage(QusetionPresenter presenter) {
        this.presenter = presenter;
    }

    public void playMedia(String path, boolean newClip) {
        stopPlay();
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releasing here sets player to null, so isPlaying turns false once a clip
                    // ends.
                    stopPlay();
                    presenter.stopFrameAnimation();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // A source that fails to load or prepare is released at once.
            stopPlay();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stopPlay() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void release() {
        stopPlay();
    }
}
