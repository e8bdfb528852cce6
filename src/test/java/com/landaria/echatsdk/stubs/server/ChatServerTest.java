package com.landaria.echatsdk.stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.cometd.bayeux.Message;
import org.cometd.client.BayeuxClient;
import org.cometd.client.transport.LongPollingTransport;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.util.Fields;
import org.eclipse.jetty.util.ajax.JSON;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The chat server stand-in admits only its configured app: sdkValidate and the CometD handshake
 * with the right secret give the company and the visitor, a wrong secret is refused, and a
 * visitor's message is answered by staff (604 talk start, then a staff message with a mid).
 */
public class ChatServerTest {
    private static HttpClient http;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("echat.server.appId", "test-app");
        System.setProperty("echat.server.appSecret", "test-secret");
        System.setProperty("echat.server.companyId", "77");
        base = "http://localhost:" + ChatServer.start(0);
        http = new HttpClient();
        http.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        http.stop();
        ChatServer.stop();
        System.clearProperty("echat.server.appId");
        System.clearProperty("echat.server.appSecret");
        System.clearProperty("echat.server.companyId");
    }

    @Test
    public void sdkValidateAcceptsOnlyTheConfiguredSecret() throws Exception {
        Map<?, ?> right = validate("test-secret");
        assertEquals(true, right.get("successful"));
        assertEquals(77L, ((Map<?, ?>) right.get("result")).get("companyId"));

        Map<?, ?> wrong = validate("other-secret");
        assertEquals(false, wrong.get("successful"));
        assertEquals(101L, wrong.get("errorCode"));
    }

    @Test
    public void handshakeGivesTheVisitorAndStaffAnswerAMessage() throws Exception {
        assertFalse(handshake("other-secret").isSuccessful());

        BayeuxClient client = new BayeuxClient(base + "/mychat/visitor", new LongPollingTransport(null, http));
        Map<String, Object> data = new HashMap<>();
        data.put("appId", "test-app");
        data.put("appSecret", "test-secret");
        BlockingQueue<Message> replies = new LinkedBlockingQueue<>();
        client.handshake(Map.of("data", data), (channel, message) -> replies.add(message));
        Message reply = replies.poll(5, TimeUnit.SECONDS);
        assertTrue(reply.isSuccessful());
        Map<String, Object> visitor = reply.getDataAsMap();
        assertEquals("600", visitor.get("mt"));
        assertEquals(77L, visitor.get("companyId"));
        assertNotNull(visitor.get("sessionId"));
        assertNotNull(visitor.get("encryptVID"));

        BlockingQueue<Map<String, Object>> pushed = new LinkedBlockingQueue<>();
        client.getChannel("/visitor/chat/77/" + visitor.get("visitorId"))
                .subscribe((channel, message) -> pushed.add(message.getDataAsMap()), (channel, message) -> replies.add(message));
        assertTrue(replies.poll(5, TimeUnit.SECONDS).isSuccessful());
        client.getChannel("/service/visitor/event").publish(Map.of("et", "105", "companyId", 77, "content", "hello"),
                (channel, message) -> replies.add(message));

        assertNotNull(replies.poll(5, TimeUnit.SECONDS).get("mid"));
        assertEquals("604", pushed.poll(5, TimeUnit.SECONDS).get("mt"));
        Map<String, Object> answer = pushed.poll(5, TimeUnit.SECONDS);
        assertEquals("Received: hello", answer.get("msg"));
        assertNotNull(answer.get("mid"));
        client.disconnect(1000);
    }

    private Map<?, ?> validate(String secret) throws Exception {
        Fields form = new Fields();
        form.put("appId", "test-app");
        form.put("appSecret", secret);
        ContentResponse response = http.FORM(base + "/chatapi/sdkValidate", form);
        return (Map<?, ?>) JSON.parse(response.getContentAsString());
    }

    private Message handshake(String secret) throws Exception {
        BayeuxClient client = new BayeuxClient(base + "/mychat/visitor", new LongPollingTransport(null, http));
        BlockingQueue<Message> replies = new LinkedBlockingQueue<>();
        client.handshake(Map.of("data", Map.of("appId", "test-app", "appSecret", secret)), (channel, message) -> replies.add(message));
        Message reply = replies.poll(5, TimeUnit.SECONDS);
        client.abort();
        return reply;
    }
}
