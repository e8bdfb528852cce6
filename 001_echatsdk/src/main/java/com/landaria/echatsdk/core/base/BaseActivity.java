package com.landaria.echatsdk.core.base;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Base of the SDK's screens. onCreate reads the intent extras (initData), sets the layout
 * (bindLayout, 0 for none), builds the views (initView) and then starts the screen's work
 * (doBusiness).
 */
public abstract class BaseActivity extends AppCompatActivity {

    public View mContentView;

    public abstract void initData(@NonNull Bundle bundle);

    public abstract int bindLayout();

    public abstract void initView(@Nullable Bundle savedInstanceState, @Nullable View contentView);

    public abstract void doBusiness();

    public abstract void onDebouncingClick(@NonNull View view);

    public boolean isLifecycleDebug() {
        return false;
    }

    public String getTAG() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isLifecycleDebug()) {
            getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    Log.d(getTAG(), event.name());
                }
            });
        }
        // A launch without extras still gets a bundle, so initData can read defaults from it.
        Bundle extras = getIntent().getExtras();
        initData(extras != null ? extras : new Bundle());
        setBaseView();
        initView(savedInstanceState, mContentView);
        doBusiness();
    }

    public void setBaseView() {
        int layoutId = bindLayout();
        if (layoutId > 0) {
            mContentView = LayoutInflater.from(this).inflate(layoutId, null);
            setContentView(mContentView);
        }
    }
}
