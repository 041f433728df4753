/*
 * A process-wide singleton that owns at most one MediaPlayer. init must run before playSound,
 * because the player is created from the stored context.
 */
package com.ml.yx.manager;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one raw sound at a time.
 */
public class AudioPlayManager2 {
    private static AudioPlayManager2 instance;
    private Context context;
    private MediaPlayer player;

    public static synchronized AudioPlayManager2 getInstance() {
        if (instance == null) {
            instance = new AudioPlayManager2();
        }
        return instance;
    }

    public void init(Context context) {
        // Because it keeps the application context, the singleton holds no activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Stops the sound playing, then plays rawId; listener hears its end.
     */
    public void playSound(int rawId, MediaPlayer.OnCompletionListener listener) {
        // The previous player is released first, so a new sound cuts off the old one.
        stopSound();
        player = MediaPlayer.create(context, rawId);
        if (player == null) {
            // create gives null when the resource can't be prepared; then nothing plays and the
            // listener is never called.
            return;
        }
        player.setOnCompletionListener(listener);
        player.start();
    }

    public void stopSound() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
