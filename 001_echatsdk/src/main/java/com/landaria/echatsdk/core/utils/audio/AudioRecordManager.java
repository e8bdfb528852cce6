package com.landaria.echatsdk.core.utils.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;

/**
 * Records voice messages with MediaRecorder (AAC in .m4a files) and drives the listener through
 * the states of a press-to-talk button: recording, about to be cancelled, counting down to the
 * maximum duration, and finished. All listener calls run on the main thread.
 */
public class AudioRecordManager {

    private static final String TAG = "EChat_AudioRecord";
    /** The countdown starts this many seconds before the maximum duration. */
    private static final int COUNTDOWN_SECONDS = 10;
    private static final long LEVEL_INTERVAL_MS = 150;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private String audioSavePath;
    private int maxVoiceDuration = 60;
    private IAudioRecordListener listener;

    private MediaRecorder recorder;
    private File audioFile;
    private long startTime;
    private boolean cancelled;

    private final Runnable levelTask = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            int amplitude = recorder.getMaxAmplitude();
            int db = amplitude > 1 ? (int) (20 * Math.log10(amplitude)) : 0;
            if (listener != null) {
                listener.onAudioDBChanged(db);
            }
            handler.postDelayed(this, LEVEL_INTERVAL_MS);
        }
    };

    private final Runnable secondTask = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            int left = maxVoiceDuration - (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
            if (left <= 0) {
                stopRecord();
                return;
            }
            if (left <= COUNTDOWN_SECONDS && !cancelled && listener != null) {
                listener.setTimeoutTipView(left);
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * One recorder for the app; the screen passes itself, but recording needs no context.
     */
    public static AudioRecordManager getInstance(Context context) {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The directory the recordings are written to.
     */
    public void setAudioSavePath(String audioSavePath) {
        this.audioSavePath = audioSavePath;
    }

    /**
     * In seconds; recording stops and is kept when it is reached.
     */
    public void setMaxVoiceDuration(int maxVoiceDuration) {
        this.maxVoiceDuration = maxVoiceDuration;
    }

    public void setAudioRecordListener(IAudioRecordListener listener) {
        this.listener = listener;
    }

    public void startRecord() {
        if (recorder != null) {
            return;
        }
        cancelled = false;
        if (listener != null) {
            listener.initTipView();
        }
        audioFile = new File(audioSavePath, "voice_" + System.currentTimeMillis() + ".m4a");
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(16000);
            mediaRecorder.setAudioEncodingBitRate(32000);
            mediaRecorder.setAudioChannels(1);
            mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            Log.e(TAG, "startRecord error", e);
            mediaRecorder.release();
            audioFile.delete();
            if (listener != null) {
                listener.destroyTipView();
            }
            return;
        }
        recorder = mediaRecorder;
        startTime = SystemClock.elapsedRealtime();
        if (listener != null) {
            listener.setRecordingTipView();
            listener.onStartRecord();
        }
        handler.post(levelTask);
        handler.postDelayed(secondTask, 1000);
    }

    /**
     * The recording will be dropped when it stops (finger moved off the button).
     */
    public void willCancelRecord() {
        if (recorder != null) {
            cancelled = true;
            if (listener != null) {
                listener.setCancelTipView();
            }
        }
    }

    /**
     * Withdraws willCancelRecord: the recording will be kept.
     */
    public void continueRecord() {
        if (recorder != null) {
            cancelled = false;
            if (listener != null) {
                listener.setRecordingTipView();
            }
        }
    }

    /**
     * Ends the recording: a cancelled one or one under a second is deleted, any other is handed to
     * onFinish with its length in seconds.
     */
    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(levelTask);
        handler.removeCallbacks(secondTask);
        int duration = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any audio was written.
            recorded = false;
        }
        recorder.release();
        recorder = null;
        if (listener == null) {
            return;
        }
        if (cancelled) {
            audioFile.delete();
        } else if (!recorded || duration < 1) {
            audioFile.delete();
            listener.setAudioShortTipView();
        } else {
            listener.onFinish(Uri.fromFile(audioFile), Math.min(duration, maxVoiceDuration));
        }
        listener.destroyTipView();
    }

    /**
     * Drops a running recording and forgets the listener (the screen is going away).
     */
    public void destroyRecord() {
        if (recorder != null) {
            cancelled = true;
            stopRecord();
        }
        listener = null;
    }

    private static class InstanceHolder {
        private static final AudioRecordManager INSTANCE = new AudioRecordManager();
    }
}
