/* Stand-in for Facebook sign-in (the Parse utils for Facebook SDK 3): signs in the Facebook
 * account that the run names in the system properties facebook.id and facebook.name, as the Parse
 * user of that name on the server; the user is signed up on the account's first sign-in. With no
 * account named, the sign-in fails. */
package com.parse;

import android.app.Activity;

import com.facebook.Session;

public final class ParseFacebookUtils {

    private static Session session = new Session(null, null);

    public static Session getSession() {
        return session;
    }

    /**
     * The activity goes unused here, while the library uses it to show Facebook's login.
     */
    public static void logIn(Activity activity, final LogInCallback callback) {
        final String id = System.getProperty("facebook.id");
        final String name = System.getProperty("facebook.name");
        if (id == null || name == null) {
            callback.done(null, new ParseException(ParseException.OTHER_CAUSE, "No Facebook account named"));
            return;
        }
        // The stand-in's own password for the account's Parse user.
        final String password = "facebook:" + id;
        ParseUser.logInInBackground(name, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (e != null && e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                    final ParseUser newUser = new ParseUser();
                    newUser.setUsername(name);
                    newUser.setPassword(password);
                    newUser.signUpInBackground(new SignUpCallback() {
                        @Override
                        public void done(ParseException e) {
                            finish(e == null ? newUser : null, e);
                        }
                    });
                } else {
                    finish(user, e);
                }
            }

            private void finish(ParseUser user, ParseException e) {
                if (user != null) {
                    // A failed sign-in keeps the previous session.
                    session = new Session(id, name);
                }
                callback.done(user, e);
            }
        });
    }
}
