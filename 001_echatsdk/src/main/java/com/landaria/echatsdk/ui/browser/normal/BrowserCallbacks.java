/*
 * Declares the callback contracts for a browser screen: JsCallback sends events and function calls
 * into page JavaScript, WebViewCallback lets a host set the title, load URLs, handle menus and
 * keys, reach the AgentWeb instance and fire events, and BrowserMarker is an empty tag type.
 */
package com.landaria.echatsdk.ui.browser.normal;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.landaria.echatsdk.agentweb.AgentWeb;

public interface BrowserCallbacks {

    interface JsCallback {
        void callEChatJs(String eventType, Object data);
        void callJSFunction(String functionName, Object args);
        void callJSFunction(String functionName);
    }

    interface WebViewCallback {

        void setTitle(CharSequence title);

        void loadUrl(String url);

        boolean onCreateMenu(Menu menu);

        boolean onMenuItemSelected(MenuItem item);

        boolean onKeyEvent(int keyCode, KeyEvent event);

        AgentWeb getAgentWeb();

        void callEChatJs(String eventType, Object data);
    }

    interface BrowserMarker {
    }
}
