/*
 * Holds a company id, a talk id and that talk's messages as raw field maps, exposed through
 * getters only; there are no setters.
 */
package com.landaria.echatsdk.model.api;

import com.landaria.echatsdk.model.BaseModel;

import java.util.List;
import java.util.Map;

/**
 * The messages of one chat that needs a sync.
 */
public class SyncData extends BaseModel {
    private long companyId;
    private String talkId;
    private List<Map<String, Object>> message;

    public long getCompanyId() {
        return companyId;
    }

    public String getTalkId() {
        return talkId;
    }

    public List<Map<String, Object>> getMessage() {
        return message;
    }
}
