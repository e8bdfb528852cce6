/*
 * Reports this connect module's version as a fixed string literal.
 */
package com.landaria.echatsdk.connect;

public class Version {

  public static String version() {
    return "1.3.4.0";
  }

}
