/*
 * Opens the message box from the example app before any handshake, builds it from the recorded
 * intent, and waits for the back end. It then sends a message through the core. The box already on
 * screen must list the chat that results without being reopened: exactly one item, whose visitor
 * id is the one the core holds after the send.
 */
package com.landaria.echatsdk.ui;

import static com.landaria.echatsdk.ui.ScreenTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.example.ExampleActivity;
import com.landaria.echatsdk.example.ExampleApp;
import com.landaria.echatsdk.sdk.pro.ChatConnector;
import com.landaria.echatsdk.stubs.server.ChatServer;
import com.landaria.echatsdk.ui.box.MessageBoxActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * The example app on its first start, before any handshake, against the server stand-in: the
 * message box opened then learns the visitor that the handshake makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class FirstStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ChatServer.start(80);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ChatServer.stop();
    }

    @Test
    public void boxOpenedBeforeTheFirstHandshakeListsTheChatsThatArriveAfterIt() throws Exception {
        ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        app.openMessageBox();
        // The box is built from the intent the example app recorded, so its view exists before any
        // chat does.
        MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ScreenTestSupport.await(() -> ChatConnector.InstanceHolder.getInstance().isBackEndReady());

        EChatCore core = EChatCore.getInstance();
        // This send creates the chat the box has to learn about.
        call(cb -> core.sendTextMessage(null, "hello", cb));

        // The adapter fills asynchronously, so the test polls its count before asserting.
        ScreenTestSupport.await(() -> box.boxView.adapter.getItemCount() == 1);
        assertEquals(1, box.boxView.adapter.getItemCount());
        // The visitor id is read after the send, when the core holds the visitor that the
        // handshake made.
        assertEquals(core.getVisitorId(), box.boxView.adapter.getItems().get(0).chat.getVisitorId());
    }
}
