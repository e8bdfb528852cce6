package com.landaria.echatsdk.media;

import static com.landaria.echatsdk.TestSupport.newProcess;
import static com.landaria.echatsdk.TestSupport.onWorker;
import static com.landaria.echatsdk.TestSupport.startServer;
import static com.landaria.echatsdk.TestSupport.stopServer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.GsonUtils;
import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.core.utils.audio.AudioRecordManager;
import com.landaria.echatsdk.datalib.EChatDatabase;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.datalib.entity.FileData;
import com.landaria.echatsdk.model.local.ImageLocalMsg;
import com.landaria.echatsdk.sdk.pro.ChatConnector;
import com.landaria.echatsdk.sdk.pro.ChatMessageRepository;
import com.landaria.echatsdk.sdk.pro.ChatRepository;
import com.landaria.echatsdk.sdk.pro.ConfigMessageRepository;
import com.landaria.echatsdk.sdk.pro.MessageRepositoryImpl;
import com.landaria.echatsdk.sdk.pro.MessageRepositoryImpl2;
import com.landaria.echatsdk.sdk.pro.ValidatingChatDataSource;
import com.landaria.echatsdk.sdk.pro.VipMetaDataManager;
import com.landaria.echatsdk.sdk.pro.VoiceBridge;
import com.landaria.echatsdk.service.EChatDownloadService;
import com.landaria.echatsdk.service.EChatUploadService;
import com.landaria.echatsdk.stubs.server.ChatServer;
import com.landaria.echatsdk.ui.chat.ChatActivity;
import com.landaria.echatsdk.ui.chat.ChatPresenter;
import com.landaria.echatsdk.ui.common.ChatJavaScriptBridge;
import com.landaria.echatsdk.ui.map.MapActivity;
import com.landaria.echatsdk.ui.map.MapUIView;
import com.landaria.echatsdk.utils.pub.media.CustomVideoPlayerStandard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/**
 * The media jobs as the chat page starts them: a JS call on the chat screen's bridge, through the
 * SDK's handlers and services, against the server stand-in where the job reaches a server; and
 * the talk that the page's first message starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    /**
     * Company id shared by the server, the SDK init, the opened chat and the stored entities,
     * which take it as an int.
     */
    static final long COMPANY = 42L;

    Application app;
    /**
     * Kept so tearDown can take the screen through pause, stop and destroy.
     */
    ActivityController<ChatActivity> screen;
    ChatActivity chat;
    ChatJavaScriptBridge bridge;
    /**
     * Port returned by startServer, used to build the file URLs the page hands over.
     */
    int port;
    /**
     * One connector for the whole process, so tearDown has to drop its connection before the next
     * test connects again.
     */
    ChatConnector connector = ChatConnector.InstanceHolder.getInstance();

    @Before
    public void setUp() throws Exception {
        // The server accepts this app key and secret for the company that the SDK is initialised
        // with below.
        port = startServer("media-app", "media-secret", COMPANY);
        // Process-wide singletons; each test starts as a new process does.
        newProcess(EChatDatabase.class, MessageRepositoryImpl.class, ChatMessageRepository.class, ChatRepository.class,
                MessageRepositoryImpl2.class, ConfigMessageRepository.class, ValidatingChatDataSource.class,
                VipMetaDataManager.class, EChatCore.class);
        // FileProvider keeps a static cache of path settings keyed by authority; emptying it makes
        // getUriForFile read them again for this test's application.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        EChatSDK.init(app, "media-app", "media-secret", "token", "server-app", null, COMPANY);
        // openChat needs an activity to start from; a plain one set up by Robolectric is enough.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EChatCore.getInstance().openChat(host, COMPANY, null, null);
        // Robolectric only records the intent openChat started, so the chat screen is built from
        // it and taken through create, start and resume.
        screen = Robolectric.buildActivity(ChatActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        chat = screen.get();
        // The presenter and its bridge are attached after setup, so the main looper is stepped
        // until both exist.
        await(() -> presenter() != null && presenter().jsBridge != null);
        bridge = presenter().jsBridge;
        // The chat screen connects as it opens; its handshake gives the visitor its id. A second
        // connect from here would race it, which the app never does.
        await(() -> connector.isBackEndReady() && !TextUtils.isEmpty(EChatCore.getInstance().getVisitorId()));
    }

    @After
    public void tearDown() throws Exception {
        // A chat screen left open would go on taking the next test's pushes.
        screen.pause().stop().destroy();
        // Runs on a worker; abortConnect returns the connector, so destroyConnection follows on
        // the same instance.
        onWorker(() -> connector.abortConnect().destroyConnection());
        stopServer();
    }

    ChatPresenter presenter() {
        try {
            // getPresenter throws IllegalArgumentException while no ChatPresenter is attached;
            // null lets await poll until one is.
            return chat.chatView.getPresenter(ChatPresenter.class);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The page's call, on the WebView's bridge thread. */
    void callNative(String function, Object value) throws Exception {
        // The bridge's envelope is built by hand; JSONObject.quote turns the value's text into a
        // JSON string, so a JSONObject value such as {"type":2} arrives as "value":"{\"type\":2}".
        onWorker(() -> bridge.callEchatNative("{\"functionName\":\"" + function + "\",\"value\":"
                + JSONObject.quote(value.toString()) + "}"));
    }

    String lastJs() {
        // Null until the WebView has evaluated any script, which is why callers check for null
        // first.
        return shadowOf(chat.chatView.getAgentWeb().webView).getLastEvaluatedJavascript();
    }

    /** The visitor's message of that type once its upload is marked sent. */
    ChatMessage awaitSent(String et) throws InterruptedException {
        // Read once, since every message of this test belongs to the visitor that the setUp
        // handshake named.
        String visitorId = EChatCore.getInstance().getVisitorId();
        // A one-element array lets the lambda hand its match back out.
        ChatMessage[] sent = new ChatMessage[1];
        await(() -> {
            try {
                // Reads every message of the visitor on a worker each round; the last matching
                // message with send status 1 wins.
                for (ChatMessage m : onWorker(() -> EChatCore.getInstance().getMessageRepository().getMessagesByVisitor(visitorId))) {
                    if (et.equals(m.getEt()) && m.getSendStatus() == 1) {
                        sent[0] = m;
                    }
                }
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so a failed read ends the test
                // as an assertion error.
                throw new AssertionError(e);
            }
            return sent[0] != null;
        });
        return sent[0];
    }

    /** The server pushed mt (865 image, 866 other files) for that upload. */
    void assertPushed(String mt, ChatMessage sent) {
        boolean pushed = false;
        for (Map<String, Object> m : ChatServer.store().messages(sent.getVisitorId())) {
            // Both the message type and the upload's clientFileId must match; String.valueOf
            // accepts mt stored as either a number or a string.
            pushed |= mt.equals(String.valueOf(m.get("mt"))) && sent.getClientFileId().equals(m.get("clientFileId"));
        }
        assertTrue(pushed);
    }

    /** Waits while time goes on (the main looper's clock moves with the wall clock). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Fails after 20 s of wall time; each round idles the main looper for 30 ms of its clock
        // and sleeps 30 ms so worker threads can progress.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(30)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idleFor runs every main-thread task due within the next 30 ms, delayed ones
            // included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
    }

    /** Runs the main thread's tasks one at a time as they fall due, till one calls the page with that text. */
    void awaitPageCall(String text) throws InterruptedException {
        // Unlike await, only one task runs between checks, so a later page call cannot replace the
        // sought one in lastJs before it is seen.
        for (long end = System.currentTimeMillis() + 20000; lastJs() == null || !lastJs().contains(text); ) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(5);
                ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            }
        }
    }

    /** The next start of that service (other services start beside it). */
    Intent startedService(Class<?> service) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            // Every recorded start taken from the queue is used up: other services' intents, and
            // implicit ones with no component, are read past and dropped.
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (next.getComponent() != null && service.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, the view itself included; null when nothing in the tree is of that type.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static MediaPlayer mediaPlayer() {
        // The cast holds only while the player runs on JZMediaSystem; the field is null until the
        // player has prepared a MediaPlayer.
        return ((JZMediaSystem) JZMediaManager.instance().jzMediaInterface).mediaPlayer;
    }

    FileData record(String identityKey) throws Exception {
        // The media repository's record for that key, read on a worker.
        return onWorker(() -> EChatCore.getInstance().getMediaRepository().load(identityKey));
    }

    /** A file message of this visitor, as the page shows it before the download. */
    void saveFileMessage(String identityKey) throws Exception {
        ChatMessage message = new ChatMessage();
        message.setVisitorId(EChatCore.getInstance().getVisitorId());
        message.setCompanyId((int) COMPANY);
        // Message type 164, as the page shows a file before it is downloaded.
        message.setEt("164");
        message.setIdentityKey(identityKey);
        // The client file id is derived from the key, e.g. key-1 gives client-key-1.
        message.setClientFileId("client-" + identityKey);
        message.setCreateTime(System.currentTimeMillis());
        message.setMid(1);
        onWorker(() -> {
            EChatCore.getInstance().getMessageRepository().saveMessage(message);
            return null;
        });
    }

    @Test
    public void downloadFileSavesTheServedFileAndMarksTheMessageLoaded() throws Exception {
        saveFileMessage("key-1");

        callNative("downloadFile", new JSONObject().put("identityKey", "key-1")
                .put("url", "http://e.echat.local:" + port + "/sdk/dsh/1.0.0.1/sdk-static.zip").put("fileName", "bundle.zip"));
        // The bridge call only starts the download service; the test creates it from the recorded
        // intent and delivers one start command.
        Robolectric.buildService(EChatDownloadService.class, startedService(EChatDownloadService.class)).create().startCommand(0, 1);

        String visitorId = EChatCore.getInstance().getVisitorId();
        Callable<ChatMessage> stored = () -> EChatCore.getInstance().getMessageRepository().getMessageByIdentityKey(visitorId, COMPANY, "key-1");
        await(() -> {
            try {
                Map<String, Object> extra = onWorker(stored).getNativeExtra();
                // loadStatus 1 in the message's native extra is the loaded mark; it may be missing
                // or null until the download ends.
                return extra != null && extra.get("loadStatus") != null && ((Number) extra.get("loadStatus")).intValue() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        File file = new File(String.valueOf(onWorker(stored).getNativeExtra().get("localFile")));
        // The saved file takes the fileName the page passed, not the last part of the URL.
        assertEquals("bundle.zip", file.getName());
        try (ZipFile zip = new ZipFile(file)) {
            // Opening it as a zip and finding a known entry shows the bytes were saved whole.
            assertNotNull(zip.getEntry("sdk-static/visitor/sdk/chat.html"));
        }
        FileData record = record("key-1");
        // Type 4 is the kind the download service records for a fetched file.
        assertEquals(4, (int) record.getType());
        assertEquals(file.getAbsolutePath(), record.getFilePath());
    }

    @Test
    public void uploadMediaSendsThePickedImageAndThePushMarksItSent() throws Exception {
        // Both the newer media-read permissions and the older storage ones are granted, so the
        // picker opens at whatever API level the test runs on.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        callNative("uploadMedia", new JSONObject().put("type", "gallery").put("maxNum", 9));
        // The picker is started for a result from the chat screen, which is polled until the start
        // is recorded.
        await(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 64 x 48 PNG, so the upload has a decodable image to send.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The system picker answers with a content Uri.
        Uri picked = FileProvider.getUriForFile(app, app.getPackageName() + ".EChatProvider", photo);
        // The picked content Uri goes back to the chat screen as the picker's answer, which is
        // what leads to the upload service being started.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Robolectric.buildService(EChatUploadService.class, startedService(EChatUploadService.class)).create().startCommand(0, 1);

        // Message type 161 is the image message; it counts only once its send status is 1.
        ChatMessage sent = awaitSent("161");
        assertNotNull(sent.getIdentityKey());
        // 865 is the push for an image upload, matched by the same client file id.
        assertPushed("865", sent);
    }

    @Test
    public void resendFileUploadsTheFailedImageAgain() throws Exception {
        File photo = new File(app.getCacheDir(), "again.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An image whose upload failed, as the upload service leaves it (send status 0).
        ImageLocalMsg failed = new ImageLocalMsg();
        failed.setLocalFile(photo.getAbsolutePath());
        failed.setFileName(photo.getName());
        // The message kind 1 the local image message carries for this upload.
        failed.setMsgType(1);
        failed.setVisitorId(EChatCore.getInstance().getVisitorId());
        failed.setCompanyId((int) COMPANY);
        ChatMessage message = new ChatMessage();
        message.setVisitorId(failed.getVisitorId());
        message.setCompanyId((int) COMPANY);
        message.setEt("161");
        // The stored message and the local message share a client file id, which is how the resend
        // finds it.
        message.setClientFileId(failed.getClientFileId());
        message.setMid(1);
        message.setIsForward(1);
        // The message data is the local message's own JSON read back as a map, as the upload
        // service saves it.
        message.setData(GsonUtils.fromJson(failed.toJSONString(), GsonUtils.getMapType(String.class, Object.class)));
        onWorker(() -> {
            EChatCore.getInstance().getMessageRepository().saveMessage(message);
            return null;
        });

        // The value is the bare client file id, which callNative sends as a JSON string.
        callNative("resendFile", failed.getClientFileId());
        Robolectric.buildService(EChatUploadService.class, startedService(EChatUploadService.class)).create().startCommand(0, 1);

        assertPushed("865", awaitSent("161"));
    }

    @Test
    public void voiceRecordsSendsAndPlaysTheMessage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Types 1 and 2 start a recording capped at record_time 60.
        callNative("voice", new JSONObject().put("type", 1).put("record_time", 60));
        callNative("voice", new JSONObject().put("type", 2));
        // What the microphone records over two seconds, in the file the recorder was given.
        Field recorder = AudioRecordManager.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        MediaRecorder recording = (MediaRecorder) recorder.get(AudioRecordManager.getInstance(app));
        // Robolectric's MediaRecorder writes nothing, so 2048 zero bytes stand in for the recorded
        // sound.
        Files.write(new File(shadowOf(recording).getOutputPath()).toPath(), new byte[2048]);
        // Two seconds of main-looper time pass before type 5 is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        callNative("voice", new JSONObject().put("type", 5));
        Robolectric.buildService(EChatUploadService.class, startedService(EChatUploadService.class)).create().startCommand(0, 1);
        // Type 163 is the voice message, and 866 the push for a non-image file.
        ChatMessage sent = awaitSent("163");
        assertPushed("866", sent);

        String localFile = String.valueOf(sent.getData().get("localFile"));
        // The shadow player can prepare only data sources it has media info for; this one lasts
        // 2000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(localFile)), new ShadowMediaPlayer.MediaInfo(2000, 0));
        callNative("voice", new JSONObject().put("type", 6).put("localFile", localFile));
        // The page is told of completion with the VoiceBridge.COMPLETE type; the quotes are
        // escaped because that JSON sits inside a string argument.
        await(() -> lastJs().contains("\\\"type\\\":" + VoiceBridge.COMPLETE));
    }

    @Test
    public void mapSendsThePlacePickedNearTheDevice() throws Exception {
        // The device is at People's Square (server.properties lists the places around it).
        LocationManager locations = app.getSystemService(LocationManager.class);
        // The GPS provider must be enabled for the simulated fix to be reported.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2305);
        here.setLongitude(121.4740);
        here.setTime(System.currentTimeMillis());
        // The fix is reported at the given coordinates with the current time, so it is not taken
        // as stale.
        shadowOf(locations).simulateLocation(here);

        callNative("map", "");
        // Location isn't held yet: the system asks and the user allows it.
        await(() -> shadowOf(chat).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        // Fine and coarse location are asked for together, in that order.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        // Robolectric does not answer permission requests, so the grant is made and the result
        // delivered to the chat screen by hand.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        await(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, started.intent).setup().get();
        await(() -> map.mapView.getPois().size() == 3);
        assertEquals("Central Mall", map.mapView.getPois().get(0).title);
        // Scrolling on asks for the next page, which holds none of the three places again.
        MapUIView.triggerLoadMore(map.mapView);
        // loadingMore stays true until the next page has been answered.
        await(() -> !map.mapView.loadingMore);
        assertEquals(3, map.mapView.getPois().size());
        // The OK menu item ends the map screen with its result, which is then fed back to the chat
        // screen's request.
        shadowOf(map).clickMenuItem(R.id.action_ok);
        shadowOf(chat).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

        // The page has to receive a location call that names the chosen place.
        await(() -> lastJs() != null && lastJs().contains("location") && lastJs().contains("Central Mall"));
    }

    @Test
    public void talkStartedWhileTheChatIsOpenForwardsItsConfigMessage() throws Exception {
        // pageReady comes first so the screen will forward later server messages to the page.
        callNative("pageReady", "");
        // The visitor's first message starts a talk; the server announces it with 604.
        callNative("sendMessage", new JSONObject().put("et", "105").put("msg", "hello").put("companyId", COMPANY)
                .put("visitorId", EChatCore.getInstance().getVisitorId()));

        // Steps one task at a time, since later page calls would replace this one in lastJs.
        awaitPageCall("forwardConfigMessage");
        // The script reads callEchatJsConnect(<arg>); the prefix and the closing bracket are cut
        // off and the argument wrapped in brackets, so it parses as the first item of a JSON
        // array, a string that is itself the call's JSON.
        JSONObject call = new JSONObject(new JSONArray("[" + lastJs().substring("callEchatJsConnect(".length(), lastJs().length() - 1) + "]").getString(0));
        assertEquals("604", call.getJSONArray("value").getJSONObject(0).getString("mt"));
    }

    @Test
    public void previewImageShowsTheImagesInTheBrowser() throws Exception {
        String files = "http://e.echat.local:" + port + "/files/";
        JSONObject first = new JSONObject().put("smallImg", files + "a/s.png").put("bigImg", files + "a/b.png")
                .put("sourceImg", files + "a/o.png").put("identityKey", "img-1");
        JSONObject second = new JSONObject().put("smallImg", files + "b/s.png").put("bigImg", files + "b/b.png")
                .put("sourceImg", files + "b/o.png").put("identityKey", "img-2");
        // current is one-based: 2 selects the second image.
        callNative("previewImage", new JSONObject().put("current", 2).put("urls", new JSONArray().put(first).put(second)));

        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ViewPager pager = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ViewPager.class);
        // One page per URL; the pager's current item is zero-based, so 2 becomes 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Previewing records each image by its identity key as type 1, keyed to its source image
        // URL.
        FileData record = record("img-1");
        assertEquals(1, (int) record.getType());
        assertEquals(files + "a/o.png", record.getUrl());
    }

    @Test
    public void videoPlaysInTheFullscreenPlayer() throws Exception {
        String url = "http://e.echat.local:" + port + "/files/v/clip.mp4";
        // On Wi-Fi the player starts without asking first.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The shadow player needs media info for this URL before it can prepare; 5000 ms long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        callNative("video", new JSONObject().put("url", url).put("fileName", "clip.mp4").put("identityKey", "vid-1").put("title", "Clip"));

        // The fullscreen player has to be on screen and the shared texture view created before a
        // surface can be handed over.
        await(() -> chat.findViewById(R.id.jz_fullscreen_id) instanceof CustomVideoPlayerStandard
                && JZMediaManager.textureView != null);
        // The player prepares once its view's surface is there and plays from the first frame
        // drawn; a display gives both.
        JZMediaManager.instance().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        await(() -> mediaPlayer() != null && shadowOf(mediaPlayer()).getState() == ShadowMediaPlayer.State.STARTED);
        // The first rendered frame is what moves the player into its playing state.
        shadowOf(mediaPlayer()).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        await(() -> ((Jzvd) chat.findViewById(R.id.jz_fullscreen_id)).currentState == Jzvd.CURRENT_STATE_PLAYING);
        Jzvd player = chat.findViewById(R.id.jz_fullscreen_id);
        assertEquals(url, player.jzDataSource.getCurrentUrl());
        // The player carries the identity key, file name and URL as its extra objects.
        assertArrayEquals(new Object[]{"vid-1", "clip.mp4", url}, player.jzDataSource.objects);
        // Type 3 is the record kind for a played video.
        assertEquals(3, (int) record("vid-1").getType());
        // Releases the static player state, which would otherwise carry over into the next test.
        Jzvd.releaseAllVideos();
    }

    @Test
    public void openFileOpensTheDownloadedFileInAViewer() throws Exception {
        // The file sits under the SDK's downloads folder in external app storage, where the
        // provider can share it.
        File file = new File(app.getExternalFilesDir("EChat"), "Downloads/notes.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "notes".getBytes(StandardCharsets.UTF_8));
        FileData data = new FileData();
        data.setIdentityKey("file-1");
        data.setFilePath(file.getAbsolutePath());
        // Type 4 marks a downloaded file, as the download test records.
        data.setType(4);
        onWorker(() -> {
            EChatCore.getInstance().getMediaRepository().insertFile(data);
            return null;
        });

        // With an empty localFile the file is found through its stored record by identity key.
        callNative("openFile", new JSONObject().put("identityKey", "file-1").put("localFile", ""));

        await(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The MIME type comes from the .txt extension, and the data is a content Uri rather than a
        // file path.
        assertEquals("text/plain", view.getType());
        assertEquals("content", view.getData().getScheme());
        awaitPageCall("callbackOpenFile");
        // Status 1 in the page callback means the file was opened.
        assertTrue(lastJs(), lastJs().contains("\\\"status\\\":1"));

        // A key with no stored file is answered too, with status 0.
        callNative("openFile", new JSONObject().put("identityKey", "file-2").put("localFile", ""));
        // Waits for a page call naming file-2, so that status 0 is read from this second answer.
        awaitPageCall("file-2");
        assertTrue(lastJs(), lastJs().contains("\\\"status\\\":0"));
    }
}
