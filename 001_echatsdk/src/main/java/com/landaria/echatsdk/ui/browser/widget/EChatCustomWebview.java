/*
 * A WebView that can share vertical drags with an enclosing CoordinatorLayout. Once
 * attachContainer installs its touch listener, the webview asks the coordinator not to intercept
 * while page content remains below the viewport. Near the bottom it releases the gesture to the
 * coordinator when the MoveCallback allows it. The listener never consumes events, so the page
 * still scrolls normally, and lifting or cancelling the finger always hands interception back to
 * the coordinator.
 */
package com.landaria.echatsdk.ui.browser.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.agentweb.AgentWebView;

public class EChatCustomWebview extends AgentWebView {

    public interface MoveCallback {
        boolean shouldIntercept();
    }

    /**
     * Gates attachContainer and is read only there, so it must be true before that call; the
     * two-argument constructor reads it from the XML attribute openTouchInject, which defaults to
     * false.
     */
    public boolean openTouchInject;
    public CoordinatorLayout coordinatorLayout;
    /**
     * 起始触摸的坐标
     */
    public float startY;
    /**
     * 移动时的坐标
     */
    public float moveY;
    /**
     * Asked on every touch event; true makes the coordinator stop intercepting and skips the
     * near-bottom handoff for that event.
     */
    public MoveCallback moveCallback;

    /**
     * Leaves openTouchInject false, so only setOpenTouchInject can enable touch sharing for
     * code-created instances.
     */
    public EChatCustomWebview(Context context) {
        super(context);
    }

    public EChatCustomWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public void setOpenTouchInject(boolean openTouchInject) {
        this.openTouchInject = openTouchInject;
    }

    /**
     * Finds the view with id coordinator inside the given sheet; if there is none, the listener
     * ignores every event, and any exception, such as a null sheet, is printed and no listener is
     * set.
     */
    public void attachContainer(FrameLayout bottomSheet) {
        if (!openTouchInject) return;
        try {
            coordinatorLayout = bottomSheet.findViewById(R.id.coordinator);
            //监听Touch事件
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent ev) {
                    if (coordinatorLayout == null) return false;
                    //如果设置了外部拦截器且返回 true 则不进行特殊的容器内事件分发处理
                    if (moveCallback != null && moveCallback.shouldIntercept()) {
                        coordinatorLayout.requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                    //获取webview内容高度
                    float webViewContentHeight = getContentHeight() * getScale();
                    //当前可视区域底部位置：高度+滚动距离
                    float webViewHeight = getHeight() + getScrollY();
                    //当前webview的可滑动值
                    float bottomDifference = webViewContentHeight - webViewHeight;

                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startY = ev.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            moveY = ev.getRawY();
                            // bottomDifference is the content left below the viewport in screen
                            // pixels: with content 2000, height 800 and scrollY 1195 it is 5,
                            // under the 10 threshold, so the coordinator may intercept; at scrollY
                            // 1000 it is 200 and the webview keeps the drag.
                            if (bottomDifference < 10) {//接近滑到界面底部时，由外部回调决定是否交给父容器
                                // With no callback set nothing is requested here, so the
                                // coordinator keeps whatever state an earlier event left.
                                if (moveCallback != null && !moveCallback.shouldIntercept()) {
                                    //不需要拦截，交给父容器处理
                                    coordinatorLayout.requestDisallowInterceptTouchEvent(false);
                                }
                            } else {
                                //父容器不拦截
                                coordinatorLayout.requestDisallowInterceptTouchEvent(true);
                            }
                            break;
                        // Resets interception at the end of each gesture so the next drag starts
                        // with the coordinator able to intercept.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            coordinatorLayout.requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    //返回false，不消费事件
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMoveCallbak(MoveCallback callbak) {
        moveCallback = callbak;
    }

    /**
     * Reads the boolean styleable attribute and recycles the TypedArray, which must not be used
     * after recycle().
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EChatCustomWebview);
        openTouchInject = typedArray.getBoolean(R.styleable.EChatCustomWebview_openTouchInject, false);
        typedArray.recycle();
    }
}
