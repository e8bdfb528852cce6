package com.landaria.echatsdk.core.utils.audio;

import android.net.Uri;

/**
 * What AudioRecordManager reports while recording a voice message. The tip-view calls follow the
 * recorder's state so the UI can show it.
 */
public interface IAudioRecordListener {

    /** Recording is about to start. */
    void initTipView();

    /** Less than 10 seconds are left before the maximum duration; counter is the seconds left. */
    void setTimeoutTipView(int counter);

    /** Recording runs and will be kept (also after a cancel was withdrawn). */
    void setRecordingTipView();

    /** The recording was shorter than one second and is dropped. */
    void setAudioShortTipView();

    /** Recording runs but will be dropped when it stops. */
    void setCancelTipView();

    /** Recording ended; any tip can go. */
    void destroyTipView();

    void onStartRecord();

    /** A recording was kept: its file and its length in seconds. */
    void onFinish(Uri audioPath, int duration);

    /** The current input level, 0 to about 90 dB, several times a second. */
    void onAudioDBChanged(int db);
}
