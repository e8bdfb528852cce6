package com.landaria.echatsdk.ui.box;

/**
 * What the message box's view asks of its presenter.
 */
public interface BoxContract {

    interface ConnectionStatusListener {

        /**
         * Re-attaches the observers to the view model's (possibly new) LiveData.
         */
        void updateLiveDataObserver();

        /**
         * A tap on the connection status bar: reconnect, or show the offline state.
         */
        void errorClickHandle();

        void clearAllUnreadCount();

        void insertTestData();

        void testDeleteAllChats();
    }
}
