package com.landaria.echatsdk.core.utils.audio;

import android.net.Uri;

/**
 * What AudioPlayManager reports about the voice message it plays.
 */
public interface IAudioPlayListener {

    void onStart(Uri uri);

    /** Playing was stopped before the end. */
    void onStop(Uri uri);

    /** Playing reached the end. */
    void onComplete(Uri uri);
}
