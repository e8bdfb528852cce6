package com.landaria.echatsdk.connect.model.send;

/**
 * Test message without content, et "107".
 */
public class ET107ByTestMessage extends SendMessage {

    public ET107ByTestMessage() {
        et = "107";
    }
}
