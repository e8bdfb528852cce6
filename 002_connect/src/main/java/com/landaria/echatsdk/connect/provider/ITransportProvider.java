package com.landaria.echatsdk.connect.provider;

import org.cometd.client.transport.ClientTransport;

/**
 * Gives the CometD transport for a new BayeuxClient.
 */
public interface ITransportProvider {

  ClientTransport getTransport();
}
