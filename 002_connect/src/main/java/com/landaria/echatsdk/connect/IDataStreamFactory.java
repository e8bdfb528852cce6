package com.landaria.echatsdk.connect;

/**
 * Chooses the data stream for a message: by et for outgoing messages, by mt for incoming ones.
 * ConnectManager loads the implementation (com.landaria.echatsdk.data.DataStreamFactory) by
 * reflection.
 */
public interface IDataStreamFactory {

  IDataStream getDataStream(String et, String mt);

  /**
   * The stream that is told of send results and failed sends.
   */
  IDataStream getDataStreamCallback();

  int getDataStreamVersion();

  void setDataStreamVersion(int dataStreamVersion);

  String getVersion();
}
