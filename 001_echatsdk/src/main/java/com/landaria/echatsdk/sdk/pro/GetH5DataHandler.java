/*
 * Serves the page's getH5Data bridge call. On an IO thread it reads the stored H5Data entry for
 * the current visitor and the bridge's chat id and wraps its value in a JSON payload. That payload
 * is then handed to callJSFunction. handle returns null at once, so the page gets its answer only
 * through that later callback or the error callback.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.datalib.entity.H5Data;

import java.util.HashMap;
import java.util.Map;

public class GetH5DataHandler extends AbstractChatBridge {

    public final static String FUNCTION_NAME = "getH5Data";

    public GetH5DataHandler(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    @Override
    public String getErrorFunctionName() {
        // Error callbacks from this bridge are reported under the getH5Data name.
        return FUNCTION_NAME;
    }

    @Override
    public String handle(String params) {
        ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
            @Override
            public String doInBackground() throws Throwable {
                String uid = EChatCore.getInstance().getVisitorId();
                H5Data repositoryValue = EChatCore.getInstance().getMessageBoxRepository().query(
                        uid, getChatId());

                Map<String, Object> data = new HashMap<>();
                Map<String, Object> aimData = new HashMap<>();
                data.put("functionName", "h5DataCallback");

                // A missing record is sent as an empty string, giving
                // {"functionName":"h5DataCallback","value":{"data":""}}.
                if(repositoryValue == null){
                    aimData.put("data", "");
                }else{
                    aimData.put("data", repositoryValue.getValue());
                }

                data.put("value", aimData);

                return GsonUtils.toJson(data);
            }

            @Override
            public void onSuccess(String result) {
                callJSFunction(result);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {
                // Any exception thrown while querying or serializing is reported with error code 1
                // and the exception's message; a cancelled task sends nothing.
                sendErrorCallback(1, t.getLocalizedMessage());
            }
        });
        return null;
    }

    @Override
    public int getSupportedModes() {
        // Only bit 9 is set, which is the value 512.
        return 1 << 9;
    }
}
