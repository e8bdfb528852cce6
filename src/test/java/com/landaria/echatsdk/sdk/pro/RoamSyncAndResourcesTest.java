/*
 * Exercises the SDK jobs that fetch from ChatServer, which is started once on port 80 for the
 * whole class: roaming earlier talks into the local talk list and messages, syncing missed
 * messages of an open chat, updating the H5 bundle, and applying remote push rules. Before each
 * test, newProcess resets the listed singletons and EChatSDK.init runs again, so each test gets a
 * fresh core and database but shares the one server. Core API calls go through call, which blocks
 * until the status callback reports success. Repository, database and network work runs through
 * onWorker. Each test logs in under its own member name.
 */
package com.landaria.echatsdk.sdk.pro;

import static com.landaria.echatsdk.TestSupport.await;
import static com.landaria.echatsdk.TestSupport.newProcess;
import static com.landaria.echatsdk.TestSupport.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.core.ICore;
import com.landaria.echatsdk.datalib.EChatDatabase;
import com.landaria.echatsdk.datalib.data.StaffsRepository;
import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.datalib.entity.Talk;
import com.landaria.echatsdk.stubs.server.ChatServer;
import com.landaria.echatsdk.utils.privacy.H5ResAutoUpdateUtils;
import com.landaria.echatsdk.utils.privacy.I18nRulesUtils;
import com.landaria.echatsdk.utils.pub.EChatCustoms;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The jobs that fetch from the server stand-in (reached through e.echat.local): the history of
 * earlier talks, the sync of missed messages, the H5 bundle update and the push rules.
 */
@RunWith(RobolectricTestRunner.class)
public class RoamSyncAndResourcesTest {
    /**
     * Company id given to EChatSDK.init and used for every chat row, talk lookup and history
     * request below.
     */
    static final long COMPANY = 1001L;

    Application app;
    /**
     * Reassigned in setUp after init, so each test uses the core built for it rather than one left
     * over from an earlier test.
     */
    EChatCore core;

    /**
     * Port 80 is the default port of the plain http host url set in setUp, which names no port.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ChatServer.start(80);
    }

    /**
     * Runs once after all tests, matching the single start in startServer.
     */
    @AfterClass
    public static void stopServer() throws Exception {
        ChatServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // The SDK's singletons outlive a test; each test starts as a new process does.
        newProcess(EChatCore.class, EChatDatabase.class, VipMetaDataManager.class,
                ChatRoamManager.class, H5ResAutoUpdateUtils.class, I18nRulesUtils.class, TalkRepository.class,
                TalkDataSourceImpl.class, ChatMessageRepository.class, MessageRepositoryImpl.class, ChatRepository.class,
                ValidatingChatDataSource.class, ConfigMessageRepository.class, MessageRepositoryImpl2.class,
                StaffsRepository.class, StaffRepository2.class);
        app = RuntimeEnvironment.getApplication();
        // Set before init, so anything init does with the host already uses this url.
        EChatCustoms.setHostUrl("http://e.echat.local");
        EChatSDK.init(app, "echat-stand-in-app", "echat-stand-in-secret", "token", "server-app",
                "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFG", COMPANY);
        core = EChatCore.getInstance();
    }

    @Test
    public void earlierTalksAreFetchedIntoTheTalkListAndMessages() throws Exception {
        call(cb -> core.userLogin("roam-member", "meta-roam-member", cb));
        call(cb -> core.sendTextMessage(null, "first", cb));
        // Closing between the two sends splits them into two talks: an earlier one holding "first"
        // and the current one holding "second".
        call(cb -> core.closeAllChats(null, cb));
        call(cb -> core.sendTextMessage(null, "second", cb));
        // Entry 0 of the server's history list is taken as the current talk; its min mid is the
        // bound the page request below scrolls back from.
        Talk current = ChatRoamManager.parseTalk(newestHistory());
        core.setVisitorId("v-roam");
        Chat chat = new Chat();
        chat.setVisitorId("v-roam");
        chat.setCompanyId(COMPANY);
        // The chat row is written on a worker with the same visitor id and company that the roam
        // request names.
        onWorker(() -> core.getChatRepository().insert(chat));

        // The page asks for what came before the current talk's first message.
        String page = onWorker(() -> ChatRoamManager.getInstance()
                .getHistoryMessageWithRoam("v-roam", COMPANY, current.getMinMid(), 20));

        // The page answer wraps its payload in "value", whose action must be "result".
        JSONObject value = new JSONObject(page).getJSONObject("value");
        assertEquals("result", value.getString("action"));
        // The earlier talk's message lies before the current talk's min mid, so it is in the page;
        // "second" belongs to the current talk, so it must be absent.
        assertTrue(page, page.contains("first"));
        assertFalse(page, page.contains("second"));
        List<Talk> talks = onWorker(() -> core.getChatInfoRepository().getTalksByVisitorCompany("v-roam", COMPANY));
        assertEquals(2, talks.size());
        assertTrue(talks.get(0).isRoam() && talks.get(1).isRoam());
        // The talk at index 0 names the talk group of index 1 as its previous group, so the two
        // roamed talks are chained in that order.
        assertEquals(talks.get(1).getTalkGroupId(), talks.get(0).getPreTalkGroupId());
    }

