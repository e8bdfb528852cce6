package com.landaria.echatsdk.download;

public class Version {

    /**
     * The download library ships with the SDK release, so it reports the same fixed string.
     */
    public static String version() {
        return "1.3.4.0";
    }
}
