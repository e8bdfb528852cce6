/*
 * Build constants for the SDK: debug mode off, a release build type, three flavor names, the API
 * base URL, a feature flag, and the app and SDK version names.
 */
package com.landaria.echatsdk.sdk.pro;

public final class EChatConfig {
  /**
   * Because this is a static final false, any code guarded by it is dead in this build.
   */
  public static final boolean DEBUG_MODE = false;

  public static final String APPLICATION_ID = "com.landaria.echatsdk";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR_MULTI_PROCESS_PRODUCTION = "multiProcessProduction";

  public static final String FLAVOR_MULTI_PROCESS = "multiProcess";

  public static final String FLAVOR_PRODUCTION = "production";

  public static final String API_BASE_URL = "https://api.vendor.example";

  public static final boolean FEATURE_FLAG = false;

  public static final String VERSION_NAME = "1.0.25.14";

  public static final String SDK_VERSION_NAME = "1.3.4.0";
}
