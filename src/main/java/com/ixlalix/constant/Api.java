/*
 * Holds a Graph API picture URL template whose %s takes an id.
 */
package com.ixlalix.constant;

public class Api {
  public static final String FACEBOOK_IMAGE = "https://graph.facebook.com/%s/picture?type=large";
}
