/*
 * Runs the example app's whole flow under Robolectric against the local ChatServer and prints one
 * numbered line per step. The class hooks start the server before the test and stop it after. The
 * single test first waits for the config validation that ExampleApp.onCreate started. It then
 * opens the chat from ExampleActivity, waits for the handshake, sends a text and waits for its
 * status callback. Next it waits for a staff reply with mt "1" in the database, and finally opens
 * the message box. Every wait goes through await, which keeps the main looper running so callbacks
 * posted there can fire.
 */
package com.landaria.echatsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.ICore;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.stubs.server.ChatServer;
import com.landaria.echatsdk.ui.box.MessageBoxActivity;
import com.landaria.echatsdk.ui.chat.ChatActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The start: the server stand-in on this machine, and the example app under Robolectric as its
 * host, printing what each step returned. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class StartExample {
    /**
     * Repository reads run on this single thread rather than on the test thread, which Robolectric
     * treats as the main thread.
     */
    final ExecutorService worker = Executors.newSingleThreadExecutor();

    @BeforeClass
    public static void startServer() throws Exception {
        System.out.println("0. chat server stand-in listening on port " + ChatServer.start(80));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ChatServer.stop();
    }

    static void await(String what, Callable<Boolean> done) throws Exception {
        // Polls every 50 ms for up to 20 s. done is checked before any idling or sleeping, so a
        // condition that already holds returns at once.
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what);
            }
            // Idling the main looper runs the callbacks posted there; without it, conditions that
            // wait on main-thread callbacks would not advance.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    ChatMessage staffAnswer(EChatCore core) throws Exception {
        // The query runs on worker, and get() blocks until its list arrives; the first message
        // with mt "1" is taken as the staff answer.
        for (ChatMessage message : worker.submit(() -> core.getMessageRepository().getMessagesByVisitor(core.getVisitorId())).get()) {
            if ("1".equals(message.getMt())) {
                return message;
            }
        }
        return null;
    }

    @Test
    public void run() throws Exception {
        EChatCore core = EChatCore.getInstance();
        await("sdkValidate", () -> core.getPlatformCompanyId() == ExampleApp.COMPANY_ID && EChatCore.isSdkConfigured());
        System.out.println("1. config validated: companyId " + core.getPlatformCompanyId());

        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        activity.openChat();
        // openChat only starts an Intent, which Robolectric records; building ChatActivity from
        // that Intent is what actually creates the screen.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("2. chat screen opened: " + Robolectric.buildActivity(ChatActivity.class, chat).setup().get());
        await("handshake", () -> core.isConnected() && !core.getVisitorId().isEmpty());
        System.out.println("3. connection handshaken: visitorId " + core.getVisitorId());

        // A one-element array lets the anonymous callback store its result, since a local variable
        // it writes would have to be effectively final; null means no callback has arrived yet.
        String[] sent = new String[1];
        core.sendTextMessage(null, "Hello from the example", new ICore.StatusCallback() {
            @Override
            public void onStatus(boolean status, String statusMsg) {
                sent[0] = status + " " + statusMsg;
            }
        });
        await("text sent", () -> sent[0] != null);
        System.out.println("4. text sent: " + sent[0]);
        await("staff answer", () -> staffAnswer(core) != null);
        // Each of the two staffAnswer calls queries the database again.
        System.out.println("5. staff answer stored: mid " + staffAnswer(core).getMid() + " " + staffAnswer(core).getData().get("msg"));

        activity.openMessageBox();
        // As with the chat, the box Intent is taken from Robolectric's record of started
        // activities and built into MessageBoxActivity.
        Intent box = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("6. message box opened: " + Robolectric.buildActivity(MessageBoxActivity.class, box).setup().get());
    }
}
