/*
 * Declares the abstract core contract an ICore implementation must fill in: visitor, session and
 * talk identifiers, company, app and visitor keys, shared preferences, chat and extra parameter
 * configs, the work order token, screen type and connection state. It holds no state or logic of
 * its own.
 */
package com.landaria.echatsdk.sdk.pro;

import com.landaria.echatsdk.core.ICore;
import com.landaria.echatsdk.core.model.ChatParamConfig;
import com.landaria.echatsdk.core.model.ExtraParamConfig;
import com.landaria.echatsdk.core.utils.provider.MultiProcessSharedPreferences;
import com.landaria.echatsdk.model.WorkOrderToken;

public abstract class BaseCore implements ICore {

    public abstract void setVisitorId(String visitorId);

    public abstract String getSessionId();

    public abstract MultiProcessSharedPreferences getSharedPrefs();

    /**
     * Returns the VipMetaDataManager from this package, which keeps per-uid metadata in shared
     * preferences.
     */
    public abstract VipMetaDataManager getMetaDataBind();

    public abstract String getCompanyKey();

    public abstract String getAppKey();

    public abstract String getVisitorKey();

    public abstract void setChatParams(ChatParamConfig paramConfig);

    public abstract void setExtraParams(ExtraParamConfig paramConfig);

    public abstract ExtraParamConfig getExtraParams();

    public abstract ChatParamConfig getChatParams();

    public abstract String getTalkId();

    public abstract void setWorkOrderToken(WorkOrderToken workOrderToken);

    public abstract WorkOrderToken getWorkOrderToken();

    public abstract int getScreenType();

    public abstract boolean isConnected();

}
