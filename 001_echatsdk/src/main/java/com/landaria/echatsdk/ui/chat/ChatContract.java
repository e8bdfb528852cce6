/*
 * Declares the three roles of the chat screen's model-view-presenter split: a model holding page
 * and logo URLs, a presenter driving the web socket state and script calls, and a view wrapping
 * the embedded web page, title, menu and toasts.
 */
package com.landaria.echatsdk.ui.chat;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.landaria.echatsdk.agentweb.AgentWeb;

public interface ChatContract {

    /**
     * Implemented by ChatModel; each setter only stores a value for the matching getter.
     */
    interface UrlModelContract {

        void setHtmlUrl(String url);
        String getUrl();

        void setLogoUrl(String url);
        String getLogoUrl();
    }

    interface ChatPresenterContract {

        /**
         * The visibility flag is passed in by the caller; what the presenter does with it is up to
         * the implementation.
         */
        void initOrCheckConnection(boolean visible);

        void handleWebsocketStatus(int state);

        void callEChatjs(String function, Object message);

        void callEChatjs(String function);

        void callJSFunction(String function, Object message);

        void callJSFunction(String function);

        void resetStatus();

        void shopActionClick();

    }

    /**
     * Implemented by ChatView, which must be built before any of these calls because most of them
     * go through its web view.
     */
    interface ChatViewContract {

        void setTitle(CharSequence title);

        void loadUrl(String url);

        boolean handleKeyDown(int keyCode, KeyEvent event);

        boolean createOptionsMenu(Menu menu);

        boolean onOptionsItemSelected(MenuItem item);

        AgentWeb getAgentWeb();

        void callEChatjs(String function, Object message);

        void closeChat();

        void updateShopIcon(String shopIconUrl);

        void updateLogo(String logoUrl);

        void showToast(String toast);
    }
}
