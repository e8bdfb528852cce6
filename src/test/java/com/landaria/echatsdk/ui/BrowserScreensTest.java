/*
 * Each test starts a browser activity from a plain host activity through the browser's static
 * start method. It then builds that activity from the intent the host recorded, because
 * Robolectric records started activities instead of launching them. The full-screen test closes
 * through the action_close menu item and the half-screen test through the sheet's toolbar close
 * button. Both must leave the activity finishing.
 */
package com.landaria.echatsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.ui.browser.half.WebViewBottomDialogActivity;
import com.landaria.echatsdk.ui.browser.normal.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The full-screen and half-screen browsers, started as the JS openUrl starts them, open the URL and close. */
@RunWith(RobolectricTestRunner.class)
public class BrowserScreensTest {

    static final String URL = "https://example.org/page?x=1";

    @Test
    public void fullScreenBrowserOpensUrlAndCloseFinishesIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // 0 is the same argument that JavaScriptBridgeTest passes as registerBridge; 7L is the
        // company id, which getCompanyId reads back.
        BrowserActivity.start(host, URL, 0, 7L);
        Intent started = shadowOf(host).getNextStartedActivity();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, started).setup().get();

        assertEquals(URL, ScreenTestSupport.awaitLoadedUrl(activity.view.getAgentWeb().webView));
        assertEquals(7L, activity.getCompanyId());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_close));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void halfScreenBrowserOpensUrlInSheetAndCloseFinishesIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewBottomDialogActivity.start(host, URL, 0, 7L);
        Intent started = shadowOf(host).getNextStartedActivity();
        WebViewBottomDialogActivity activity = Robolectric.buildActivity(WebViewBottomDialogActivity.class, started).setup().get();

        // The half-screen browser shows its page inside a dialog, which must be showing once setup
        // is done.
        assertTrue(activity.dialog.isShowing());
        assertEquals(URL, ScreenTestSupport.awaitLoadedUrl(activity.dialog.webview));

        activity.dialog.toolbarClose.performClick();
        // The finish after the close click is not in place at once, so the test waits for it
        // before asserting.
        ScreenTestSupport.await(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }
}
