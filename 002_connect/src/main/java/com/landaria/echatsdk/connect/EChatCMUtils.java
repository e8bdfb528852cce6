package com.landaria.echatsdk.connect;

import com.landaria.echatsdk.core.EChatSDK;

/**
 * chatConnect util.
 * <p>
 * Use the EChatSDK to deliver values.
 * <p>
 * Call {@link EChatSDK#setUpdate(boolean)} after changing value.
 */
public class EChatCMUtils {

  public static final String TAG = "EChat_Con";

  public static boolean debug = false;
  public static boolean connectDebug = false;
  public static boolean cometdDebug = false;
  public static boolean consoleLog = false;

  /**
   * Refreshes all four flags only while EChatSDK reports a pending update, then clears that mark.
   * Each read has its own guard, so a failing getter keeps that flag's previous value and the
   * others still refresh.
   */
  public static void update() {
    if (EChatSDK.isUpdate()) {
      try {
        debug = EChatSDK.isDebug();
      } catch (Exception ignore) {
      }
      try {
        cometdDebug = EChatSDK.getInstance().getCore().isCometdDebug();
      } catch (Exception ignore) {
      }
      try {
        connectDebug = EChatSDK.getInstance().getCore().isConnectDebug();
      } catch (Exception ignore) {
      }
      try {
        consoleLog = EChatSDK.getInstance().getCore().isConsoleLog();
      } catch (Exception ignore) {
      }
      EChatSDK.setUpdate(false);
    }
  }

  public static boolean isCometdDebug() {
    update();
    return cometdDebug;
  }

  public static boolean isConnectDebug() {
    update();
    return connectDebug;
  }

  public static boolean isDebug() {
    update();
    return debug;
  }

  /**
   * Like the other getters this runs update() first, so it returns the current setting.
   */
  public static boolean isConsoleLog() {
    update();
    return consoleLog;
  }

}
