/*
 * Every public static method first asks EChatCoreUtils.isChatProcess(): in the chat process it
 * works on EChatCore or ChatConnector directly, and anywhere else it goes through callChat to this
 * provider. The provider's call() runs in the process that hosts it and dispatches by method name
 * back into the same static methods, which there take the direct branch. Answers come back in a
 * Bundle under KEY_RESULT, plus KEY_MESSAGE for route changes. Arguments travel as the one String
 * arg, so numbers and booleans are written as text and parsed back in call().
 */
package com.landaria.echatsdk.utils.pub.datashare;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.util.Pair;

import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.ICore;
import com.landaria.echatsdk.core.model.ChatParamConfig;
import com.landaria.echatsdk.core.utils.EChatCoreUtils;
import com.landaria.echatsdk.sdk.pro.ChatConnector;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Lets the other processes use what the chat process holds (connection, unread counts, chat
 * params, visitor ids). Each method does the work itself in the chat process; elsewhere it asks
 * the chat process through this provider ("&lt;package&gt;.echatsdk.datashare", which runs there)
 * and returns its answer.
 */
public class EChatDataSharedHelper extends ContentProvider {

    public static final String AUTHORITY_SUFFIX = ".echatsdk.datashare";
    /**
     * Bundle key of each answer; void operations leave it unset.
     */
    public static final String KEY_RESULT = "result";
    /**
     * Bundle key of the status message that goes with a route change's KEY_RESULT.
     */
    public static final String KEY_MESSAGE = "message";

    public static boolean isConnected() {
        if (EChatCoreUtils.isChatProcess()) {
            return ChatConnector.InstanceHolder.getInstance().isConnecting();
        }
        // If the provider returns null, callChat gives an empty Bundle, and getBoolean then reads
        // false.
        return callChat("isConnected", null, null).getBoolean(KEY_RESULT);
    }

    public static Boolean closeConnection() {
        if (EChatCoreUtils.isChatProcess()) {
            // The connect attempt is aborted before the connection is destroyed, and the method
            // reports true whatever state the connector was in.
            ChatConnector.InstanceHolder.getInstance().abortConnect().destroyConnection();
            return true;
        }
        return callChat("closeConnection", null, null).getBoolean(KEY_RESULT);
    }

    public static void clearAll() {
        if (EChatCoreUtils.isChatProcess()) {
            EChatCore.getInstance().clearAll();
        } else {
            callChat("clearAll", null, null);
        }
    }

    public static int getAllUnreadCount(String visitorId) {
        if (EChatCoreUtils.isChatProcess()) {
            // In the chat process visitorId plays no part; the total comes from EChatCore alone.
            return EChatCore.getInstance().getAllUnreadCount();
        }
        // An empty answer Bundle reads as 0 unread.
        return callChat("getAllUnreadCount", visitorId, null).getInt(KEY_RESULT);
    }

    public static int getUnreadCount(long companyId) {
        if (EChatCoreUtils.isChatProcess()) {
            return EChatCore.getInstance().getUnreadCount(companyId);
        }
        // The id travels as decimal text and call() parses it back with Long.parseLong, so 42L
        // goes as "42" and returns to 42.
        return callChat("getUnreadCount", String.valueOf(companyId), null).getInt(KEY_RESULT);
    }

    public static ChatParamConfig getChatParamConfig() {
        if (EChatCoreUtils.isChatProcess()) {
            return EChatCore.getInstance().getChatParams();
        }
        Bundle bundle = callChat("getChatParamConfig", null, null);
        // Without the class loader, unparcelling a class of the SDK from the Bundle can fail to
        // find ChatParamConfig; it must be set before getParcelable.
        bundle.setClassLoader(ChatParamConfig.class.getClassLoader());
        // Null when the provider sent nothing back.
        return bundle.getParcelable(KEY_RESULT);
    }

    public static int getOrientation() {
        if (EChatCoreUtils.isChatProcess()) {
            return EChatCore.getInstance().getOrientation();
        }
        return callChat("getOrientation", null, null).getInt(KEY_RESULT);
    }

