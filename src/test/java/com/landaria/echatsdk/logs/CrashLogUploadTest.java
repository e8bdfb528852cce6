package com.landaria.echatsdk.logs;

import static com.landaria.echatsdk.TestSupport.newLogManager;
import static com.landaria.echatsdk.TestSupport.newProcess;
import static com.landaria.echatsdk.TestSupport.onWorker;
import static com.landaria.echatsdk.TestSupport.startServer;
import static com.landaria.echatsdk.TestSupport.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.datalib.LogDataBase;
import com.landaria.echatsdk.datalib.entity.LogModel;
import com.landaria.echatsdk.stubs.server.ChatServer;
import com.landaria.echatsdk.utils.privacy.CrashUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * A crash is written to the crash log database by the SDK's crash handler, and the next start of
 * the SDK uploads it (token from the API host, then the file) and marks it uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashLogUploadTest {
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void setUp() throws Exception {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        startServer("crash-app", "crash-secret", 5L);
        // The core, the log manager and the crash database are process-wide; start as a new process does.
        newProcess(EChatCore.class);
        newLogManager();
        newProcess(LogDataBase.class);
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        stopServer();
    }

    @Test
    public void crashIsStoredThenUploadedAtTheNextStart() throws Exception {
        CrashUtils.installDefault();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertEquals(1, logs(false).size());

        EChatSDK.init(RuntimeEnvironment.getApplication(), "crash-app", "crash-secret", "token", "server-app",
                "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFG", 5L);

        long end = System.currentTimeMillis() + 15000;
        while (logs(true).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        List<LogModel> uploaded = logs(true);
        assertEquals(1, uploaded.size());
        assertTrue(uploaded.get(0).getUrl(), uploaded.get(0).getUrl().contains("/files/"));
        Map<String, Object> token = ChatServer.store().logs().stream()
                .filter(log -> "crash".equals(log.get("logKind"))).findFirst().get();
        assertTrue(String.valueOf(token.get("reason")), String.valueOf(token.get("reason")).contains("IllegalStateException"));
    }

    private static List<LogModel> logs(boolean uploaded) throws Exception {
        return onWorker(() -> LogDataBase.getInstance(RuntimeEnvironment.getApplication())
                .getLogDao().findByUploadStatus(uploaded));
    }
}
