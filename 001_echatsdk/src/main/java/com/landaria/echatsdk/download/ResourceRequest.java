/*
 * Runs one HTTP download into a local file. The setters only fill fields; get() then runs
 * download() on the caller's thread, while enqueue() runs it on one of two shared executors and
 * posts the outcome to the main thread. download() may take an existing target as the result, else
 * calls downloadOnce() up to retry + 1 times, repeating only network failures. downloadOnce()
 * names the file through resolveFile(), streams the body into it and posts onStart and onProgress;
 * notifyIndicator() mirrors the progress in a notification. The shared extra object collects what
 * each attempt learns and is handed to every callback.
 */
package com.landaria.echatsdk.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One download over HTTP into a file. enqueue() runs it on a background thread and reports to
 * the listener on the main thread; get() runs it on the calling thread.
 */
public class ResourceRequest {

    public static final String TAG = "EChat_Download";
    /**
     * Shared by every request in the process: requests without parallel run here one after another
     * in submission order.
     */
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();
    /**
     * Parallel requests share this pool, so at most three of them transfer at once and later ones
     * wait for a free thread.
     */
    private static final ExecutorService PARALLEL = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final String CHANNEL_ID = "echat_download";

    private final Context context;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Filled in as the download goes (file, length, headers) and handed to every callback;
     * resolveFile also reads its file to reuse the name an earlier attempt picked.
     */
    private final Extra extra = new Extra();
    private String tag;
    /** A file, or a directory that the file is put in under the server's or the url's name. */
    private File target;
    private String authority;
    private boolean useLocalFile;
    /**
     * On by default, so an existing file is kept and a new download gets a counter-named file
     * beside it.
     */
    private boolean uniquePath = true;
    private boolean forceDownload;
    /**
     * Extra attempts after the first, so 0 means one attempt and 2 means up to three.
     */
    private int retry;
    private long blockMaxTime = 60000;
    private long connectTimeOut = 10000;
    /**
     * With Long.MAX_VALUE the elapsed time can never exceed it, so there is no overall limit.
     */
    private long downloadTimeOut = Long.MAX_VALUE;
    private boolean breakPoint;
    private boolean quickProgress;
    private boolean parallel;
    private boolean autoOpen;
    private boolean indicator;

    /**
     * Package-private, so requests are made by other code in this package; the url doubles as the
     * default tag and is copied into extra for the callbacks.
     */
    ResourceRequest(Context context, String url) {
        this.context = context;
        this.url = url;
        extra.url = url;
        tag = url;
    }

    /** The tag handed to every callback (the url by default). */
    public ResourceRequest setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * @param file      the target file, or a directory to put it in
     * @param authority the FileProvider authority that an auto-open shares the file through
     */
    public ResourceRequest target(File file, String authority) {
        this.target = file;
        this.authority = authority;
        return this;
    }

    /** An existing target file is taken as the result without a download (unless forced). */
    public ResourceRequest setUseLocalFile(boolean useLocalFile) {
        this.useLocalFile = useLocalFile;
        return this;
    }

    /** True: an existing file is not overwritten, the name gets a "(n)" counter instead. */
    public ResourceRequest setUniquePath(boolean uniquePath) {
        this.uniquePath = uniquePath;
        return this;
    }

    /** True: download even when the target file is already there. */
    public ResourceRequest setForceDownload(boolean forceDownload) {
        this.forceDownload = forceDownload;
        return this;
    }

    /** How often a broken connection is tried again. */
    public ResourceRequest setRetry(int retry) {
        this.retry = retry;
        return this;
    }

    /** The longest time in ms one read may wait for data. */
    public ResourceRequest setBlockMaxTime(long blockMaxTime) {
        this.blockMaxTime = blockMaxTime;
        return this;
    }

    public ResourceRequest setConnectTimeOut(long connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
        return this;
    }

    /** The longest time in ms the whole download may take. */
    public ResourceRequest setDownloadTimeOut(long downloadTimeOut) {
        this.downloadTimeOut = downloadTimeOut;
        return this;
    }

    /** True: a partly written target is continued with a Range request. */
    public ResourceRequest setOpenBreakPointDownload(boolean breakPoint) {
        this.breakPoint = breakPoint;
        return this;
    }

    /** True: progress is reported for every chunk, else at most once a second. */
    public ResourceRequest setQuickProgress(boolean quickProgress) {
        this.quickProgress = quickProgress;
        return this;
    }

    public ResourceRequest quickProgress() {
        return setQuickProgress(true);
    }

    /** True: the request runs beside others, else queued behind them one at a time. */
    public ResourceRequest setParallelDownload(boolean parallel) {
        this.parallel = parallel;
        return this;
    }

    /** Opens the file in a viewer app once it is downloaded (no checksum is compared). */
    public ResourceRequest autoOpenIgnoreMD5() {
        this.autoOpen = true;
        return this;
    }

    /** A request header; one with an empty name is left out. */
    public ResourceRequest addHeader(String name, String value) {
        if (!TextUtils.isEmpty(name)) {
            headers.put(name, value);
        }
        return this;
    }

