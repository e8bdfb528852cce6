package com.landaria.echatsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landaria.echatsdk.logs.LogManager;
import com.landaria.echatsdk.stubs.server.ChatServer;
import com.landaria.echatsdk.utils.pub.EChatCustoms;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the SDK's singletons as a new process has them, the server stand-in with
 * the app's keys, and the waits and worker calls around the SDK's background work.
 */
public final class TestSupport {

    /** Clears each type's static instance, so the SDK makes it anew as in a new process. */
    public static void newProcess(Class<?>... types) throws IllegalAccessException {
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** LogManager's holder keeps its instance; a fresh one stands for a new start of the app. */
    public static void newLogManager() throws Exception {
        Constructor<LogManager> constructor = LogManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = Class.forName(LogManager.class.getName() + "$LogHolder").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
    }

    /**
     * Starts the server stand-in for the app with these keys and company, and points the SDK's
     * host setting at it (e.echat.local). Gives the port it listens on.
     */
    public static int startServer(String appId, String appSecret, long companyId) throws Exception {
        System.setProperty("echat.server.appId", appId);
        System.setProperty("echat.server.appSecret", appSecret);
        System.setProperty("echat.server.companyId", String.valueOf(companyId));
        int port = ChatServer.start(80);
        EChatCustoms.setHostUrl("http://e.echat.local");
        return port;
    }

    public static void stopServer() throws Exception {
        ChatServer.stop();
        System.clearProperty("echat.server.appId");
        System.clearProperty("echat.server.appSecret");
        System.clearProperty("echat.server.companyId");
    }

    /** Room refuses database work on the main thread, which is the test's thread. */
    public static <T> T onWorker(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /** Waits up to 15 s for done, running the main thread's due tasks meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(30)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
