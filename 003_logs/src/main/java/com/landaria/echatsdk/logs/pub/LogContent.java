package com.landaria.echatsdk.logs.pub;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content of one collected log: what happened (event), where it came from (source, e.g.
 * "chat", "h5", "back_end") and the details. toJSON() is what LogManager stores as the record
 * content; a null part is left out.
 */
public class LogContent {
    private final String event;
    private final String source;
    private final String detail;

    public LogContent(String event) {
        this(event, null, null);
    }

    public LogContent(String event, String source, String detail) {
        this.event = event;
        this.source = source;
        this.detail = detail;
    }

    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("event", event);
            json.putOpt("source", source);
            json.putOpt("detail", detail);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
