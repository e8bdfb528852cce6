package com.landaria.echatsdk.download;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Progress of a running download.
 */
public interface DownloadingListener {

    /**
     * Marks a callback that runs on the main thread (every callback of a queued request does).
     */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.METHOD)
    @interface MainThread {
    }

    /**
     * @param downloaded bytes in the file so far
     * @param length     the whole file's length, -1 when the server does not say
     * @param usedTime   milliseconds since the request started
     */
    @MainThread
    void onProgress(String tag, String url, long downloaded, long length, long usedTime);
}
