/*
 * Extends the JzvdStd player with three additions: a long press on the video surface that pauses
 * playback and hands the first three data-source objects to a download callback, a back button
 * that finishes a hosting VideoPlayerActivity, and a completion listener. onTouch records the down
 * point and tests each move event against a distance and 500 ms threshold. Two flags make the
 * callback fire once per gesture and keep the rest of that gesture away from the base class.
 */
package com.landaria.echatsdk.utils.pub.media;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JzvdStd;
import com.landaria.echatsdk.R;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RomUtils;
import com.landaria.echatsdk.ui.video.VideoPlayerActivity;

import java.lang.ref.WeakReference;

public class CustomVideoPlayerStandard extends JzvdStd {

    public interface OnPlayerListener {
        void onPlayerComplete();
    }

    private OnPlayerListener mPlayerListener;

    public interface OnLongClickDownloadCallback {
        void onPreDownload(String fileUrl, String status, String extra);
    }

    private OnLongClickDownloadCallback mDownloadCallback;
    private WeakReference<Activity> mActivity;

    public void setDownloadCallback(OnLongClickDownloadCallback downloadCallback) {
        mDownloadCallback = downloadCallback;
    }

    public void setPlayerListener(OnPlayerListener playerListener) {
        mPlayerListener = playerListener;
    }

    public CustomVideoPlayerStandard(Context context) {
        super(context);
    }

    public CustomVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // The context is cast to Activity, so the view must be created with an Activity context or
        // this throws ClassCastException. It is held weakly so the view does not keep the activity
        // alive.
        mActivity = new WeakReference<>((Activity) context);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        // Back only finishes the host when it is a VideoPlayerActivity; in any other host only the
        // base class handling from super.onClick applies.
        if (i == R.id.back) {
            if (getActivity() != null && getActivity() instanceof VideoPlayerActivity) {
                getActivity().finish();
            }
        }
    }

    /**
     * Coordinates of the last ACTION_DOWN, used as the origin for the long-press movement check.
     */
    float xDown;
    float yDown;
    /**
     * isLongClickModule means the current gesture has been recognised as a long press, and
     * isLongClicking means the callback has already fired for it. Both are reset on ACTION_UP.
     */
    boolean isLongClickModule = false;
    boolean isLongClicking = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.surface_container) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                xDown = event.getX();
                yDown = event.getY();
                return super.onTouch(v, event);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // After a long press the up event returns false without reaching super, so the
                // base class does not treat the release as a tap.
                if (isLongClickModule) {
                    isLongClickModule = false;
                    isLongClicking = false;
                    return false;
                } else {
                    return super.onTouch(v, event);
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // A long press is only considered when the data source holds at least the three
                // objects read below and a callback is set; otherwise moves fall through to super.
                if (super.jzDataSource.objects != null && super.jzDataSource.objects.length >= 3 && mDownloadCallback != null) {
                    if (!isLongClickModule) {
                        // The check runs only on ACTION_MOVE, so a hold that produces no move
                        // event is never detected. Once the press is recognised the flag stays set
                        // for the rest of the gesture.
                        isLongClickModule = isLongPressed(xDown, yDown, event.getX(), event.getY(), event.getDownTime(), event.getEventTime(), 500);
                    }
                    if (isLongClickModule && !isLongClicking) {
                        isLongClicking = true;
                        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, 2);
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                        // 正在播放时先暂停
                        if (super.currentState == 3) {
                            onEvent(3);
                            JZMediaManager.pause();
                            onStatePause();
                        }
                        // Callback failures are logged and swallowed so that the gesture still
                        // completes.
                        try {
                            mDownloadCallback.onPreDownload(String.valueOf(super.jzDataSource.objects[0]), String.valueOf(super.jzDataSource.objects[1]),
                                    String.valueOf(super.jzDataSource.objects[2]));
                        } catch (Exception e) {
                            LogUtils.eTag("JiaoZiVideoPlayer", e);
                        }
                        return true;
                    } else if (isLongClicking) {
                        return false;
                    }
                }
            }
        }
        return super.onTouch(v, event);
    }

    /**
     * Example: down at (100,100), then a move to (108,95) 600 ms later. The offsets 8 and 5 are
     * within 10 and 600 >= 500, so the result is true. On Huawei below Android N the allowed
     * offset widens to 15.
     */
    private boolean isLongPressed(float lastX, float lastY, float thisX,
                                  float thisY, long lastDownTime, long thisEventTime,
                                  long longPressTime) {
        float offsetX = Math.abs(thisX - lastX);
        float offsetY = Math.abs(thisY - lastY);
        long intervalTime = thisEventTime - lastDownTime;
        if (RomUtils.isHuawei() && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (offsetX <= 15 && offsetY <= 15 && intervalTime >= longPressTime) {
                return true;
            }
            return false;
        } else {
            if (offsetX <= 10 && offsetY <= 10 && intervalTime >= longPressTime) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        // The listener runs only after the base class has finished its own completion handling.
        if (mPlayerListener != null) {
            mPlayerListener.onPlayerComplete();
        }
    }

    private Activity getActivity() {
        return mActivity.get();
    }
}
