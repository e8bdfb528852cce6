package com.landaria.echatsdk.connect.model.send;

/**
 * Test message with text content, et "105".
 */
public class ET105ByTestMessage extends SendMessage {
    private String content;

    public ET105ByTestMessage() {
        et = "105";
    }

    public void setContent(String content) {
        this.content = content;
    }
}
