/*
 * Keeps one shared player: startPlay stops whatever is playing, then builds a MediaPlayer whose
 * prepared, completion and error callbacks report to the listener given with it. The current
 * player, its uri and its listener are held together and read or cleared only inside synchronized
 * methods. Each callback first checks that its own player is still current, so a late callback
 * from a replaced player reaches nobody.
 */
package com.landaria.echatsdk.core.utils.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * Plays one voice message at a time with MediaPlayer; starting another stops the current one.
 */
public class AudioPlayManager {

    private static final String TAG = "EChat_AudioPlay";

    /**
     * Set together in startPlay and cleared together by release; a null mediaPlayer means nothing
     * is playing.
     */
    private MediaPlayer mediaPlayer;
    private Uri playingUri;
    private IAudioPlayListener listener;

    public static AudioPlayManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Starts playing uri (a file or a URL) once it is prepared; listener hears start and end.
     */
    public synchronized void startPlay(Context context, final Uri uri, IAudioPlayListener listener) {
        // Runs before the fields are overwritten, so the previous message's listener still
        // receives onStop.
        stopPlay();
        this.listener = listener;
        this.playingUri = uri;
        // Captured by the callbacks below, so each one can compare its own player with the current
        // one.
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            player.setDataSource(context.getApplicationContext(), uri);
            player.setOnPreparedListener(mp -> {
                mp.start();
                IAudioPlayListener current = currentListener(player);
                if (current != null) {
                    current.onStart(uri);
                }
            });
            // The listener is read before release, because release clears it for the current
            // player.
            player.setOnCompletionListener(mp -> {
                IAudioPlayListener current = currentListener(player);
                release(player);
                if (current != null) {
                    current.onComplete(uri);
                }
            });
            player.setOnErrorListener((mp, what, extra) -> {
                Log.e(TAG, "play error " + what + "/" + extra + " -> " + uri);
                IAudioPlayListener current = currentListener(player);
                release(player);
                if (current != null) {
                    current.onStop(uri);
                }
                // Returning true tells MediaPlayer the error is handled, so the completion
                // callback does not follow it.
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "startPlay error -> " + uri, e);
            release(player);
            listener.onStop(uri);
        }
    }

    /**
     * Stops the current message, if any, and tells its listener.
     */
    public synchronized void stopPlay() {
        MediaPlayer player = mediaPlayer;
        if (player == null) {
            return;
        }
        IAudioPlayListener current = listener;
        Uri uri = playingUri;
        try {
            // Stopping a player that is still preparing can throw IllegalStateException; the
            // player is released either way.
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (IllegalStateException ignored) {
            // Not prepared yet.
        }
        release(player);
        if (current != null) {
            current.onStop(uri);
        }
    }

    private synchronized IAudioPlayListener currentListener(MediaPlayer player) {
        return player == mediaPlayer ? listener : null;
    }

    /**
     * The native player is always released, but the shared fields are cleared only while it is
     * still the current one. Releasing an old player therefore leaves a newer message untouched.
     */
    private synchronized void release(MediaPlayer player) {
        player.release();
        if (player == mediaPlayer) {
            mediaPlayer = null;
            listener = null;
            playingUri = null;
        }
    }

    private static class InstanceHolder {
        private static final AudioPlayManager INSTANCE = new AudioPlayManager();
    }
}