    @Test
    public void missedMessagesOfAnOpenChatAreSynced() throws Exception {
        call(cb -> core.userLogin("sync-member", "meta-sync-member", cb));
        call(cb -> core.sendTextMessage(null, "missed", cb));
        // The talk that holds "missed" is still open, because no close follows the send.
        Talk open = ChatRoamManager.parseTalk(newestHistory());
        // This device connects after the talk's messages were pushed: the server's 690 asks it to sync.
        ChatConnector connector = ChatConnector.InstanceHolder.getInstance();
        onWorker(() -> connector.initConnection().connect());
        // The connection is opened on a worker; the test then waits until the back end reports
        // ready before asking for a sync.
        await(connector::isBackEndReady);
        String visitorId = core.getVisitorId();

        // What the page's syncMessage {action:"retrySync"} asks for.
        ChatRoamManager.getInstance().requestTouchSync();

        await(() -> {
            Chat chat = query(() -> core.getChatRepository().findByVisitorAndCompany(visitorId, COMPANY));
            // The sync has finished when the local chat's needSync is back to 0 and its min mid
            // equals the open talk's min mid, meaning the stored chat now reaches back to that
            // talk's first message.
            return chat != null && chat.getNeedSync() == 0 && chat.getMinMid() == open.getMinMid();
        });
        // What the page then gets for getSyncMessage.
        String forwarded = onWorker(() -> core.getDatabase()
                .runInTransaction(new ChatSyncCallable(new SyncMessageTask(null, visitorId, COMPANY))));
        // The connection is torn down before the assertion, so a failing assertion cannot leave it
        // open for the next test.
        onWorker(() -> connector.abortConnect().destroyConnection());
        assertTrue(forwarded, forwarded.contains("forwardSyncChatMessage") && forwarded.contains("missed"));
    }

