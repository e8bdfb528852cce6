/*
 * Each client from getInstance holds only a file name and is never attached to a context. Every
 * typed getter funnels into get, and Editor gathers puts, removes and a clear flag into one
 * commit. Both travel through call to the provider-side call override, which receives the name as
 * its arg, opens that SharedPreferences file and returns the result in a Bundle under the value
 * key. The provider authority is looked up once from the manifest and cached for every instance.
 */
package com.landaria.echatsdk.core.utils.provider;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;

/**
 * SharedPreferences that every process of the app sees alike. Reads and commits are calls
 * (ContentResolver.call) to this class as a ContentProvider, which applies them to the named
 * SharedPreferences file in the provider's process; a value committed in one process is read by
 * the next get in any other.
 *
 * The manifest must declare this class as a provider (any authority, not exported); instances
 * from getInstance are the clients.
 */
public class MultiProcessSharedPreferences extends ContentProvider {

    private static final String METHOD_GET = "get";
    private static final String METHOD_COMMIT = "commit";
    private static final String KEY = "key";
    private static final String VALUE = "value";
    private static final String VALUES = "values";
    private static final String REMOVES = "removes";
    private static final String CLEAR = "clear";

    /**
     * Shared by all client instances and resolved lazily from the manifest by getProviderUri.
     */
    private static Uri providerUri;

    /**
     * Set only by getInstance. The provider instance the system creates leaves it null and takes
     * the file name from each call's arg instead.
     */
    private String name;

    /**
     * The system instantiates the provider through this public no-argument constructor.
     */
    public MultiProcessSharedPreferences() {
    }

    public static MultiProcessSharedPreferences getInstance(String name) {
        MultiProcessSharedPreferences preferences = new MultiProcessSharedPreferences();
        preferences.name = name;
        return preferences;
    }

    // ---- client side ----

    public String getString(String key, String defValue) {
        Object value = get(key);
        return value instanceof String ? (String) value : defValue;
    }

    public int getInt(String key, int defValue) {
        Object value = get(key);
        // A missing key or a value of another type gives the default. For example, getInt on a key
        // stored with putLong returns defValue rather than failing.
        return value instanceof Integer ? (Integer) value : defValue;
    }

    public long getLong(String key, long defValue) {
        Object value = get(key);
        return value instanceof Long ? (Long) value : defValue;
    }

    public boolean getBoolean(String key, boolean defValue) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    public Editor edit() {
        return new Editor();
    }

    private Object get(String key) {
        Bundle extras = new Bundle();
        extras.putString(KEY, key);
        Bundle result = call(METHOD_GET, extras);
        // A null result Bundle, or one without a value because the key is absent or holds an
        // unsupported type, reads as null.
        return result == null ? null : result.get(VALUE);
    }

    private Bundle call(String method, Bundle extras) {
        // Uses the application context from utilcodex's Utils.getApp, and the preference name goes
        // as the arg of the call.
        Context context = Utils.getApp();
        return context.getContentResolver().call(getProviderUri(context), method, name, extras);
    }

    private static synchronized Uri getProviderUri(Context context) {
        if (providerUri == null) {
            try {
                String authority = context.getPackageManager()
                        .getProviderInfo(new ComponentName(context, MultiProcessSharedPreferences.class), 0).authority;
                providerUri = Uri.parse("content://" + authority);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException("MultiProcessSharedPreferences is not declared as a provider in the manifest", e);
            }
        }
        return providerUri;
    }

    /**
     * Collects changes; commit sends them in one call. clear() empties the file before the
     * removes and puts of the same commit are applied.
     */
    public class Editor {
        private final Bundle values = new Bundle();
        private final ArrayList<String> removes = new ArrayList<>();
        private boolean clear;

        public Editor putString(String key, String value) {
            values.putString(key, value);
            return this;
        }

        public Editor putInt(String key, int value) {
            values.putInt(key, value);
            return this;
        }

        public Editor putLong(String key, long value) {
            values.putLong(key, value);
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            values.putBoolean(key, value);
            return this;
        }

        public Editor remove(String key) {
            // Drops any pending put of the same key. A put made after remove is kept, and because
            // the provider applies removes before puts, that later put wins.
            values.remove(key);
            removes.add(key);
            return this;
        }

        public Editor clear() {
            clear = true;
            return this;
        }

        public boolean commit() {
            Bundle extras = new Bundle();
            extras.putBundle(VALUES, values);
            extras.putStringArrayList(REMOVES, removes);
            extras.putBoolean(CLEAR, clear);
            Bundle result = call(METHOD_COMMIT, extras);
            return result != null && result.getBoolean(VALUE);
        }

        /**
         * Commits synchronously, just like commit, and discards the result.
         */
        public void apply() {
            commit();
        }
    }

    // ---- provider side ----

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // arg is the file name sent by the client; extras carry either the key to read or the
        // batched changes.
        SharedPreferences preferences = getContext().getSharedPreferences(arg, Context.MODE_PRIVATE);
        Bundle result = new Bundle();
        if (METHOD_GET.equals(method)) {
            // Reads through getAll so the stored value keeps its type and the client's typed
            // getter can check it. Float and string-set values are not put into the result.
            Object value = preferences.getAll().get(extras.getString(KEY));
            putValue(result, VALUE, value);
        } else if (METHOD_COMMIT.equals(method)) {
            SharedPreferences.Editor editor = preferences.edit();
            // Within the editor the order is clear, then removes, then puts, matching what
            // Editor.clear documents.
            if (extras.getBoolean(CLEAR)) {
                editor.clear();
            }
            for (String key : extras.getStringArrayList(REMOVES)) {
                editor.remove(key);
            }
            Bundle values = extras.getBundle(VALUES);
            for (String key : values.keySet()) {
                Object value = values.get(key);
                if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else {
                    // Anything else, including a String or a null put by putString, is stored as a
                    // string.
                    editor.putString(key, (String) value);
                }
            }
            // commit writes to disk before returning, so the client's boolean reflects whether the
            // write succeeded.
            result.putBoolean(VALUE, editor.commit());
        }
        return result;
    }

    /**
     * Only the four types the client can put are copied; other stored types leave the result
     * without a value.
     */
    private static void putValue(Bundle bundle, String key, Object value) {
        if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            bundle.putString(key, (String) value);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only call is used; the table operations are not supported.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
