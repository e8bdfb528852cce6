/*
 * Keeps the SDK's init config in a volatile static field and mirrors it as JSON in the "EChatSP"
 * multi-process prefs, so another process can rebuild it. setConfig updates the field and the
 * stored copy together, and loadConfig copies the stored JSON back into the field. getConfig
 * returns whatever is held, which is null in a process where neither call has run yet. The nested
 * Config carries the same values between components as a Parcelable.
 */
package com.landaria.echatsdk.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.landaria.echatsdk.core.utils.provider.MultiProcessSharedPreferences;

/**
 * The init config (keys and host) given to EChatSDK.init. Activities and services carry it in
 * "echat_init_config", and it is kept in the multi-process prefs, so a process that the app's own
 * init did not reach can still set up the core (OnePacesInitializer).
 */
public class OnePaces {

    public static final String KEY_INIT_CONFIG = "kv_init_config";

    /**
     * Volatile, so a config set or loaded on one thread is seen by readers on other threads
     * without any locking.
     */
    public static volatile Config config;

    public static Config getConfig() {
        return config;
    }

    public static void setConfig(Config initConfig) {
        config = initConfig;
        // commit writes before returning, unlike apply, so the JSON is already in the prefs when
        // setConfig ends.
        getSharedPrefs().edit().putString(KEY_INIT_CONFIG, GsonUtils.toJson(initConfig)).commit();
    }

    /**
     * Reads the stored config. Reads the prefs, so it should not run on the main thread.
     */
    public static void loadConfig() {
        String json = getSharedPrefs().getString(KEY_INIT_CONFIG, null);
        // A null or empty stored value leaves the field unchanged; in a process where nothing was
        // ever stored, config stays null.
        if (!TextUtils.isEmpty(json)) {
            config = GsonUtils.fromJson(json, Config.class);
        }
    }

    public static MultiProcessSharedPreferences getSharedPrefs() {
        // Both setConfig and loadConfig go through this same store name, so what one writes the
        // other reads.
        return MultiProcessSharedPreferences.getInstance("EChatSP");
    }

    public static class Config implements Parcelable {
        private String appId;
        private String appSecret;
        private String serverToken;
        private String serverAppId;
        private String serverEncodingKey;
        private Long platformCompanyId;
        private String hostUrl;

        public Config(String appId, String appSecret, String serverToken, String serverAppId,
                      String serverEncodingKey, Long platformCompanyId, String hostUrl) {
            this.appId = appId;
            this.appSecret = appSecret;
            this.serverToken = serverToken;
            this.serverAppId = serverAppId;
            this.serverEncodingKey = serverEncodingKey;
            this.platformCompanyId = platformCompanyId;
            this.hostUrl = hostUrl;
        }

        /**
         * Must read in exactly the order writeToParcel writes: five strings, the company id, then
         * hostUrl. Reordering either side shifts every later field.
         */
        protected Config(Parcel in) {
            appId = in.readString();
            appSecret = in.readString();
            serverToken = in.readString();
            serverAppId = in.readString();
            serverEncodingKey = in.readString();
            // writeValue and readValue keep a null company id as null, which writeLong and
            // readLong could not.
            platformCompanyId = (Long) in.readValue(Long.class.getClassLoader());
            hostUrl = in.readString();
        }

        /**
         * Parcelable needs this static CREATOR to rebuild a Config from a Parcel.
         */
        public static final Creator<Config> CREATOR = new Creator<Config>() {
            @Override
            public Config createFromParcel(Parcel in) {
                return new Config(in);
            }

            @Override
            public Config[] newArray(int size) {
                return new Config[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(appId);
            dest.writeString(appSecret);
            dest.writeString(serverToken);
            dest.writeString(serverAppId);
            dest.writeString(serverEncodingKey);
            dest.writeValue(platformCompanyId);
            dest.writeString(hostUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public String getServerToken() {
            return serverToken;
        }

        public String getServerAppId() {
            return serverAppId;
        }

        public String getServerEncodingKey() {
            return serverEncodingKey;
        }

        public Long getPlatformCompanyId() {
            return platformCompanyId;
        }

        public String getHostUrl() {
            return hostUrl;
        }
    }
}
