/*
 * Gives the download library one shared entry object that holds the application context and starts
 * a new ResourceRequest for each url.
 */
package com.landaria.echatsdk.download;

import android.content.Context;

/**
 * Entry of the download library: url(..) starts a request.
 */
public class DownloadImpl {

    private static volatile DownloadImpl instance;

    final Context context;

    private DownloadImpl(Context context) {
        // Keeps only the application context, so the shared instance never holds an Activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public static DownloadImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadImpl.class) {
                if (instance == null) {
                    instance = new DownloadImpl(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each call builds a new, independent request; nothing is cached between calls.
     */
    public ResourceRequest url(String url) {
        return new ResourceRequest(context, url);
    }
}
