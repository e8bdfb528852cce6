package com.landaria.echatsdk.core.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Title bar of a CommonActivity: its layout (bindLayout) holds the toolbar, the title, the logo
 * and the stub that getContentView turns into the area for the screen's own layout.
 */
public abstract class CommonActivityTitleView {

    public final AppCompatActivity mBaseActivity;
    public CharSequence mTitle;
    public final boolean mIsSupportScroll;
    @ColorInt
    public int mStatusBarColor;

    public CoordinatorLayout baseTitleRootLayout;
    public Toolbar baseTitleToolbar;
    public ViewStub mViewStub;
    public View baseTitleContentView;
    public ImageView baseLogoImageview;
    public Bitmap mLogoBitmap;

    public CommonActivityTitleView(@NonNull AppCompatActivity activity, int titleResId, boolean isSupportScroll) {
        this(activity, activity.getString(titleResId), isSupportScroll, 0);
    }

    public CommonActivityTitleView(@NonNull AppCompatActivity activity, @NonNull CharSequence title, boolean isSupportScroll, @ColorInt int statusBarColor) {
        mBaseActivity = activity;
        mTitle = title;
        mIsSupportScroll = isSupportScroll;
        mStatusBarColor = statusBarColor;
    }

    public abstract int bindLayout();

    /**
     * Binds the title views of the activity's current content and returns the view that receives
     * the screen's own layout.
     */
    public abstract View getContentView();

    public abstract void setTitleBar();

    public abstract void updateTitle(CharSequence title);

    public void showLogo(Bitmap logo) {
        mLogoBitmap = logo;
        if (baseLogoImageview != null) {
            baseLogoImageview.setImageBitmap(logo);
            baseLogoImageview.setVisibility(View.VISIBLE);
        }
    }

    public void clearLogo() {
        mLogoBitmap = null;
        if (baseLogoImageview != null) {
            baseLogoImageview.setImageBitmap(null);
            baseLogoImageview.setVisibility(View.GONE);
        }
    }
}