    /**
     * Blocks until the route change is answered, at most 10 s.
     */
    public static Pair<Boolean, String> gotoOtherRoute(String echatTag) {
        if (EChatCoreUtils.isChatProcess()) {
            final CountDownLatch latch = new CountDownLatch(1);
            // Preset to (false, "timeout"), which is what the caller gets if the callback has not
            // run within the wait.
            final Object[] answer = new Object[]{Boolean.FALSE, "timeout"};
            EChatCore.getInstance().switchRoute(echatTag, new ICore.StatusCallback() {
                @Override
                public void onStatus(boolean status, String statusMsg) {
                    answer[0] = status;
                    answer[1] = statusMsg;
                    latch.countDown();
                }
            });
            try {
                // The return value of await is not checked, so a timeout falls through to whatever
                // answer holds. If switchRoute calls back synchronously, the latch is already at
                // zero and this returns at once.
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignore) {
            }
            // answer[0] only ever holds a Boolean, since status is boxed on assignment.
            return new Pair<>((Boolean) answer[0], (String) answer[1]);
        }
        Bundle bundle = callChat("gotoOtherRoute", echatTag, null);
        // From an empty Bundle this gives (false, null).
        return new Pair<>(bundle.getBoolean(KEY_RESULT), bundle.getString(KEY_MESSAGE));
    }

    /**
     * The new ids are already stored by the caller; the chat process only takes them into memory.
     */
    public static void refreshVisitorId(String visitorId) {
        if (EChatCoreUtils.isChatProcess()) {
            EChatCore.getInstance().saveVisitorId(visitorId, false);
        } else {
            callChat("refreshVisitorId", visitorId, null);
        }
    }

    public static void refreshEncryptVID(String encryptVId) {
        if (EChatCoreUtils.isChatProcess()) {
            EChatCore.getInstance().saveEncryptVid(encryptVId, false);
        } else {
            callChat("refreshEncryptVID", encryptVId, null);
        }
    }

    public static void refreshPushInfo(String pushInfo) {
        if (EChatCoreUtils.isChatProcess()) {
            EChatCore.getInstance().setPushInfo(pushInfo);
        } else {
            callChat("refreshPushInfo", pushInfo, null);
        }
    }

    public static void setLan(String lan) {
        if (EChatCoreUtils.isChatProcess()) {
            EChatCore.getInstance().setLan(lan);
        } else {
            callChat("setLan", lan, null);
        }
    }

    public static void setNonNotificationVibrate(boolean vibrate) {
        if (EChatCoreUtils.isChatProcess()) {
            EChatCore.getInstance().setNonNotificationVibrate(vibrate);
        } else {
            // The flag goes as "true" or "false"; Boolean.parseBoolean in call() reads any other
            // text as false.
            callChat("setNonNotificationVibrate", String.valueOf(vibrate), null);
        }
    }

    /**
     * Each helper here passes null extras. The Uri is rebuilt on every call from the current
     * package name.
     */
    public static Bundle callChat(String method, String arg, Bundle extras) {
        Uri uri = Uri.parse("content://" + Utils.getApp().getPackageName() + AUTHORITY_SUFFIX);
        Bundle result = Utils.getApp().getContentResolver().call(uri, method, arg, extras);
        // Replacing a null answer with an empty Bundle lets callers read defaults (false, 0, null)
        // instead of failing on null.
        return result == null ? new Bundle() : result;
    }

    /**
     * Runs in the chat process and answers callChat.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Starts empty; void operations return it as is.
        Bundle result = new Bundle();
        switch (method) {
            case "isConnected":
                result.putBoolean(KEY_RESULT, isConnected());
                break;
            case "closeConnection":
                result.putBoolean(KEY_RESULT, closeConnection());
                break;
            case "clearAll":
                clearAll();
                break;
            case "getAllUnreadCount":
                result.putInt(KEY_RESULT, getAllUnreadCount(arg));
                break;
            case "getUnreadCount":
                // A null or non-numeric arg makes Long.parseLong throw NumberFormatException.
                result.putInt(KEY_RESULT, getUnreadCount(Long.parseLong(arg)));
                break;
            case "getChatParamConfig":
                result.putParcelable(KEY_RESULT, getChatParamConfig());
                break;
            case "getOrientation":
                result.putInt(KEY_RESULT, getOrientation());
                break;
            case "gotoOtherRoute":
                // This blocks the thread serving the provider call for up to 10 s while the route
                // change is answered.
                Pair<Boolean, String> route = gotoOtherRoute(arg);
                result.putBoolean(KEY_RESULT, route.first);
                result.putString(KEY_MESSAGE, route.second);
                break;
            case "refreshVisitorId":
                refreshVisitorId(arg);
                break;
            case "refreshEncryptVID":
                refreshEncryptVID(arg);
                break;
            case "refreshPushInfo":
                refreshPushInfo(arg);
                break;
            case "setLan":
                setLan(arg);
                break;
            case "setNonNotificationVibrate":
                setNonNotificationVibrate(Boolean.parseBoolean(arg));
                break;
            default:
                // Any name not listed above is refused rather than answered with an empty Bundle.
                throw new IllegalArgumentException("Unknown method: " + method);
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        // Nothing to prepare; true marks the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only call() carries data; all of the cursor and row methods refuse.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
