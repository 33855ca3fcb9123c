package com.ixlalix.constant;

/** Constants that needed to be used all across the places. */
public class Constants {

  /**
   * Parse keys shared by the whole app; the FACEBOOK value is a base profile URL.
   */
  public static final String PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
  public static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
  public static final String FACEBOOK = "http://www.facebook.com/";

}
