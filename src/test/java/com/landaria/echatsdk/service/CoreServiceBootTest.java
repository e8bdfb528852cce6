package com.landaria.echatsdk.service;

import static com.landaria.echatsdk.TestSupport.await;
import static com.landaria.echatsdk.TestSupport.newProcess;
import static com.landaria.echatsdk.TestSupport.onWorker;
import static com.landaria.echatsdk.TestSupport.startServer;
import static com.landaria.echatsdk.TestSupport.stopServer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.datalib.EChatDatabase;
import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.sdk.pro.ServiceBooter;
import com.landaria.echatsdk.utils.pub.notification.StaticNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The background core service, booted as the SDK boots it, runs in the foreground, schedules its
 * job and opens the connection for the visitor's chat in progress (against the server stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceBootTest {

    @After
    public void tearDown() throws Exception {
        stopServer();
    }

    @Test
    public void bootedServiceIsForegroundSchedulesTheJobAndConnects() throws Exception {
        startServer("svc-app", "svc-secret", 77L);
        newProcess(EChatCore.class, EChatDatabase.class);
        Application app = RuntimeEnvironment.getApplication();
        EChatSDK.init(app, "svc-app", "svc-secret", "token", "server-app", null, 77L);
        EChatCore core = EChatCore.getInstance();
        core.setVisitorId2("visitor-svc");
        Chat chat = new Chat();
        chat.setVisitorId("visitor-svc");
        chat.setCompanyId(77L);
        chat.setChatStatus(1);
        onWorker(() -> core.getChatRepository().insert(chat));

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
