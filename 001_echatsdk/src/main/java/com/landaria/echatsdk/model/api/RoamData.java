/*
 * Carries one talk's messages as raw maps of field names to values, with the company and talk they
 * belong to; previousTalk names the talk before it in the same underscore-joined form.
 */
package com.landaria.echatsdk.model.api;

import com.landaria.echatsdk.model.BaseModel;

import java.util.List;
import java.util.Map;

/**
 * The full messages of one talk, with the talk before it as "talkType_talkId_minMid_maxMid_datetime".
 */
public class RoamData extends BaseModel {
    private long companyId;
    private String talkType;
    private String talkId;
    private String previousTalk;
    /**
     * Messages stay untyped maps, so readers pick each field by key and cast the value themselves.
     */
    private List<Map<String, Object>> message;

    public long getCompanyId() {
        return companyId;
    }

    public String getTalkType() {
        return talkType;
    }

    public String getTalkId() {
        return talkId;
    }

    public String getPreviousTalk() {
        return previousTalk;
    }

    public List<Map<String, Object>> getMessage() {
        return message;
    }
}
