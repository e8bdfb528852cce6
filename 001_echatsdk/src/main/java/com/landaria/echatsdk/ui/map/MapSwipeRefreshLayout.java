/*
 * SwipeRefreshLayout that, when a PullCallback is set, takes over vertical drags past the touch
 * slop. A finger moving up asks canLoadMore and a finger moving down asks canRefresh. isDragging
 * is set when a drag is taken and cleared on up or cancel, so one gesture is claimed at most once.
 * With no callback, touch handling is the parent's.
 */
package com.landaria.echatsdk.ui.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MapSwipeRefreshLayout extends SwipeRefreshLayout {
    public static final String TAG = "EChat_UI";
    public float lastX;
    public float lastY;
    public float downX;
    public float downY;
    public int touchSlop;
    public boolean isDragging;
    public PullCallback callback;

    public void setCallback(PullCallback callback) {
        this.callback = callback;
    }

    public MapSwipeRefreshLayout(@NonNull Context context) {
        // The delegated constructor already reads the touch slop, so it is read twice on this
        // path.
        this(context, null);
        initTouchSlop();
    }

    public MapSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(null == callback){
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = ev.getX();
                lastY = ev.getY();
                // Positive when the finger moves up: down at y=500, move to y=470 and slop 24 give
                // diffY 30 > 24, so canLoadMore is asked.
                float diffY = downY - lastY;
                if (!isDragging) {
                    if (diffY > touchSlop) {
                        if (null != callback && this.callback.canLoadMore()) {
                            isDragging = true;
                            // Returning true steals the rest of the gesture from the child views;
                            // the parent's intercept logic is skipped for this event.
                            return true;
                        }
                    } else if(diffY < -touchSlop) {
                        if (null != callback && this.callback.canRefresh()) {
                            isDragging = true;
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // After interception, later events arrive here rather than in onInterceptTouchEvent, so
        // the drag flag must also be cleared here.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            isDragging = false;
        }
        return super.onTouchEvent(ev);
    }

    public interface PullCallback {

        /**
         * 是否可刷新,(是否已处于顶部)
         */
        boolean canRefresh();

        /**
         * 是否可加载(是否已经到底部)
         */
        boolean canLoadMore();
    }

    public final void initTouchSlop() {
        // The slop is scaled by screen density, so the thresholds above are in pixels for this
        // device.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }
}
