package com.landaria.echatsdk.sdk.pro;

/**
 * mt = 693, the messages that came while the visitor was offline. Stored and forwarded by their
 * bin flags.
 */
public class UnreadListHandler extends DataStreamHandler {
}
