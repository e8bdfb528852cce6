package com.landaria.echatsdk.ui;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.webkit.WebView;

import com.landaria.echatsdk.core.ICore;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Waits for a screen's background start-up (OnePacesInitializer.initAsync) to reach the main
 * thread, and makes the calls that come off it: the page's and the database's.
 */
final class ScreenTestSupport {

    static void await(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String awaitLoadedUrl(WebView webView) {
        await(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Runs work on another thread, as the WebView calls the bridge, and gives its result. */
    static <T> T onWorker(Callable<T> work) {
        try {
            return Executors.newSingleThreadExecutor().submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Makes an API call of the core and waits until it reports success. */
    static void call(Consumer<ICore.StatusCallback> call) {
        AtomicReference<String> result = new AtomicReference<>();
        call.accept((ok, msg) -> result.set(ok + " " + msg));
        await(() -> result.get() != null);
        assertTrue(String.valueOf(result.get()), String.valueOf(result.get()).startsWith("true"));
    }
}
