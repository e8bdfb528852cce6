package com.landaria.echatsdk.sdk.pro;

/**
 * mt = 648, the visitor left the queue. Stored and forwarded by its bin flags.
 */
public class TalkRemoveListener extends DataStreamHandler {
}
