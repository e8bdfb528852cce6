/*
 * Holds the URLs for the chat screen as the model half of the chat contract. The page URL it
 * returns comes from the H5 resource updater's local index rather than from a stored field; the
 * logo URL is a plain stored string.
 */
package com.landaria.echatsdk.ui.chat;

import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.base.mvp.BaseModel;
import com.landaria.echatsdk.utils.privacy.H5ResAutoUpdateUtils;

public class ChatModel extends BaseModel implements ChatContract.UrlModelContract {

    /**
     * Starts at the bundled asset page; setHtmlUrl overwrites it, but getUrl does not read it.
     */
    public String htmlUrl = "file:///android_asset/index.html";
    public String logoUrl = "";

    @Override
    public void onCreate() {

    }

    @Override
    public void setHtmlUrl(String url) {
        htmlUrl = url;
    }

    @Override
    public String getUrl() {
        // Asks the updater, bound to the application context, for the local index URL each call,
        // so the result can change after resources update.
        return H5ResAutoUpdateUtils.getInstance(EChatCore.getInstance().getApplication()).getLocalIndexUrl();
    }

    @Override
    public void setLogoUrl(String url) {
        logoUrl = url;
    }

    @Override
    public String getLogoUrl() {
        return logoUrl;
    }

}
