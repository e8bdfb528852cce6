package com.landaria.echatsdk.utils.pub.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;

import java.io.FileDescriptor;
import java.util.Map;

import cn.jzvd.JZMediaSystem;

/**
 * The JZ player's media interface on the platform MediaPlayer, opening every source the SDK hands
 * it: a FileDescriptor, a content:// Uri string, a file path or an http(s) url with the data
 * source's headers.
 */
public class JZCustomMediaSystem extends JZMediaSystem {

    /**
     * The player that plays the source.
     */
    protected MediaPlayer createPlayer() {
        return new MediaPlayer();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void prepare() {
        try {
            mediaPlayer = createPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(jzDataSource.looping);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            Object source = jzDataSource.getCurrentUrl();
            if (source instanceof FileDescriptor) {
                mediaPlayer.setDataSource((FileDescriptor) source);
            } else {
                // file, content and http(s) Uris alike; a plain path parses to a Uri without scheme.
                mediaPlayer.setDataSource(Utils.getApp(), Uri.parse(String.valueOf(source)), (Map<String, String>) jzDataSource.headerMap);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtils.eTag("JiaoZiVideoPlayer", e);
        }
    }
}
