/*
 * Extends DataStreamHandler without changing what it does: both overrides, for incoming channel
 * messages and outgoing sends, pass their arguments straight to the parent implementation.
 */
package com.landaria.echatsdk.sdk.pro;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSession;
import org.cometd.bayeux.client.ClientSessionChannel;

public class EChatCometdExtension extends DataStreamHandler {

  @Override
  public void onMessage(ClientSessionChannel channel, Message message) {
    super.onMessage(channel, message);
  }

  @Override
  public void send(ClientSession remote, String channelId, Message.Mutable message) {
    super.send(remote, channelId, message);
  }
}
