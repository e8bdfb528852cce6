package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

/**
 * Stand-in for bilibili's ijkplayer (tv.danmaku.ijk.media:ijkplayer-java), an FFmpeg-based native
 * player that no registry here serves. Creating one is how the SDK probes for the native player;
 * this stand-in plays through the platform MediaPlayer it extends.
 */
public class IjkMediaPlayer extends MediaPlayer {
}
