package com.landaria.echatsdk.agentweb;

/**
 * The WebViewClient AgentWeb uses when it is given none.
 */
public class DefaultWebClient extends WebViewClient {

    /**
     * What happens when a page opens a link that only another app can show.
     */
    public enum OpenOtherPageWays {
        /**
         * the user is asked first
         */
        ASK,
        /**
         * the link is not opened
         */
        DISALLOW
    }
}
