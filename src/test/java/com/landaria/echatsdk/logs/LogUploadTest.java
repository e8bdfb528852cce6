package com.landaria.echatsdk.logs;

import static com.landaria.echatsdk.TestSupport.newLogManager;
import static com.landaria.echatsdk.TestSupport.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landaria.echatsdk.core.utils.DeviceInfoManager;
import com.landaria.echatsdk.logs.db.LRDataBase;
import com.landaria.echatsdk.logs.db.LogAction;
import com.landaria.echatsdk.logs.db.LogRecord;
import com.landaria.echatsdk.logs.pub.LogContent;
import com.landaria.echatsdk.stubs.server.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A recorded SDK event goes to the log host as the log config fetched from the config host allows:
 * sent and its record cleared when OLCfg is on, kept when it is off. Both hosts are the server
 * stand-in, reached through the names derived from e.echat.local.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private String host;

    @Before
    public void setUp() throws Exception {
        // The app's platform, whose log config the server serves as sdk_logs_42.json.
        System.setProperty("echat.server.companyId", "42");
        DeviceInfoManager.getInstance().setPlatformId(42L);
        ChatServer.start(80);
        host = "http://e.echat.local";
        onWorker(() -> {
            LRDataBase.getInstance(RuntimeEnvironment.getApplication()).logRecordDao().removeAll();
            return null;
        });
        newLogManager();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("echat.server.log.OLCfg");
        System.clearProperty("echat.server.companyId");
        ChatServer.stop();
    }

    @Test
    public void recordedEventIsUploadedAndItsRecordCleared() throws Exception {
        // The chat names its staff before any device log has been built.
        LogManager.getInstance().setHostUrl(host).setInfoSource(new LogManager.InfoSource() {
            @Override
            public String visitorId() {
                return "v1";
            }

            @Override
            public String staffId() {
                return "7";
            }

            @Override
            public String h5Version() {
                return null;
            }
        });
        LogManager.getInstance().collectLog(LogAction.SDK_INIT, new LogContent("INIT_COMPLETED"));

        long end = System.currentTimeMillis() + 15000;
        while ((ChatServer.store().logs().isEmpty() || !records().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        List<Map<String, Object>> logs = ChatServer.store().logs();
        assertEquals(1, logs.size());
        assertEquals("alo", logs.get(0).get("logKind"));
        assertEquals(LogAction.SDK_INIT.getAction(), ((Number) logs.get(0).get("action")).intValue());
        assertTrue(String.valueOf(logs.get(0).get("content")).contains("INIT_COMPLETED"));
        assertEquals(7, ((Number) logs.get(0).get("staffId")).intValue());
        assertTrue(records().isEmpty());
    }

    @Test
    public void passThatCannotReadTheReplyLeavesTheRetryFreeToUpload() throws Exception {
        // The log host first answers with an empty body, which the pass cannot read.
        ChatServer.stop();
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer empty = HttpServer.create(new InetSocketAddress(80), 0);
        empty.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        LogManager.getInstance().setHostUrl(host);
        LogManager.getInstance().collectLog(LogAction.SDK_INIT, new LogContent("INIT_COMPLETED"));
        long end = System.currentTimeMillis() + 15000;
        while (asked.stream().noneMatch(path -> path.startsWith("/logupload")) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        empty.stop(0);
        ChatServer.start(80);

        // The failed pass is retried a minute later, and no sooner than 10 s after the last one.
        end = System.currentTimeMillis() + 30000;
        while (ChatServer.store().logs().stream().noneMatch(log -> "alo".equals(log.get("logKind")))
                && System.currentTimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
            Thread.sleep(200);
        }
        assertTrue(ChatServer.store().logs().stream().anyMatch(log -> "alo".equals(log.get("logKind"))));
    }

    @Test
    public void configTurningUploadOffKeepsTheRecord() throws Exception {
        // An event recorded in an earlier run, before any host was known.
        LogManager.getInstance().collectLog(LogAction.SDK_INIT, new LogContent("INIT_COMPLETED"));
        long end = System.currentTimeMillis() + 15000;
        while (records().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // The next start: the config turns normal logs off and leaves the device log on.
        System.setProperty("echat.server.log.OLCfg", "0");
        newLogManager();
        LogManager.getInstance().setHostUrl(host);
        LogManager.getInstance().collectPublicLog(RuntimeEnvironment.getApplication(), 0L);

        end = System.currentTimeMillis() + 15000;
        while (ChatServer.store().logs().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // The same upload pass has sent the device log and now decides on the normal logs.
        Thread.sleep(1000);
        List<Map<String, Object>> logs = ChatServer.store().logs();
        assertEquals(1, logs.size());
        assertEquals("lcd", logs.get(0).get("logKind"));
        List<LogRecord> records = records();
        assertEquals(1, records.size());
        assertEquals(LogAction.SDK_INIT, records.get(0).getAction());
    }

    private static List<LogRecord> records() throws Exception {
        return onWorker(() -> LRDataBase.getInstance(RuntimeEnvironment.getApplication()).logRecordDao().query(100));
    }
}
