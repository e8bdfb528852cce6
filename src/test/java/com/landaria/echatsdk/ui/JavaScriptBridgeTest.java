/*
 * Opens either a BrowserActivity or the ChatActivity for company 42 and visitor-1, takes the
 * EchatJsBridge object its web view registered, and calls it on a worker as the page would.
 * Synchronous answers come back as return values. Asynchronous ones are read from the last script
 * the shadow web view evaluated. awaitAnswer polls for a script that starts with the expected
 * entry and names the expected function, then unwraps its JSON string argument. Because only the
 * last script is kept, each test waits for one answer at a time.
 */
package com.landaria.echatsdk.ui;

import static com.landaria.echatsdk.ui.ScreenTestSupport.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.ui.browser.normal.BrowserActivity;
import com.landaria.echatsdk.ui.chat.ChatActivity;
import com.landaria.echatsdk.ui.common.AbstractJavaScriptBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The page calls EchatJsBridge.callEchatNative / callEchatNativeConnect with {functionName, value,
 * callback} and gets its answers through callEchatJs / callEchatJsConnect.
 */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptBridgeTest {

    /**
     * Set by openBrowser or openChat; each test opens exactly one screen.
     */
    WebView webView;
    AbstractJavaScriptBridge bridge;

    @Before
    public void setUp() {
        EChatSDK.init(RuntimeEnvironment.getApplication(), "test-app", "test-secret", "token", "server-app", null, 42L);
        // visitor-1 is the visitor whose data the bridge answers with and stores under, and whose
        // messages it accepts.
        EChatCore.getInstance().setVisitorId2("visitor-1");
    }

    /**
     * registerBridge is passed through to BrowserActivity.start. With 0 the page gets no visitor
     * id, and with 1 it does, as the first two tests show.
     */
    void openBrowser(int registerBridge) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserActivity.start(host, "https://example.org/page", registerBridge, 42L);
        Intent started = shadowOf(host).getNextStartedActivity();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
        webView = browser.view.getAgentWeb().webView;
        // The bridge is looked up only after the page has loaded.
        ScreenTestSupport.awaitLoadedUrl(webView);
        bridge = (AbstractJavaScriptBridge) shadowOf(webView).getJavascriptInterface("EchatJsBridge");
    }

    void openChat() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EChatCore.getInstance().openChat(host, 42L, null, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        webView = chat.chatView.getAgentWeb().webView;
        ScreenTestSupport.awaitLoadedUrl(webView);
        bridge = (AbstractJavaScriptBridge) shadowOf(webView).getJavascriptInterface("EchatJsBridge");
    }

    /** The page's answer: the payload that reached its window.entry(jsonString), once it came. */
    JSONObject awaitAnswer(String entry, String functionName) throws Exception {
        ScreenTestSupport.await(() -> {
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            return js != null && js.startsWith(entry + "(") && js.contains(functionName);
        });
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js != null && js.startsWith(entry + "("));
        // The text between "entry(" and the closing parenthesis is a quoted string literal.
        // Wrapping it in [ ] lets JSONArray parse and unescape it, and getString(0) returns the
        // JSON text inside, which is then parsed again.
        JSONObject answer = new JSONObject(new JSONArray("[" + js.substring(entry.length() + 1, js.length() - 1) + "]").getString(0));
        assertEquals(functionName, answer.getString("functionName"));
        return answer;
    }

    @Test
    public void browserPageReachesOpenHandlersButNotTheVisitorIdUnlessOpenedWithIt() throws Exception {
        openBrowser(0);

        // isSDKWebview answers at once through the return value.
        assertEquals("{\"isSDKWebview\":1}", onWorker(() -> bridge.callEchatNative("{\"functionName\":\"isSDKWebview\"}")));
        // getVisitorId returns null here even when its answer would go to the callback.
        assertNull(onWorker(() -> bridge.callEchatNative("{\"functionName\":\"getVisitorId\",\"callback\":\"onVisitor\"}")));
        // No await can wait for an answer that must never come, so the main looper is idled 25
        // times over about half a second before checking that no script named onVisitor.
        for (int i = 0; i < 25; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertFalse(String.valueOf(js), js != null && js.contains("onVisitor"));
    }

    @Test
    public void visitorIdGoesToThePagesCallback() throws Exception {
        openBrowser(1);

        // The value is ignored; the answer goes to the page function named in callback.
        onWorker(() -> bridge.callEchatNative("{\"functionName\":\"getVisitorId\",\"value\":\"ignored\",\"callback\":\"onVisitor\"}"));

        // The answer's value is itself a JSON string, so it is parsed a second time.
        JSONObject visitor = new JSONObject(awaitAnswer("callEchatJs", "onVisitor").getString("value"));
        assertEquals("visitor-1", visitor.getString("visitorId"));
        assertEquals(42L, visitor.getLong("companyId"));
    }

    @Test
    public void chatPageStoresItsH5DataAndGetsItBack() throws Exception {
        openChat();

        onWorker(() -> bridge.callEchatNativeConnect("{\"functionName\":\"setH5Data\",\"value\":\"draft text\"}"));
        // setH5Data stores into the message box row for visitor-1 and company 42. Waiting for that
        // row keeps getH5Data from running ahead of the write.
        ScreenTestSupport.await(() -> onWorker(() -> EChatCore.getInstance().getMessageBoxRepository().query("visitor-1", 42L)) != null);
        onWorker(() -> bridge.callEchatNativeConnect("{\"functionName\":\"getH5Data\"}"));

        JSONObject answer = awaitAnswer("callEchatJsConnect", "h5DataCallback");
        assertEquals("draft text", answer.getJSONObject("value").getString("data"));
    }

    @Test
    public void chatPageHearsOfAFaultyCallThroughErrorCallback() throws Exception {
        openChat();

        onWorker(() -> bridge.callEchatNativeConnect("{\"functionName\":\"downloadFile\",\"value\":{\"identityKey\":\"k-1\","
                + "\"url\":\"https://example.org/a.pdf\"}}"));

        JSONObject error = awaitAnswer("callEchatJs", "errorCallback").getJSONObject("value");
        assertEquals("downloadFile", error.getString("errorFunctionName"));
        // The errorCallback value names the failing function and a type, here 0.
        assertEquals(0, error.getInt("type"));
    }

    @Test
    public void chatPageValueThatIsNotJsonIsReadAsEmpty() throws Exception {
        openChat();
        // With no active network, the answer must report isConnected 0.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        // The value is not JSON; the call must still be answered, with that value read as empty.
        onWorker(() -> bridge.callEchatNativeConnect("{\"functionName\":\"checkNetworkStatus\",\"value\":\"offline?\"}"));

        assertEquals(0, awaitAnswer("callEchatJs", "networkStatus").getJSONObject("value").getInt("isConnected"));
    }

    @Test
    public void chatMessageOfAnotherVisitorIsRefusedToThePage() throws Exception {
        EChatCore.getInstance().setEncryptVid("encrypted-1");
        openChat();

        // visitor-2 is not visitor-1, the visitor set in setUp, so the bridge must refuse the
        // message.
        onWorker(() -> bridge.callEchatNativeConnect("{\"functionName\":\"sendMessage\",\"value\":{\"et\":\"105\","
                + "\"visitorId\":\"visitor-2\",\"companyId\":42,\"bridgeMsgId\":\"b-1\"}}"));

        JSONObject refusal = awaitAnswer("callEchatJsConnect", "forwardMessageCallback").getJSONObject("value");
        // The refusal echoes the page's bridgeMsgId, so the page can match it to the message it
        // sent.
        assertEquals("b-1", refusal.getString("bridgeMsgId"));
        assertFalse(refusal.getBoolean("successful"));
    }

    @Test
    public void uploadMediaOpensThePickerAfterRefusedRequests() throws Exception {
        openChat();
        // Grants the media read permissions before the calls, so the final call can open the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_EXTERNAL_STORAGE");

        // Refused: a value that isn't JSON, and an unknown type.
        for (String refused : new String[]{"not json", "{\\\"type\\\":\\\"album\\\"}"}) {
            onWorker(() -> bridge.callEchatNative("{\"functionName\":\"uploadMedia\",\"value\":\"" + refused + "\"}"));
        }
        // Only the last evaluated script is kept, so this checks the errorCallback left by the
        // later of the two refused calls.
        assertEquals(0, awaitAnswer("callEchatJs", "errorCallback").getJSONObject("value").getInt("type"));
        onWorker(() -> bridge.callEchatNative("{\"functionName\":\"uploadMedia\",\"value\":\"{\\\"type\\\":\\\"gallery\\\"}\"}"));

        // The picker is started through the application context, so the test looks for it there
        // rather than on the chat activity.
        ScreenTestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
