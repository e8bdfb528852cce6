package com.landaria.echatsdk.core.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.landaria.echatsdk.core.base.BaseActivity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A BaseActivity under a title bar: the title view's layout becomes the window content and the
 * screen's own layout is put into the title view's content area. Without a title view the
 * screen's layout is used alone.
 */
public abstract class CommonActivity extends BaseActivity {

    /**
     * The CommonActivity screens that are created and not yet destroyed.
     */
    public static final Set<CommonActivity> sLiveActivities = Collections.newSetFromMap(new WeakHashMap<CommonActivity, Boolean>());

    public CommonActivityTitleView mTitleView;

    public abstract CommonActivityTitleView bindTitleView();

    /**
     * -1 means no title resource; bindTitle() gives the text instead.
     */
    public int bindTitleRes() {
        return -1;
    }

    public CharSequence bindTitle() {
        return getTitle();
    }

    public boolean isSupportScroll() {
        return false;
    }

    public CommonActivityTitleView getTitleView() {
        return mTitleView;
    }

    /**
     * How many other CommonActivity screens are alive besides this one.
     */
    public int getActivityCount() {
        synchronized (sLiveActivities) {
            return sLiveActivities.size() - (sLiveActivities.contains(this) ? 1 : 0);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        synchronized (sLiveActivities) {
            sLiveActivities.add(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        synchronized (sLiveActivities) {
            sLiveActivities.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public void initData(@NonNull Bundle bundle) {
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState, @Nullable View contentView) {
    }

    @Override
    public void doBusiness() {
    }

    @Override
    public void onDebouncingClick(@NonNull View view) {
    }

    @Override
    public void setBaseView() {
        mTitleView = bindTitleView();
        if (mTitleView == null) {
            super.setBaseView();
            return;
        }
        setContentView(mTitleView.bindLayout());
        ViewGroup titleContent = (ViewGroup) mTitleView.getContentView();
        int layoutId = bindLayout();
        if (layoutId > 0) {
            mContentView = LayoutInflater.from(this).inflate(layoutId, titleContent, false);
            titleContent.addView(mContentView);
        }
    }
}
