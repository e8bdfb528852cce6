/*
 * Full-screen video player launched with a URL or content URI. start puts the URL into the intent
 * and initData reads it back. doBusiness picks a media backend, builds the data source and opens
 * the player in full screen. It registers this activity for playback completion so the screen
 * closes when playback ends, and pausing releases every player.
 */
package com.landaria.echatsdk.ui.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;
import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.base.BaseActivity;
import com.landaria.echatsdk.core.utils.EChatCoreUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.landaria.echatsdk.utils.pub.media.CustomVideoPlayerStandard;
import com.landaria.echatsdk.utils.pub.media.JZCustomMediaSystem;
import com.landaria.echatsdk.utils.pub.media.JZMediaIjkplayer;

import java.io.FileDescriptor;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayerActivity extends BaseActivity implements CustomVideoPlayerStandard.OnPlayerListener {

    public static final String TAG = "EChat_Video";
    public String videoUrl = "";

    /**
     * A null context is ignored and nothing is started.
     */
    public static void start(Context context, String videoUrl) {
        if (context != null) {
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.putExtra("extra_video_url", videoUrl);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData(@NonNull Bundle bundle) {
        videoUrl = bundle.getString("extra_video_url", "");
    }


    @Override
    public int bindLayout() {
        return 0;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState, @Nullable View contentView) {
        setRequestedOrientation(EChatCore.getInstance().getScreenType());

    }

    @Override
    public void doBusiness() {
        // An empty URL, including a missing extra read as the default, closes the screen without
        // playing.
        if (TextUtils.isEmpty(videoUrl)) {
            finish();
            return;
        }
        // The system-player backend is set first, so it stays in place if the native player cannot
        // load.
        Jzvd.setMediaInterface(new JZCustomMediaSystem());
        //先判断是否存在c++的库
        boolean soAvailable = false;
        // Constructing IjkMediaPlayer loads its native libraries; Throwable is caught because a
        // missing library raises an Error rather than an Exception.
        try {
            new IjkMediaPlayer();
            soAvailable = true;
            Jzvd.setMediaInterface(new JZMediaIjkplayer());
        } catch (Throwable e) {
            soAvailable = false;
        }
        try {
            JZDataSource dataSource;
            if (EChatCoreUtils.isContent(videoUrl)) {
                //确定为Uri
                if (soAvailable) {
                    Uri uri = Uri.parse(videoUrl);
                    FileDescriptor fd = EChatCoreUtils.getUri2Fd(getBaseContext(), uri);
                    dataSource = new JZDataSource(fd);
                } else {
                    //直接传uri
                    dataSource = new JZDataSource(videoUrl);
                }
            } else {
                dataSource = new JZDataSource(videoUrl);
            }
            Jzvd.startFullscreen(this, CustomVideoPlayerStandard.class, dataSource);
            // The full-screen player is found by its id so this activity can receive
            // onPlayerComplete.
            Jzvd video = findViewById(R.id.jz_fullscreen_id);
            if (video instanceof CustomVideoPlayerStandard) {
                CustomVideoPlayerStandard customVideoPlayerStandard = (CustomVideoPlayerStandard) video;
                customVideoPlayerStandard.setPlayerListener(this);
            }


        } catch (Throwable e) {
            // Any failure while building or starting playback is logged and shown as a toast, and
            // the screen stays open.
            LogUtils.eTag(TAG, e);
            ToastUtils.showShort(R.string.echat_play_video_fail);

        }
    }

    @Override
    public void onDebouncingClick(@NonNull View view) {

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        Jzvd.backPress();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground stops and releases every Jzvd player.
        Jzvd.releaseAllVideos();
    }

    @Override
    public boolean isLifecycleDebug() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen; the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPlayerComplete() {
        // Calls finish when the activity is not already finishing, or, on API 17 and above, when
        // it reports being destroyed.
        if (!isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            finish();
        }
    }
}
