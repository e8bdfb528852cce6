/*
 * Builds the chat screen's title bar on top of CommonActivityTitleView. It supplies its own
 * layout, finds the title, toolbar and logo views, styles the status bar, shows one of two content
 * stubs depending on scroll support, and installs the toolbar as the support action bar.
 * getContentView fills the view fields and only then calls setTitleBar, so those fields are set
 * before they are used. updateTitle also stores the text in mTitle, so a later setTitleBar shows
 * the latest title.
 */
package com.landaria.echatsdk.sdk.pro;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.activity.CommonActivityTitleView;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.KeyboardUtils;

public class EChatTitleView extends CommonActivityTitleView {

    /**
     * Stays null until getContentView runs. setTitleBar and updateTitle check it for null, so a
     * title set earlier is only kept in mTitle.
     */
    public TextView titleTextView;

    public EChatTitleView(@NonNull AppCompatActivity activity, int titleResId) {
        // Goes straight to the superclass with scrolling off, unlike the other overloads, which
        // first resolve the string and the echatStatusBar color.
        super(activity, titleResId, false);
    }

    public EChatTitleView(@NonNull AppCompatActivity activity, @NonNull CharSequence title) {
        this(activity, title, false);
    }

    public EChatTitleView(@NonNull AppCompatActivity activity, int titleResId, boolean isSupportScroll) {
        // The default status bar color comes from R.color.echatStatusBar and is handed to the
        // superclass; getContentView itself sets echatColorPrimary on the status bar.
        this(activity, activity.getString(titleResId), isSupportScroll, ColorUtils.getColor(R.color.echatStatusBar));
    }

    public EChatTitleView(@NonNull AppCompatActivity activity, @NonNull CharSequence title, boolean isSupportScroll) {
        this(activity, title, isSupportScroll, ColorUtils.getColor(R.color.echatStatusBar));
    }

    public EChatTitleView(@NonNull AppCompatActivity activity, @NonNull CharSequence title, boolean isSupportScroll, @ColorInt int statusBarColor) {
        super(activity, title, isSupportScroll, statusBarColor);
    }





    @Override
    public int bindLayout() {
        return R.layout.echat_chat_activity_title;
    }

    @Override
    public View getContentView() {

        titleTextView = mBaseActivity.findViewById(R.id.baseTitle);
        baseTitleRootLayout = mBaseActivity.findViewById(com.landaria.echatsdk.core.R.id.baseTitleRootLayout);
        baseTitleToolbar = mBaseActivity.findViewById(com.landaria.echatsdk.core.R.id.baseTitleToolbar);
        // Searched inside baseTitleRootLayout, so the root must be looked up first.
        baseLogoImageview = baseTitleRootLayout.findViewById(R.id.baseLogo);
        BarUtils.setStatusBarColor(mBaseActivity, ColorUtils.getColor(R.color.echatColorPrimary));
        // Adds the status bar height as top margin, so the title root sits below the status bar.
        BarUtils.addMarginTopEqualStatusBarHeight(baseTitleRootLayout);
        BarUtils.setStatusBarLightMode(mBaseActivity, true);
        // Works around the content not resizing for the soft keyboard in this window setup.
        KeyboardUtils.fixAndroidBug5497(mBaseActivity);
        // Picks the scrolling or the non-scrolling content stub. commonTitleContentView is looked
        // up only after the chosen stub is made visible.
        if (mIsSupportScroll) {
            mViewStub = mBaseActivity.findViewById(com.landaria.echatsdk.core.R.id.baseTitleStubScroll);
        } else {
            mViewStub = mBaseActivity.findViewById(com.landaria.echatsdk.core.R.id.baseTitleStubNoScroll);
        }
        mViewStub.setVisibility(View.VISIBLE);
        baseTitleContentView = mBaseActivity.findViewById(com.landaria.echatsdk.core.R.id.commonTitleContentView);
        setTitleBar();
        return baseTitleContentView;
    }

    @Override
    public void setTitleBar() {
        mBaseActivity.setSupportActionBar(baseTitleToolbar);
        ActionBar actionBar = mBaseActivity.getSupportActionBar();
        // The logo handling lives inside this check, so without an action bar the logo's
        // visibility is left unchanged.
        if (null!= actionBar){
            actionBar.setDisplayShowHomeEnabled(true); //显示左上角图标
            actionBar.setDisplayShowTitleEnabled(false); // 隐藏标题

            // The logo shows only when mLogoBitmap was provided; otherwise it is GONE and takes no
            // space.
            if (null!= baseLogoImageview) {
                if (null!= mLogoBitmap){
                    baseLogoImageview.setImageBitmap(mLogoBitmap);
                    baseLogoImageview.setVisibility(View.VISIBLE);
                }else {
                    baseLogoImageview.setVisibility(View.GONE);
                }
            }
        }

        if (null !=  titleTextView){
            titleTextView.setText(mTitle);
        }

    }



    @Override
    public void updateTitle(CharSequence charSequence) {
        // Stored first, so the new title survives even when the view is not yet bound.
        mTitle = charSequence;
        if (null !=  titleTextView){
            titleTextView.setText(charSequence);
        }
    }



}
