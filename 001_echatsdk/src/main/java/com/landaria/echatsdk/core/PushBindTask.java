/*
 * Binds a user off the UI thread and reports the outcome to a status callback through
 * core.callbackOnUiThread. When EChatDataSharedHelper reports a live connection, the bind is
 * refused with false. Otherwise uid and metaData go to VipMetaDataManager, the second visitor id
 * is cleared, and a remote bind runs with core.pushInfo; with no push info, true is reported at
 * once. A throw from doInBackground reaches onFail, which logs it and reports false with the
 * exception's message.
 */
package com.landaria.echatsdk.core;

import android.util.Log;

import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.sdk.pro.VipMetaDataManager;
import com.landaria.echatsdk.utils.pub.datashare.EChatDataSharedHelper;

public class PushBindTask extends ThreadUtils.Task<Object> {

    public final ICore.StatusCallback callback;
    public final String uid;
    public final String metaData;
    public final EChatCore core;

    public PushBindTask(EChatCore core, ICore.StatusCallback callback, String uid, String metaData) {
        this.core = core;
        this.callback = callback;
        this.uid = uid;
        this.metaData = metaData;
    }

    @Override
    public Object doInBackground() throws Throwable {
        boolean connected = EChatDataSharedHelper.isConnected();
        if (connected) {
            core.callbackOnUiThread(callback, false , "Please close connection");
        } else {
            VipMetaDataManager.getInstance().bindUser(uid, metaData);
            core.setVisitorId2(null);
            if (core.pushInfo != null) {
                core.remoteBind(core.pushInfo, new RemoteBindCallback(this));
            } else {
                core.callbackOnUiThread(callback,true , "no pushinfo");
            }
        }
        return null;
    }

    @Override
    public void onSuccess(Object result) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFail(Throwable t) {
        Log.e("EChat_Core", "onFail: ", t);
        core.callbackOnUiThread(callback,false , t.getLocalizedMessage());
    }
}
