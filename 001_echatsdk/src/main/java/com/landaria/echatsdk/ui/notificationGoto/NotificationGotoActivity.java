/*
 * Invisible hop taken from a chat notification. It reads the company id from the launching intent,
 * clears that company's notification, opens the chat and then finishes itself.
 */
package com.landaria.echatsdk.ui.notificationGoto;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.base.BaseActivity;
import com.blankj.utilcode.util.ToastUtils;
import com.landaria.echatsdk.utils.pub.notification.EChatNotificationManager;

/**
 * 通知中转界面
 */
public class NotificationGotoActivity extends BaseActivity {

    @Override
    public int bindLayout() {
        return 0;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState, @Nullable View contentView) {

    }

    @Override
    public void doBusiness() {

    }

    @Override
    public void initData(@NonNull Bundle bundle) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            Long companyId = 0L;
            if (extras != null) {
                // The id may have been stored as a long or an int. getLong on an int extra yields
                // 0, so the int is read as a fallback. Example: an extra put as int 7 gives 0 from
                // getLong, then 7 from getInt.
                companyId = extras.getLong("activity_extra_companyid") == 0 ? extras.getInt("activity_extra_companyid") : extras.getLong("activity_extra_companyid");
            }
            // With no usable id, from missing extras or a zero value, a toast is shown and the
            // screen closes without opening a chat.
            if (companyId == 0) {
                ToastUtils.showLong(R.string.echat_open_chat_from_notification);
                finish();
                return;
            }
            EChatNotificationManager.getInstance(companyId.intValue()).cancel();
            EChatCore.getInstance().openChat(this, companyId, null, null);
        }
        finish();

    }

    @Override
    public void onDebouncingClick(@NonNull View view) {

    }
}
