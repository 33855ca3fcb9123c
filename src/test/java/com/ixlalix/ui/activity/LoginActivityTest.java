/*
 * Robolectric tests of the sign-in screen. The first test signs in a named account through the Run
 * helpers and checks three things: the stored user carries the Facebook id, a launcher opened
 * while signed in goes on to MainActivity, and signing in again after logging out reuses the same
 * user. The second test removes the account and expects a loginError toast, no new screen and no
 * current user.
 */
package com.ixlalix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixlalix.R;
import com.ixlalix.Run;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

  @Test
  public void namedAccountSignsInOnceAsOneUserWithItsFacebookId() throws Exception {
    String name = Run.unique("Ann");
    Run.signIn("1001", name);
    // The account's name is stored as the username, so the query finds the user that signIn
    // created.
    ParseUser user = ParseUser.getQuery().whereEqualTo("username", name).getFirst();
    assertEquals("1001", user.get("facebookId"));
    assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());

    // Signed in: the launcher goes straight home.
    Run.follow(Robolectric.buildActivity(LoginActivity.class).setup().get(), MainActivity.class);

    // Signing in with the same id and name again must find the existing user rather than make a
    // second one, so the object ids must match.
    ParseUser.logOut();
    Run.signIn("1001", name);
    assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
  }

  @Test
  public void noAccountNamedFailsAndStays() {
    // With both properties cleared, the sign-in has no named account, which this test expects to
    // fail.
    System.clearProperty("facebook.id");
    System.clearProperty("facebook.name");
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    login.findViewById(R.id.loginButton).performClick();
    // Idling runs callbacks posted to the main looper, such as the stub Request's answer, so the
    // toast exists before it is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loginError), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(login).getNextStartedActivity());
    assertNull(ParseUser.getCurrentUser());
  }

}
