package com.landaria.echatsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.datalib.EChatDatabase;
import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.sdk.pro.ServiceBooter;
import com.landaria.echatsdk.stubs.server.ChatServer;
import com.landaria.echatsdk.utils.pub.EChatCustoms;
import com.landaria.echatsdk.utils.pub.notification.StaticNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The background core service, booted as the SDK boots it, runs in the foreground, schedules its
 * job and opens the connection for the visitor's chat in progress (against the server stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceBootTest {

    @After
    public void tearDown() throws Exception {
        ChatServer.stop();
        System.clearProperty("echat.server.appId");
        System.clearProperty("echat.server.appSecret");
        System.clearProperty("echat.server.companyId");
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(30)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void bootedServiceIsForegroundSchedulesTheJobAndConnects() throws Exception {
        System.setProperty("echat.server.appId", "svc-app");
        System.setProperty("echat.server.appSecret", "svc-secret");
        System.setProperty("echat.server.companyId", "77");
        ChatServer.start(80);
        EChatCustoms.setHostUrl("http://e.echat.local");
        EChatCore.instance = null;
        Field database = EChatDatabase.class.getDeclaredField("mInstance");
        database.setAccessible(true);
        database.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        EChatSDK.init(app, "svc-app", "svc-secret", "token", "server-app", null, 77L);
        EChatCore core = EChatCore.getInstance();
        core.setVisitorId2("visitor-svc");
        Chat chat = new Chat();
        chat.setVisitorId("visitor-svc");
        chat.setCompanyId(77L);
        chat.setChatStatus(1);
        Executors.newSingleThreadExecutor().submit(() -> core.getChatRepository().insert(chat)).get();

        // The init's own boot may have scheduled the job already; the service must do it again.
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        scheduler.cancelAll();
        ServiceBooter.bootCoreService(app, false);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EChatFasionCoreService.class.getName(), started.getComponent().getClassName());
        EChatFasionCoreService service = Robolectric.buildService(EChatFasionCoreService.class, started)
                .create().startCommand(0, 1).get();

        assertEquals(StaticNotification.getForegroundId(), shadowOf(service).getLastForegroundNotificationId());
        // Handshaking, handshaken or ready, as the SDK itself counts a connection.
        await(core::isConnected);
        JobInfo job = scheduler.getPendingJob(ServiceBooter.jobId);
        assertEquals(EChatCoreJobService.class.getName(), job.getService().getClassName());
    }
}
