package com.landaria.echatsdk.core.model;

import java.io.Serializable;

/**
 * A visitor event (a page or product the visitor looks at), pushed to the server as JSON or handed
 * to the chat page with the chat params.
 */
public class VisEvt implements Serializable {
    private String eventId;
    private String title;
    private String content;
    private String imageUrl;
    private String url;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
