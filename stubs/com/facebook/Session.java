/* Stand-in for Facebook sign-in (Facebook SDK 3): the session of the Facebook account that
 * ParseFacebookUtils signed in; it holds that account's id and name until closed. */
package com.facebook;

public class Session {

    String id;
    String name;

    /**
     * The SDK's Session is built from a Context instead.
     */
    public Session(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public void closeAndClearTokenInformation() {
        id = null;
        name = null;
    }
}
