package com.landaria.echatsdk.download;

import android.net.Uri;

/**
 * Listener of a queued request; override what is needed. All callbacks run on the main thread.
 */
public class DownloadListenerAdapter implements DownloadingListener {

    /**
     * The server has answered and the file is about to be written.
     */
    @MainThread
    public void onStart(String tag, String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra) {
    }

    @Override
    @MainThread
    public void onProgress(String tag, String url, long downloaded, long length, long usedTime) {
    }

    /**
     * The download ended: throwable is null on success, else a {@link DownloadException}. path is
     * the target file's Uri in both cases.
     *
     * @return true when the listener handled the file itself, so an auto-open is skipped
     */
    @MainThread
    public boolean onResult(Throwable throwable, String tag, Uri path, String url, Extra extra) {
        return false;
    }
}
