package com.landaria.echatsdk.utils;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.landaria.echatsdk.utils";
    public static final String BUILD_TYPE = "release";
}
