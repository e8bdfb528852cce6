package com.landaria.echatsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.ui.video.VideoPlayerActivity;
import com.landaria.echatsdk.utils.pub.media.CustomVideoPlayerStandard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jzvd.Jzvd;

/** The video screen, started as the JS video call starts it, plays the URL full screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @After
    public void releasePlayer() {
        Jzvd.releaseAllVideos();
    }

    @Test
    public void playsUrlFullScreen() {
        String url = "https://example.org/clip.mp4";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayerActivity.start(host, url);
        Intent started = shadowOf(host).getNextStartedActivity();
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();

        // The full-screen player is put over the screen's content under jzvd's full-screen id.
        Jzvd player = video.findViewById(R.id.jz_fullscreen_id);
        assertTrue(player instanceof CustomVideoPlayerStandard);
        assertEquals(url, player.jzDataSource.getCurrentUrl());
    }
}
