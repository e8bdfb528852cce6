/*
 * Seeds the chat store with two chats for one visitor, opens the message box through the core's
 * openBox, waits until its list shows both rows, then clicks the first row and checks that the
 * chat screen is started for that row's company. Init, the visitor id and the inserts all come
 * before the box is built, and every later step reads state they left on the core singleton.
 */
package com.landaria.echatsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.ui.box.MessageBoxActivity;
import com.landaria.echatsdk.ui.chat.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The message box, opened through the SDK's openBox, lists the visitor's chats and a tap opens that chat. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxActivityTest {

    @Test
    public void boxListsVisitorChatsAndOpensOne() throws Exception {
        EChatSDK.init(RuntimeEnvironment.getApplication(), "test-app", "test-secret", "token", "server-app", null, 42L);
        EChatCore core = EChatCore.getInstance();
        core.setVisitorId("visitor-1");
        List<Chat> chats = new ArrayList<>();
        for (long companyId : new long[]{100L, 200L}) {
            Chat chat = new Chat();
            chat.setVisitorId("visitor-1");
            chat.setCompanyId(companyId);
            chat.setTitle("Company " + companyId);
            chat.setLastMessage("hello " + companyId);
            chat.setCreateTime(System.currentTimeMillis());
            chats.add(chat);
        }
        // The insert runs on its own thread, off the test's main thread, and join blocks until it
        // ends, so both rows are stored before the box is opened.
        Thread insert = new Thread(() -> core.getChatRepository().insertAll(chats));
        insert.start();
        insert.join();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records an activity the host starts rather than launching it, so the
        // recorded intent is read back and built into a MessageBoxActivity by hand.
        core.openBox(host, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class, started).setup().get();
        RecyclerView list = box.findViewById(R.id.list);
        // The rows appear only after background loading reaches the main looper, so await pumps it
        // until two children are laid out; after 250 rounds of 20 ms it returns without failing,
        // and the assertions below then fail instead.
        ScreenTestSupport.await(() -> list.getChildCount() == 2);

        assertEquals(2, box.boxView.adapter.getItemCount());
        View firstRow = list.getChildAt(0);
        // The company is read from the adapter's first item before the click, so the started
        // intent can be matched to the row that was tapped.
        long firstCompany = box.boxView.adapter.getItems().get(0).chat.getCompanyId();
        firstRow.performClick();

        Intent chat = shadowOf(box).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // 0 is the default when the extra is missing, and neither seeded id (100, 200) is 0.
        assertEquals(firstCompany, chat.getLongExtra("activity_extra_companyid", 0));
    }
}
