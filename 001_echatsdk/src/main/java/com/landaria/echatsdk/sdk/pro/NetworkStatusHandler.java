/*
 * Answers the page's checkNetworkStatus bridge call and sends its outcomes back as asynchronous
 * networkStatus events rather than as a return value. handle checks connectivity first, and
 * offline reports isConnected 0 at once. When online with no arguments, it starts the shared 204
 * check, whose result arrives through networkCallback and sendNetworkStatus. A url runs a 204
 * check on that address, a valid pingIp is pinged and answered with 2 or 1, and an invalid pingIp
 * reports error 1. The callback is registered with the shared checker in the constructor and
 * removed in onDestroy.
 */
package com.landaria.echatsdk.sdk.pro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.landaria.echatsdk.core.utils.Network204CheckUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStatusHandler extends BaseBridge {
  public static final String FUNCTION_NAME = "checkNetworkStatus";
  /**
   * Kept in a field so that the exact instance registered in the constructor can be removed in
   * onDestroy.
   */
  public Network204CheckUtils.OnNetworkCallback networkCallback =
      new Network204CheckUtils.OnNetworkCallback() {

        @Override
        public void status(int status) {
          sendNetworkStatus(status);
        }
      };

  public NetworkStatusHandler(Activity activity, AgentWeb webView) {
    super(activity, webView);
    Network204CheckUtils.getInstance().registerCallback(networkCallback);
  }

  @Override
  public void onDestroy() {
    Network204CheckUtils.getInstance().unregisterCallback(networkCallback);
  }

  @Override
  @SuppressLint("MissingPermission")
  public String handle(String arg0) {
    // Null or empty input becomes an empty object, so pingIp and url are both null and, when
    // online, the plain 204 check runs.
    JSONObject arg = TextUtils.isEmpty(arg0) ? new JSONObject() : JsonUtils.fromJson(arg0);
    String pingIp = arg.optString("pingIp", null);
    String url = arg.optString("url", null);
    final JSONObject result = new JSONObject();
    try {
      // 判断是否有网络
      if (NetworkUtils.isConnected()) { // 有网络
        if (TextUtils.isEmpty(pingIp) && TextUtils.isEmpty(url)) {
          // 异步检测204
          Network204CheckUtils.getInstance().checkAysn();
        } else {
          // url takes precedence over pingIp when both are given; the ping branch is reached only
          // with url empty.
          if (!TextUtils.isEmpty(url)) {
            // 检测204
            Network204CheckUtils.getInstance().isAvailableBy204(url);
            return null;
          } else {
            // 检测网络是否连接成功
            if (RegexUtils.isIP(pingIp)) {
              NetworkUtils.isAvailableByPingAsync(
                  pingIp,
                  new Utils.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isConnected) {
                      try {
                        if (isConnected) {
                          result.putOpt("isConnected", 2); // 与IP地址连接成功 2
                        } else {
                          result.putOpt("isConnected", 1); // 与IP地址连接失败 1
                        }
                        sendStatusToJs(result);
                      } catch (JSONException e) {

                      }
                    }
                  });
            } else { // 入参不合法
              result.putOpt("error", 1); // 1：必要入参不合法
              sendStatusToJs(result);
            }
          }
        }
      } else { // 无网络
        result.putOpt("isConnected", 0); // 是否跟IP地址联通成功  0：未连接网络  1：网络不通  2：网络连通
        sendStatusToJs(result);
      }
    } catch (JSONException e) {

    }
    // Always null; replies reach the page only through callEChatJs.
    return null;
  }

  @Override
  public int getSupportedModes() {
    return 0;
  }

  /**
   * 发送网络状态
   *
   * @param status 网络检测回调的状态
   */
  public final void sendNetworkStatus(int status) {
    final JSONObject result = new JSONObject();
    int isConnected = 0; // 是否跟IP地址联通成功  0：未连接网络  1：网络不通  2：网络连通
    // Maps the checker's status onto the page's codes: 1 becomes 0, 2 becomes 1, and any other
    // value, such as 0 or 3, becomes 2.
    if (status == 1) {
      isConnected = 0;
    } else if (status == 2) {
      isConnected = 1;
    } else {
      isConnected = 2;
    }

    try {
      result.putOpt("isConnected", isConnected);
      sendStatusToJs(result);
    } catch (JSONException e) {

    }
  }

  public final void sendStatusToJs(final JSONObject result) {
    // Every reply is delivered on the UI thread, whichever thread produced it.
    ThreadUtils.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            // 发送给H5
            callEChatJs("networkStatus", result);
          }
        });
  }
}
