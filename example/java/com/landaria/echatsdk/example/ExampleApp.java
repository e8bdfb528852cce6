package com.landaria.echatsdk.example;

import android.app.Application;

import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.utils.pub.EChatCustoms;

/**
 * The host app's part: it points the SDK at its chat server by the host setting and initialises it
 * through the facade with the app's keys (here those the server stand-in is configured with).
 */
public class ExampleApp extends Application {
    public static final String HOST = "http://e.echat.local";
    public static final String APP_ID = "echat-stand-in-app";
    public static final String APP_SECRET = "echat-stand-in-secret";
    public static final String ENCODING_KEY = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFG";
    public static final long COMPANY_ID = 1001L;

    @Override
    public void onCreate() {
        super.onCreate();
        EChatCustoms.setHostUrl(HOST);
        EChatSDK.init(this, APP_ID, APP_SECRET, "example-token", "example-server-app", ENCODING_KEY, COMPANY_ID);
    }
}
