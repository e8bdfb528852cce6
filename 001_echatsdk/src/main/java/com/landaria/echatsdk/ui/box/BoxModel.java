package com.landaria.echatsdk.ui.box;

import com.landaria.echatsdk.core.base.mvp.BaseModel;

/**
 * The message box's last observed total unread count.
 */
public class BoxModel extends BaseModel {

    public int unreadCount;

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }
}
