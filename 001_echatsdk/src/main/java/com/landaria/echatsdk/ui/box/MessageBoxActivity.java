/*
 * Opens the message box and builds its view. initView creates the BoxView, restores the adapter's
 * state from the saved bundle and then attaches a BoxPresenter. onSaveInstanceState writes the
 * adapter's state back for the next recreation.
 */
package com.landaria.echatsdk.ui.box;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.activity.CommonActivity;
import com.landaria.echatsdk.core.activity.CommonActivityTitleView;
import com.landaria.echatsdk.sdk.pro.EChatTitleView;

/**
 * The message box: the visitor's chats with every company, newest first; a tap opens that chat.
 */
public class MessageBoxActivity extends CommonActivity {

    public BoxView boxView;

    /**
     * The bundle's entries become the intent's extras.
     */
    public static void start(Context context, @Nullable Bundle bundle) {
        Intent intent = new Intent(context, MessageBoxActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // A context that is not an activity, such as the application, has no task to start into,
        // so NEW_TASK is needed for startActivity to succeed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public CommonActivityTitleView bindTitleView() {
        return new EChatTitleView(this, R.string.title_box, isSupportScroll());
    }

    @Override
    public int bindLayout() {
        return R.layout.echat_activity_box;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState, @Nullable View contentView) {
        boxView = new BoxView(this);
        // The adapter's state is restored before the presenter is attached; on a first launch
        // savedInstanceState is null and is passed on as is.
        boxView.adapter.restoreState(savedInstanceState);
        boxView.addPresenter(new BoxPresenter());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // boxView is still null if the state is saved before initView has run.
        if (boxView != null) {
            boxView.adapter.saveState(outState);
        }
    }
}
