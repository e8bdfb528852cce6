package com.landaria.echatsdk.datalib;

import static com.landaria.echatsdk.TestSupport.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;

import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.sdk.pro.ChatMessageRepository;
import com.landaria.echatsdk.sdk.pro.MessageRepositoryImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The chat database, opened from an older version and through the repository the SDK wires over it. */
@RunWith(RobolectricTestRunner.class)
public class EChatDatabaseTest {

    private Application app;

    @Before
    public void freshSingletons() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field field = EChatDatabase.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        if (field.get(null) != null) {
            ((RoomDatabase) field.get(null)).close();
        }
        field.set(null, null);
        MessageRepositoryImpl.instance = null;
        ChatMessageRepository.instance = null;
    }

    @Test
    public void version16FileOpensThroughMigrationsAndValidates() throws Exception {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(EChatDatabase.DATABASE_NAME), null);
        old.execSQL("CREATE TABLE `messages` (`echatId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `visitorId` TEXT, `companyId` INTEGER, `mid` INTEGER, `et` TEXT, `mt` TEXT, `data` TEXT, `h5Extra` TEXT, `nativeExtra` TEXT, `bridgeMsgId` TEXT, `clientFileId` TEXT, `identityKey` TEXT, `isForward` INTEGER NOT NULL, `sendStatus` INTEGER NOT NULL, `show` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `createTime` INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE `configs` (`echatId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `visitorId` TEXT, `companyId` INTEGER, `data` TEXT, `mt` TEXT, `isForward` INTEGER NOT NULL, `isPublic` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `createTime` INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE `chats` (`echatId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `visitorId` TEXT, `talkId` TEXT, `companyId` INTEGER, `unreadCount` INTEGER NOT NULL, `staffId` INTEGER NOT NULL, `chatStatus` INTEGER NOT NULL, `status` INTEGER NOT NULL, `canChatNow` INTEGER NOT NULL, `talkType` INTEGER NOT NULL, `lastMessage` TEXT, `icon` TEXT, `title` TEXT, `top` INTEGER NOT NULL, `hide` INTEGER NOT NULL, `need_sync` INTEGER NOT NULL DEFAULT 0, `updateTime` INTEGER NOT NULL, `createTime` INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE `staffs` (`echatId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `staffId` TEXT, `staffNickName` TEXT, `staffInfo` TEXT, `staffPhone` TEXT, `staffHead` TEXT, `companyId` INTEGER)");
        old.execSQL("CREATE TABLE `files` (`echatId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `identityKey` TEXT, `url` TEXT, `filePath` TEXT, `type` INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE `wgets` (`echatId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `companyId` INTEGER, `visitorId` TEXT)");
        old.execSQL("CREATE TABLE `h5_data` (`echat_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `visitor_id` TEXT, `company_id` INTEGER, `key` TEXT, `value` TEXT, `cid` INTEGER NOT NULL)");
        old.execSQL("CREATE INDEX `index_h5_data_visitor_id_company_id` ON `h5_data` (`visitor_id`, `company_id`)");
        old.execSQL("INSERT INTO messages (visitorId, companyId, mid, data, isForward, sendStatus, show, updateTime, createTime) VALUES ('v1', 7, 3, '{\"text\":\"hi\"}', 0, 0, 1, 1, 1)");
        old.execSQL("INSERT INTO chats (visitorId, companyId, unreadCount, staffId, chatStatus, status, canChatNow, talkType, top, hide, updateTime, createTime) VALUES ('v1', 7, 2, 0, 1, 0, 0, 0, 0, 0, 1, 1)");
        old.setVersion(16);
        old.close();

        final EChatDatabase database = EChatDatabase.getInstance(app);
        ChatMessage message = onWorker(() -> database.getChatMessageDao().getMessageByMid("v1", 7L, 3));
        Chat chat = onWorker(() -> database.getChatDao().findByVisitorAndCompany("v1", 7L));

        assertEquals("hi", message.getData().get("text"));
        assertEquals("", message.getTalkGroupId());
        assertEquals(2, chat.getUnreadCount());
        assertEquals(0L, chat.getMinMid());
        assertEquals(20, onWorker(() -> database.getOpenHelper().getReadableDatabase().getVersion()).intValue());
    }

    @Test
    public void messageSavedAndReadBackThroughItsRepository() throws Exception {
        final ChatMessageRepository repository = ChatMessageRepository.getInstance(
                MessageRepositoryImpl.getInstance(EChatDatabase.getInstance(app).getChatMessageDao()));
        final ChatMessage message = new ChatMessage();
        message.setVisitorId("v2");
        message.setCompanyId(9);
        message.setMid(41);
        message.setBridgeMsgId("b-1");
        message.setData(new HashMap<String, Object>());
        message.getData().put("text", "hello");
        message.setShow(1);
        message.createTm();

        ChatMessage read = onWorker(() -> {
            repository.saveMessage(message);
            return repository.getMessageByBridgeId("v2", 9L, "b-1");
        });

        Map<String, Object> data = read.getData();
        assertEquals("hello", data.get("text"));
        assertEquals(Integer.valueOf(41), read.getMid());
        assertEquals(41L, (long) onWorker(() -> repository.getLatestMid("v2", 9L)));
        // A newer message saved in bulk is the latest from then on.
        final ChatMessage newer = new ChatMessage();
        newer.setVisitorId("v2");
        newer.setCompanyId(9);
        newer.setMid(42);
        newer.setBridgeMsgId("b-2");
        newer.createTm();
        assertEquals(42L, (long) onWorker(() -> {
            repository.saveMessages(Collections.singletonList(newer));
            return repository.getLatestMid("v2", 9L);
        }));
        assertNull(onWorker(() -> repository.getMessageByBridgeId("v2", 10L, "b-1")));
    }
}
