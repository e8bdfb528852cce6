package com.landaria.echatsdk.utils.pub.media;

import android.media.MediaPlayer;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The JZ player's media interface on the ijk native player, chosen when the SDK is set to use it
 * (EChatCustoms.isIJKPlayer) or its native library loads.
 */
public class JZMediaIjkplayer extends JZCustomMediaSystem {

    @Override
    protected MediaPlayer createPlayer() {
        return new IjkMediaPlayer();
    }
}
