/*
 * Starts a JDK HttpServer on a loopback port, sends requests through RequestUtils.requestAsyn, and
 * compares the params the server decoded with those passed in. The handler puts the params into a
 * future shared with the test, so each test sends one request. The callback's two futures let the
 * test wait on whichever outcome, success or failure, the client reports. Type 2 goes out as a
 * POST with a form body and type 0 as a GET with a query.
 */
package com.landaria.echatsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The chat API calls go through RequestUtils: params reach the server once decoded, as a form or
 * in the query, and the reply body (or the failure) comes back to the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestUtilsTest {
    private HttpServer server;
    private String base;
    /**
     * Completed on the server's thread; complete ignores later calls, so only the first request's
     * params are kept.
     */
    private final CompletableFuture<Map<String, String>> received = new CompletableFuture<>();

    @Before
    public void setUp() throws Exception {
        // The SDK's content provider does this when the app starts.
        Utils.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, which is read back below for the base URL; a
        // backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // GET params are read from the raw query and any other method's from the body, both
            // still URL-encoded.
            String raw = exchange.getRequestMethod().equals("GET") ? exchange.getRequestURI().getRawQuery()
                    : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = new HashMap<>();
            for (String pair : raw.split("&")) {
                // The limit of 2 keeps any further '=' inside the value.
                String[] kv = pair.split("=", 2);
                // One decode turns '+' into a space and %XX into its character, so a value
                // arriving equal to the original was encoded exactly once on the way.
                params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            // The method is stored under its own key, so a param named method would be
            // overwritten.
            params.put("method", exchange.getRequestMethod());
            received.complete(params);
            // Only the path /fail gets status 500, and the same JSON body goes out either way, so
            // a reported failure can come only from the status.
            boolean fail = exchange.getRequestURI().getPath().equals("/fail");
            byte[] reply = "{\"successful\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(fail ? 500 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void formPostSendsParamsAndReturnsTheReply() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("appId", "app-9");
        // '+', '/' and '=' all need escaping in a form; arriving unchanged shows the client
        // encoded the value itself.
        params.put("metaData", "a+b/c==");
        Callback callback = new Callback();

        RequestUtils.getInstance(RuntimeEnvironment.getApplication())
                .requestAsyn(base + "/chatapi/sdkLogin/1.0", 2, params, callback);

        assertEquals("{\"successful\":true}", callback.result.get(10, TimeUnit.SECONDS));
        Map<String, String> got = received.get(10, TimeUnit.SECONDS);
        assertEquals("POST", got.get("method"));
        assertEquals("a+b/c==", got.get("metaData"));
        assertEquals("app-9", got.get("appId"));
    }

    @Test
    public void getSendsCallerEncodedValuesDecodedOnce() throws Exception {
        Map<String, String> params = new HashMap<>();
        // The caller encodes this value itself: "a+b/c==" becomes "a%2Bb%2Fc%3D%3D". One server
        // decode restores the original only if the client did not encode it again, since a second
        // encoding would leave "a%2Bb..." after one decode.
        params.put("metaData", URLEncoder.encode("a+b/c==", "UTF-8"));
        // This value is passed unencoded and must still arrive exactly as sent.
        params.put("content", "hello there");
        Callback callback = new Callback();

        RequestUtils.getInstance(RuntimeEnvironment.getApplication())
                .requestAsyn(base + "/stm/1.1", 0, params, callback);

        // Only completion is awaited; the reply body is not checked in this case.
        callback.result.get(10, TimeUnit.SECONDS);
        Map<String, String> got = received.get(10, TimeUnit.SECONDS);
        assertEquals("GET", got.get("method"));
        assertEquals("a+b/c==", got.get("metaData"));
        assertEquals("hello there", got.get("content"));
    }

    @Test
    public void serverErrorIsReportedAsFailure() throws Exception {
        Callback callback = new Callback();
        Map<String, String> params = new HashMap<>();
        params.put("appId", "app-9");

        RequestUtils.getInstance(RuntimeEnvironment.getApplication())
                .requestAsyn(base + "/fail", 2, params, callback);

        // The failure message must name the 500 status.
        assertTrue(callback.failure.get(10, TimeUnit.SECONDS).contains("500"));
    }

    /**
     * Each outcome completes its own future, so a test waits with a timeout on the one it expects,
     * and the wrong outcome shows up as a TimeoutException.
     */
    private static class Callback implements RequestUtils.ReqCallBack<String> {
        final CompletableFuture<String> result = new CompletableFuture<>();
        final CompletableFuture<String> failure = new CompletableFuture<>();

        @Override
        public void onReqSuccess(String s) {
            result.complete(s);
        }

        @Override
        public void onReqFailed(String errorMsg) {
            failure.complete(errorMsg);
        }
    }
}
