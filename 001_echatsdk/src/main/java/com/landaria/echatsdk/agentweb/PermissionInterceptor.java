package com.landaria.echatsdk.agentweb;

/**
 * Asked before a page's request that needs permissions (for example a download) goes on.
 */
public interface PermissionInterceptor {

    /**
     * @param url         the page or resource asking
     * @param permissions the permissions the request needs
     * @param action      what is asked for, for example "download"
     * @return true to stop the request
     */
    boolean intercept(String url, String[] permissions, String action);
}
