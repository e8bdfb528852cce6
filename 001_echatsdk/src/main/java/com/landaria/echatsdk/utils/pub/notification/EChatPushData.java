/*
 * Immutable holder of one pushed message's texts, company, time, icon path and unread count, all
 * set once in the constructor.
 */
package com.landaria.echatsdk.utils.pub.notification;

/**
 * One pushed message for a company's notification.
 */
public class EChatPushData {

    private final String title;
    private final String content;
    private final String companyName;
    private final int companyId;
    private final long timestamp;
    private final String bigIconPath;
    private final int unreadCount;

    /**
     * timestamp is unboxed into the long field, so passing null throws NullPointerException.
     */
    public EChatPushData(String title, String content, String companyName, int companyId, Long timestamp, String bigIconPath, int unreadCount) {
        this.title = title;
        this.content = content;
        this.companyName = companyName;
        this.companyId = companyId;
        // Stored as the primitive long that getTimestamp returns.
        this.timestamp = timestamp;
        this.bigIconPath = bigIconPath;
        this.unreadCount = unreadCount;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getCompanyId() {
        return companyId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getBigIconPath() {
        return bigIconPath;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
