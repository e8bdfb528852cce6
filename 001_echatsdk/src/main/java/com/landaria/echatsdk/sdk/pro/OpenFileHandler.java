/*
 * Handles the page's openFile call using identityKey and localFile from the JSON parameters. If
 * localFile already exists, it is opened and status 1 is reported at once. Otherwise an IO-thread
 * task looks up the media record stored under identityKey and opens its file path when that
 * exists. Both outcomes of the lookup are reported through callbackOpenFile, which builds the
 * reply and posts the quickCallJs call to the UI thread. fileExists accepts content URIs, file
 * URIs and plain paths.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.net.Uri;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.utils.EChatCoreUtils;
import com.landaria.echatsdk.datalib.entity.FileData;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenFileHandler extends BaseBridge {

    public final static String FUNCTION_NAME = "openFile";

    public OpenFileHandler(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    /**
     * Static forwarder to the instance fileExists, with the handler passed explicitly.
     */
    public static boolean fileExists(OpenFileHandler handler, String localFile) {
        return handler.fileExists(localFile);
    }

    /**
     * Static forwarder to the instance callbackOpenFile, with the handler passed explicitly.
     */
    public static void callbackOpenFile(OpenFileHandler handler, String identityKey, int status) {
        handler.callbackOpenFile(identityKey, status);
    }

    @Override
    public String getErrorFunctionName() {
        return FUNCTION_NAME;
    }

    @Override
    public String handle(String params) {
        if (DebugFlags.isDebugEnabled()) {
            LogUtils.iTag("EChat_Bridge", "[DEBUG] OpenFile h5 params: " + params);
        }

        final JSONObject json;
        try {
            json = new JSONObject(params);
        } catch (JSONException e) {
            // Unparseable parameters get error code 0 under the openFile name, and no
            // callbackOpenFile is sent.
            sendErrorCallback(0, "参数错误");
            return null;
        }

        final String identityKey = json.optString("identityKey");
        // optString yields an empty string for a missing key; an empty path never exists as a
        // File, so that case falls through to the record lookup.
        final String localFile = json.optString("localFile");

        if (fileExists(localFile)) {
            // This branch opens the file on the calling thread, while the lookup branch below
            // opens it from the IO thread.
            EChatCoreUtils.openFile(getActivity(), localFile);
            callbackOpenFile(identityKey, 1);
        } else {
            ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
                @Override
                public String doInBackground() throws Throwable {
                    FileData record = EChatCore.getInstance().getMediaRepository().load(identityKey);
                    String path = record == null ? null : record.getFilePath();

                    // A found file is opened and reported with status 1; a missing record or file
                    // is reported with status 0.
                    if (path != null && fileExists(path)) {
                        EChatCoreUtils.openFile(getActivity(), path);
                        callbackOpenFile(identityKey, 1);
                    } else {
                        callbackOpenFile(identityKey, 0);
                    }

                    return null;
                }

                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onFail(Throwable t) {
                    // An exception here is only logged, so the page gets no callbackOpenFile for
                    // that request.
                    LogUtils.eTag("EChat_Bridge", t);
                }
            });
        }

        return null;
    }

    @Override
    public int getSupportedModes() {
        return 0;
    }

    public final boolean fileExists(String localFile) {
        boolean flag = false;
        if (EChatCoreUtils.isContent(localFile)) {
            flag = EChatCoreUtils.queryUriFilExists(getActivity(), Uri.parse(localFile));
        } else {
            File file;
            if (EChatCoreUtils.isFile(localFile)) {
                file = new File(Uri.parse(localFile).getPath());
            } else {
                file = new File(localFile);
            }
            flag = file.exists();
        }
        return flag;
    }

    public final void callbackOpenFile(String identityKey, int status) {
        try {
            // Builds {"functionName":"callbackOpenFile","value":{"identityKey":key,"status":1 or
            // 0}} and passes it as one string argument to the page's callEchatJs function.
            final JSONObject root = new JSONObject();
            JSONObject dataRoot = new JSONObject();

            dataRoot.putOpt("identityKey", identityKey);
            dataRoot.putOpt("status", status);

            root.putOpt("functionName", "callbackOpenFile");
            root.putOpt("value", dataRoot);

            // ? 1、主线程 2、多线程（可能出现同时多个回调）
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    agentWeb.getJsAccessEntrace().quickCallJs("callEchatJs",root.toString());
                }
            });
        } catch (JSONException e) {
            // A JSON error is only logged, so the page receives no reply.
            LogUtils.eTag("EChat_Bridge", e);
        }
    }

}