    @Test
    public void newerH5BundleIsUsedAndAnEqualOneLeftAlone() throws Exception {
        // The core checks the bundle when it starts: release.json offers 1.0.0.1, newer than assets.
        H5ResAutoUpdateUtils h5 = H5ResAutoUpdateUtils.getInstance(app);
        // The start-up check runs without any call from the test, so the test only polls for its
        // result.
        await(() -> "1.0.0.1".equals(h5.getCurrentVersion()) && h5.status == 0);
        String page = h5.getLocalIndexUrl();
        assertTrue(page, new File(page.substring("file://".length())).isFile());
        // Once the check has answered, no check timeout is left to cancel the download after it.
        assertFalse(h5.handler.hasMessages(H5ResAutoUpdateUtils.getCheckTimeoutMessageId()));

        // The callback may fire on another thread, so the answer is kept in an AtomicReference;
        // null means no answer has arrived yet.
        AtomicReference<String> outcome = new AtomicReference<>();
        H5ResAutoUpdateUtils.AutoUpdateCallBack callBack = new H5ResAutoUpdateUtils.AutoUpdateCallBack() {
            @Override
            public void ok() {
                outcome.set("ok");
            }

            @Override
            public void noUpdate() {
                outcome.set("noUpdate");
            }

            @Override
            public void failed() {
                outcome.set("failed");
            }
        };
        // The version offered is the one now installed, so this check must answer noUpdate and
        // leave the page url unchanged.
        h5.checkUpdate(callBack);

        await(() -> outcome.get() != null);
        assertEquals("noUpdate", outcome.get());
        assertEquals(page, h5.getLocalIndexUrl());

        // A check asked for while the bundle is being set up runs once the setup is done.
        outcome.set(null);
        h5.initBackground().checkUpdate(callBack);
        // The main looper is idled in 200 ms steps, for at most 15 seconds, until the check
        // answers or status reaches STATUS_RUNNING. Under Robolectric's paused looper, work posted
        // to the main looper runs only when the test idles it.
        for (long end = System.currentTimeMillis() + 15000; outcome.get() == null
                && h5.status != H5ResAutoUpdateUtils.STATUS_RUNNING && System.currentTimeMillis() < end; Thread.sleep(30)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // Leaving the loop on STATUS_RUNNING or on the deadline does not mean an answer arrived,
        // so the test still waits for one.
        await(() -> outcome.get() != null);
        assertEquals("noUpdate", outcome.get());

        // A release file that cannot be read is answered as a failure.
        outcome.set(null);
        // The server does not serve this release path, and the check must answer failed rather
        // than noUpdate.
        h5.checkForUpdate("http://esdkh5.echat.local/sdk/dsh/missing.json", callBack);
        await(() -> outcome.get() != null);
        assertEquals("failed", outcome.get());
    }

    @Test
    public void pushRulesAreFetchedAndAppliedToTheNotificationText() throws Exception {
        System.setProperty("echat.server.pushRule.version", "2");
        // These properties set the version and template of the rule the server hands out. They are
        // cleared in finally so later tests do not see them.
        System.setProperty("echat.server.pushRule.content", "${staffNickName}: ${msg}");
        try {
            I18nRulesUtils rules = I18nRulesUtils.getInstance(app);
            Map<String, Object> message = new HashMap<>();
            message.put("mt", "1");
            message.put("msg", "hi");
            message.put("staffNickName", "Anna");
            // With no remote rule loaded yet, the text is the raw msg, "hi".
            assertEquals("hi", rules.buildNotificationText(message).second);

            rules.updateRemoteRules();

            // updateRemoteRules returns before the fetch completes, so the test polls for the new
            // local version "2".
            await(() -> "2".equals(rules.getLocalRuleVersion()));
            I18nRulesUtils.Result<String, String, Integer, Integer> text = rules.buildNotificationText(message);
            assertEquals("Anna", text.first);
            // The template ${staffNickName}: ${msg}, filled from the message map, gives "Anna:
            // hi"; first becomes "Anna".
            assertEquals("Anna: hi", text.second);

            // A rule whose type list names the message's type wins over a later rule for any type.
            rules.updateLocalRule("{\"version\":\"3\",\"rules\":["
                    + "{\"mt\":\"1\",\"type\":\"2,3\",\"title\":{\"value\":\"\"},\"content\":{\"value\":\"listed\"}},"
                    + "{\"mt\":\"1\",\"type\":\"\",\"title\":{\"value\":\"\"},\"content\":{\"value\":\"any\"}}]}");
            // type is put as the number 3 while the rule lists the text "2,3", so the match has to
            // work across these two forms.
            message.put("type", 3);
            assertEquals("listed", rules.buildNotificationText(message).second);
        } finally {
            System.clearProperty("echat.server.pushRule.version");
            System.clearProperty("echat.server.pushRule.content");
        }
    }

    /** The newest entry of the server's talk list for this member, "talkType_talkId_min_max_time". */
    String newestHistory() throws Exception {
        String body = onWorker(() -> ChatRoamManager.getInstance().requestHistoryListApi(core.getCompanyKey(),
                core.getAppKey(), String.valueOf(COMPANY), core.getEncryptVid(), null, core.getMetaData(), "1",
                "[test]").body().string());
        // Takes history entry 0 from the first result object; earlierTalks and missedMessages both
        // treat it as the current talk.
        return new JSONObject(body).getJSONArray("result").getJSONObject(0).getJSONArray("history").getString(0);
    }

    /**
     * Lets a lambda start any core call that reports through an ICore.StatusCallback.
     */
    interface Call {
        void run(ICore.StatusCallback callback);
    }

    /** Makes an API call of the core and waits until it reports success. */
    static void call(Call call) throws InterruptedException {
        AtomicReference<Boolean> status = new AtomicReference<>();
        AtomicReference<String> message = new AtomicReference<>();
        // msg is set before ok, so once the waiting side sees status, the message for a failing
        // assertion is already in place.
        call.run((ok, msg) -> {
            message.set(msg);
            status.set(ok);
        });
        await(() -> status.get() != null);
        // A false status fails the test with the callback's own message as the reason.
        assertTrue(message.get(), status.get());
    }

    /**
     * Turns onWorker's checked exception into an unchecked IllegalStateException, so it fits
     * inside lambdas such as the await condition in the sync test.
     */
    static <T> T query(Callable<T> work) {
        try {
            return onWorker(work);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
