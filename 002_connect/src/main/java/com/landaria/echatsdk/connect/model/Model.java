package com.landaria.echatsdk.connect.model;

/**
 * A message body that can be sent over the connection; it renders itself as JSON.
 */
public interface Model {

  String toJSONString();
}