    /** True: a notification shows the progress. */
    public ResourceRequest setEnableIndicator(boolean indicator) {
        this.indicator = indicator;
        return this;
    }

    /**
     * Downloads on the calling thread.
     *
     * @return the written file
     */
    public File get() throws DownloadException {
        // A null listener means no callbacks are posted, while the notification indicator still
        // works when enabled.
        return download(null);
    }

    public void enqueue(final DownloadListenerAdapter listener) {
        (parallel ? PARALLEL : SERIAL).execute(new Runnable() {
            @Override
            public void run() {
                File file = null;
                DownloadException error = null;
                try {
                    file = download(listener);
                } catch (DownloadException e) {
                    LogUtils.eTag(TAG, url, e);
                    error = e;
                }
                final File result = file;
                final DownloadException failure = error;
                // The uri given to onResult is the returned file, else the partly written file of
                // a failed attempt, else the target, and only when none is known the url itself.
                File written = result != null ? result : extra.file != null ? extra.file : target;
                final Uri path = written != null ? Uri.fromFile(written) : Uri.parse(url);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A listener returning true from onResult takes over the result, which
                        // also keeps the file from being auto-opened; a failure is never opened.
                        boolean handled = listener != null && listener.onResult(failure, tag, path, url, extra);
                        if (failure == null && autoOpen && !handled) {
                            open(result);
                        }
                    }
                });
            }
        });
    }

    final File download(final DownloadListenerAdapter listener) throws DownloadException {
        // Taken once so the download time-out covers all attempts together, not each one
        // separately.
        long start = SystemClock.elapsedRealtime();
        // A non-empty existing file is returned without touching the network; a directory target
        // fails isFile and is downloaded into.
        if (useLocalFile && !forceDownload && target != null && target.isFile() && target.length() > 0) {
            extra.file = target;
            extra.contentLength = target.length();
            return target;
        }
        DownloadException last = null;
        // Cleared so resolveFile on the first attempt does not match a file left from an earlier
        // run of this request.
        extra.file = null;
        // Runs retry + 1 times at most; a success returns straight out of the loop.
        for (int attempt = 0; attempt <= retry; attempt++) {
            try {
                return downloadOnce(listener, start);
            } catch (DownloadException e) {
                last = e;
                // A refused url or a full disk does not get better by trying again.
                if (e.getCode() != DownloadException.ERROR_NETWORK) {
                    break;
                }
            }
        }
        // Reached on a non-network failure or after the last allowed attempt: the notification
        // switches to the done icon without a progress bar.
        notifyIndicator(-1, -1, false);
        throw last;
    }

    private File downloadOnce(final DownloadListenerAdapter listener, long start) throws DownloadException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The long settings are capped at Integer.MAX_VALUE before the cast, so a huge value
            // does not wrap to a negative time-out.
            connection.setConnectTimeout((int) Math.min(Integer.MAX_VALUE, connectTimeOut));
            connection.setReadTimeout((int) Math.min(Integer.MAX_VALUE, blockMaxTime));
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            long existing = 0;
            // Resuming needs a target that is a file; for a directory target nothing is resumed.
            if (breakPoint && target != null && target.isFile() && target.length() > 0) {
                existing = target.length();
                connection.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            // A 4xx or 5xx reply returns its code here rather than throwing, so it reaches the
            // status checks below.
            int code = connection.getResponseCode();
            if (code == 416 && existing > 0) {
                // The part already written is the whole file.
                extra.file = target;
                extra.contentLength = existing;
                return target;
            }
            // Any other status fails as ERROR_RESPONSE_STATUS, which download() does not retry.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new DownloadException(DownloadException.ERROR_RESPONSE_STATUS, "HTTP " + code + " for " + url, null);
            }
            // 206 means the server honoured the Range; a 200 sends the whole body, so the old
            // bytes are dropped from the count and, with uniquePath on, resolveFile picks a
            // counter-named file instead of overwriting the partial one.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                existing = 0;
            }
            extra.userAgent = connection.getRequestProperty("User-Agent");
            extra.contentDisposition = connection.getHeaderField("Content-Disposition");
            extra.mimetype = connection.getContentType();
            long length = connection.getContentLength();
            // Total size: for a 206 with 600 bytes left after 400 on disk it is 1000; an unknown
            // length (-1) stays -1.
            extra.contentLength = length < 0 ? -1 : length + existing;
            final File file = resolveFile(append);
            extra.file = file;
            // onStart is posted before any body byte is read, so it reaches the main thread ahead
            // of the first progress post on the same handler.
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStart(tag, url, extra.userAgent, extra.contentDisposition, extra.mimetype, extra.contentLength, extra);
                    }
                }
            });

            File parent = file.getParentFile();
            // A failed mkdirs is a storage error, which download() does not retry.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new DownloadException(DownloadException.ERROR_STORAGE, "cannot create " + parent, null);
            }
            OutputStream out;
            try {
                out = new FileOutputStream(file, append);
            } catch (IOException e) {
                throw new DownloadException(DownloadException.ERROR_STORAGE, "cannot write " + file, e);
            }
            // Counts from the bytes already on disk so progress reflects the whole file, not just
            // this response.
            long downloaded = existing;
            long lastReport = 0;
            // try-with-resources closes both streams even when a time-out exception leaves the
            // loop.
            try (OutputStream output = out; InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    downloaded += read;
                    long now = SystemClock.elapsedRealtime();
                    // Checked only after a chunk arrives; a read that blocks is bounded by the
                    // read time-out instead.
                    if (now - start > downloadTimeOut) {
                        throw new DownloadException(DownloadException.ERROR_TIME_OUT, "download took over " + downloadTimeOut + " ms", null);
                    }
                    // lastReport starts at 0, so the first chunk is reported at once; after that
                    // at most one report per second unless quickProgress.
                    if (quickProgress || now - lastReport >= 1000) {
                        lastReport = now;
                        reportProgress(listener, downloaded, now - start);
                    }
                }
            }
            // A last report after the loop, since the throttle may have skipped the final chunks.
            reportProgress(listener, downloaded, SystemClock.elapsedRealtime() - start);
            notifyIndicator(downloaded, extra.contentLength, true);
            return file;
        } catch (IOException e) {
            // Only I/O failures become ERROR_NETWORK, the one code download() retries.
            throw new DownloadException(DownloadException.ERROR_NETWORK, e.toString(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void reportProgress(final DownloadListenerAdapter listener, final long downloaded, final long usedTime) {
        // The notification follows every reported step, so quickProgress also updates it per
        // chunk.
        notifyIndicator(downloaded, extra.contentLength, false);
        if (listener == null) {
            return;
        }
        // Read now, on the download thread, so the callback gets the length as it was at this
        // report.
        final long length = extra.contentLength;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(tag, url, downloaded, length, usedTime);
            }
        });
    }

    /**
     * The target file; for a directory (or no target) the name comes from Content-Disposition or
     * the url's last path segment.
     */
    private File resolveFile(boolean append) {
        File file = target;
        if (file == null || file.isDirectory()) {
            File dir = file;
            if (dir == null) {
                // No target: the app's external Downloads folder, or a download folder under
                // internal files when external storage is not available.
                dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (dir == null) {
                    dir = new File(context.getFilesDir(), "download");
                }
            }
            String name = null;
            String disposition = extra.contentDisposition;
            if (disposition != null && disposition.contains("filename=")) {
                // For attachment; filename="r.pdf"; size=9 this cuts after filename=, keeps the
                // part before the next semicolon and drops the quotes, giving r.pdf.
                name = disposition.substring(disposition.indexOf("filename=") + 9).split(";", 2)[0].replace("\"", "").trim();
            }
            if (TextUtils.isEmpty(name)) {
                name = Uri.parse(url).getLastPathSegment();
            }
            if (TextUtils.isEmpty(name)) {
                name = "download";
            }
            // getName keeps only the last path part, so a name like a/b.pdf becomes b.pdf inside
            // dir.
            file = new File(dir, new File(name).getName());
        }
        // Not when appending, since a resumed download must write to the very file it continues.
        if (uniquePath && !append && file.exists()) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            // Counters start from the plain name each time: a.txt gives a(1).txt, then a(2).txt,
            // never a(1)(2).txt; the loop also stops at the file a previous attempt already chose,
            // so a retry writes there again.
            for (int c = 1; file.exists() && !file.equals(extra.file); c++) {
                file = new File(file.getParentFile(), dot < 0 ? name + "(" + c + ")"
                        : name.substring(0, dot) + "(" + c + ")" + name.substring(dot));
            }
        }
        return file;
    }

    private void open(File file) {
        try {
            // With an authority the file goes out as a content uri so the viewer gets read access
            // through FileProvider; without one it is a plain file uri.
            Uri uri = TextUtils.isEmpty(authority) ? Uri.fromFile(file)
                    : FileProvider.getUriForFile(context, authority, file);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, type == null ? "*/*" : type)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (RuntimeException e) {
            LogUtils.eTag(TAG, "cannot open " + file, e);
        }
    }

    /**
     * @param done true when the file is complete; downloaded -1 when the download failed
     */
    private void notifyIndicator(long downloaded, long length, boolean done) {
        if (!indicator) {
            return;
        }
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager system = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Called on each update; a channel is required for notifications on Android 8 and
            // later.
            system.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
        String name = extra.file != null ? extra.file.getName() : Uri.parse(url).getLastPathSegment();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(name)
                .setOnlyAlertOnce(true)
                .setSmallIcon(done || downloaded < 0 ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download);
        if (downloaded >= 0 && !done) {
            // Percent of the known length: 250 of 1000 bytes gives 25; with no known length the
            // bar is indeterminate.
            builder.setProgress(100, length > 0 ? (int) (downloaded * 100 / length) : 0, length <= 0);
        }
        try {
            // The url's hash is the id, so each update replaces the one notification for that url.
            manager.notify(url.hashCode(), builder.build());
        } catch (SecurityException e) {
            // Notifications not allowed: the download goes on without the indicator.
            LogUtils.eTag(TAG, e);
        }
    }
}
