/*
 * Runs the example app against ChatServer. A member leaves two closed talks, then opens the chat
 * page, and the page starts a third talk through the JS bridge. Once the roam that this talk
 * triggers in the background has stored both earlier talks, the page asks for messages before the
 * current talk's first mid. The answer must carry both earlier texts. In the end there must be
 * three talks, each marked roam, and four stored messages.
 */
package com.landaria.echatsdk.ui;

import static com.landaria.echatsdk.ui.ScreenTestSupport.call;
import static com.landaria.echatsdk.ui.ScreenTestSupport.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.datalib.entity.ConfigMessage;
import com.landaria.echatsdk.datalib.entity.Talk;
import com.landaria.echatsdk.example.ExampleActivity;
import com.landaria.echatsdk.example.ExampleApp;
import com.landaria.echatsdk.sdk.pro.ChatConnector;
import com.landaria.echatsdk.sdk.pro.ChatRoamManager;
import com.landaria.echatsdk.stubs.server.ChatServer;
import com.landaria.echatsdk.ui.chat.ChatActivity;
import com.landaria.echatsdk.ui.common.AbstractJavaScriptBridge;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A member's earlier talks reach the chat page from the server: the handshake says the visitor is
 * a member, the talk's roam status roams the talks before it, and the page's getChatMessage gets
 * them once each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ChatRoamPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ChatServer.start(80);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ChatServer.stop();
    }

    @Test
    public void memberGetsTheTalksClosedBeforeThroughThePage() throws Exception {
        ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        EChatCore core = EChatCore.getInstance();
        call(cb -> core.userLogin("roamer", "meta-roamer", cb));
        for (String text : new String[]{"first", "second"}) {
            call(cb -> core.sendTextMessage(null, text, cb));
            // Each text is followed by a close, so the two texts end up in two separate closed
            // talks.
            call(cb -> core.closeAllChats(null, cb));
        }

        app.openChat();
        // ExampleActivity.openChat only records the start, so ChatActivity is built from that
        // intent.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebView webView = chat.chatView.getAgentWeb().webView;
        // Bridge calls below need the connection's back end ready, so the test waits for it first.
        ScreenTestSupport.await(() -> ChatConnector.InstanceHolder.getInstance().isBackEndReady());
        String visitor = core.getVisitorId();
        // The page reaches native code through the object registered as EchatJsBridge, so the test
        // calls it directly.
        AbstractJavaScriptBridge bridge = (AbstractJavaScriptBridge) shadowOf(webView).getJavascriptInterface("EchatJsBridge");
        // The page starts its talk, then scrolls back from the talk's first message.
        onWorker(() -> bridge.callEchatNativeConnect("{\"functionName\":\"pageReady\",\"value\":{\"interfaceVersion\":1}}"));
        onWorker(() -> bridge.callEchatNativeConnect("{\"functionName\":\"sendMessage\",\"value\":{\"et\":\"109\","
                + "\"visitorId\":\"" + visitor + "\",\"companyId\":1001,\"bridgeMsgId\":\"b-1\"}}"));
        // Waits until the current talk's first config message has been stored for this visitor;
        // its mid is where the page scrolls back from.
        ScreenTestSupport.await(() -> !onWorker(() -> core.getSessionRepository().findMessagesByVisitor(visitor)).isEmpty());
        List<ConfigMessage> start = onWorker(() -> core.getSessionRepository().findMessagesByVisitor(visitor));
        // The talk's 611 roams the closed talks in the background; the page scrolls back after it.
        ScreenTestSupport.await(() -> ChatRoamManager.getInstance().getCurrentEvent() == 0
                && onWorker(() -> core.getChatInfoRepository().getTalksByVisitorCompany(visitor, 1001L)).stream().filter(t -> t.isRoam() && !t.isCurrent()).count() == 2);
        // The mid comes out of the message's data map as a Number and is written into the request
        // JSON as a long.
        Object mid = start.get(0).getData().get("mid");
        onWorker(() -> bridge.callEchatNativeConnect("{\"functionName\":\"getChatMessage\",\"value\":{\"visitorId\":\""
                + visitor + "\",\"companyId\":1001,\"mid\":" + ((Number) mid).longValue() + "}}"));

        // The answer is matched in escaped form because the JSON reaches the script inside a
        // quoted string.
        String answer = "\\\"action\\\":\\\"result\\\"";
        // String.valueOf keeps the check from failing on null before any script has run.
        ScreenTestSupport.await(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains(answer));
        String page = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(page, page.contains(answer) && page.contains("\\\"content\\\":\\\"first\\\"") && page.contains("\\\"content\\\":\\\"second\\\""));
        List<Talk> talks = onWorker(() -> core.getChatInfoRepository().getTalksByVisitorCompany(visitor, 1001L));
        // Three talks: the two closed earlier and the current one.
        assertEquals(3, talks.size());
        for (Talk talk : talks) {
            assertTrue(talk.isRoam());
        }
        assertEquals(4, onWorker(() -> core.getMessageRepository().getMessagesByVisitor(visitor)).size());
    }
}
