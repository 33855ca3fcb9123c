/* Stand-in for Facebook sign-in (Facebook SDK 3): a Facebook profile. */
package com.facebook.model;

public interface GraphUser {

    String getId();

    String getName();
}
