package com.landaria.echatsdk.ui.box;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.datalib.entity.Chat;

import java.util.List;

/**
 * The current visitor's visible chats and total unread count, as LiveData from the chat
 * repository.
 */
public class BoxViewModel extends ViewModel {

    public LiveData<List<Chat>> chats;
    public LiveData<Integer> unreadCount;

    public LiveData<List<Chat>> getChats() {
        if (chats == null) {
            chats = EChatCore.getInstance().getChatRepository().observeVisibleByVisitor(EChatCore.getInstance().getVisitorId());
        }
        return chats;
    }

    public LiveData<Integer> getUnreadCount() {
        if (unreadCount == null) {
            unreadCount = EChatCore.getInstance().getChatRepository().observeTotalUnread(EChatCore.getInstance().getVisitorId());
        }
        return unreadCount;
    }

    /**
     * Drops the owner's observers and the LiveData of the former visitor; the next get builds them
     * for the current one.
     */
    public void reload(LifecycleOwner owner) {
        if (chats != null) {
            chats.removeObservers(owner);
        }
        if (unreadCount != null) {
            unreadCount.removeObservers(owner);
        }
        chats = null;
        unreadCount = null;
    }
}
