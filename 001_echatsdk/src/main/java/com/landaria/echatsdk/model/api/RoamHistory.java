/*
 * Lists the talks stored for one company as underscore-joined strings, with getters only and no
 * setters.
 */
package com.landaria.echatsdk.model.api;

import com.landaria.echatsdk.model.BaseModel;

import java.util.List;

/**
 * One company's talk history list, entries "talkType_talkId_minMid_maxMid_datetime".
 */
public class RoamHistory extends BaseModel {
    private long companyId;
    private List<String> history;

    public long getCompanyId() {
        return companyId;
    }

    public List<String> getHistory() {
        return history;
    }
}
