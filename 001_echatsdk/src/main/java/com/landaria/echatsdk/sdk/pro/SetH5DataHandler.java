/*
 * Bridge handler for setH5Data that saves the page's text for the current visitor and chat id. The
 * work runs on an IO thread and handle returns null at once. A failure is logged and reported to
 * the page through sendErrorCallback with code 1, under this handler's function name.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.datalib.entity.H5Data;

public class SetH5DataHandler extends AbstractChatBridge {

    public static final String FUNCTION_NAME = "setH5Data";

    public SetH5DataHandler(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    @Override
    public String handle(final String value) {

        ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {

            @Override
            public String doInBackground() throws Throwable {

                final Long chatId = getChatId();
                // A null or empty value is saved as an empty string.
                final String text = TextUtils.isEmpty(value) ? "" : value;

                // Running the lookup and the insert in one transaction keeps another writer from
                // slipping in between them.
                EChatCore.getInstance().getDatabase().runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        H5DataRepository repository = EChatCore.getInstance().getMessageBoxRepository();
                        H5Data data = repository.query(EChatCore.getInstance().getVisitorId(), chatId);
                        if (data != null) {
                            data.setValue(text);
                        } else {
                            data = new H5Data(EChatCore.getInstance().getVisitorId(), chatId, text);
                        }
                        // The same insert call writes both an updated existing row and a new one.
                        repository.insert(data);
                    }
                });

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
                Log.e("EChat_Bridge", FUNCTION_NAME, t);
                sendErrorCallback(1, t.getLocalizedMessage());
            }
        });

        return null;
    }

    @Override
    public String getErrorFunctionName() {
        return FUNCTION_NAME;
    }

    @Override
    public int getSupportedModes() {
        return 1024;
    }
}
