/*
 * Read-only result of the SDK validation: the company id, its version type and the SDK HTML page
 * URL, each exposed only through a getter.
 */
package com.landaria.echatsdk.model.api;

import com.landaria.echatsdk.model.BaseModel;

/**
 * The sdkValidate result.
 */
public class Verified extends BaseModel {
    private long companyId;
    private int companyVersionType;
    private String sdkHtmlUrl;

    public long getCompanyId() {
        return companyId;
    }

    public int getCompanyVersionType() {
        return companyVersionType;
    }

    public String getSdkHtmlUrl() {
        return sdkHtmlUrl;
    }
}
