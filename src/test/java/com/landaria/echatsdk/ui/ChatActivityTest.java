package com.landaria.echatsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.ui.chat.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat screen, opened through the SDK's openChat, loads the local H5 chat page for that company. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void chatScreenOpensWithTheH5Page() {
        EChatSDK.init(RuntimeEnvironment.getApplication(), "test-app", "test-secret", "token", "server-app", null, 42L);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EChatCore.getInstance().openChat(host, 42L, null, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();

        String url = ScreenTestSupport.awaitLoadedUrl(chat.chatView.getAgentWeb().webView);

        // The url is the assertion message, so a failure shows which page was loaded instead.
        assertTrue(url, url.startsWith("file://") && url.contains("sdk-static/visitor/sdk/chat.html"));
        Uri page = Uri.parse(url);
        // The query parameter comes back as the text "42", the company given to both init and
        // openChat.
        assertEquals("42", page.getQueryParameter("companyId"));
        assertEquals("android", page.getQueryParameter("osName"));
    }
}
