/*
 * Robolectric tests of the home screen. The first test checks the consent dialog: declining keeps
 * it open with a toast, accepting closes it, and a later home screen does not ask again. The
 * second checks that each of the four entries starts its own screen. The third checks that logging
 * out clears the current user, finishes home and leads to a login screen that stays put.
 */
package com.ixlalix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.ixlalix.R;
import com.ixlalix.Run;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void consentIsAskedUntilAcceptedThenNotAgain() {
    // A fresh home screen with consent not yet given shows the consent dialog.
    Robolectric.buildActivity(MainActivity.class).setup();
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());

    // Declining must not close the dialog; the user is only told with the consentMustAccept toast.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(dialog.isShowing());
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.consentMustAccept),
        ShadowToast.getTextOfLatestToast());

    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());

    // A second home screen adds no dialog, so the count of shown dialogs stays at the one from the
    // first screen, showing the acceptance is remembered.
    Robolectric.buildActivity(MainActivity.class).setup();
    assertEquals(1, ShadowDialog.getShownDialogs().size());
  }

  @Test
  public void eachEntryOpensItsScreen() {
    MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Both arrays are read by the same index, so entry i must open screen i.
    int[] entries = {R.id.mainCreate, R.id.mainFind, R.id.mainProfile, R.id.mainFriends};
    Class<?>[] screens = {CreateRideActivity.class, FindRideActivity.class, ProfileActivity.class, FindRidersActivity.class};
    for (int i = 0; i < entries.length; i++) {
      home.findViewById(entries[i]).performClick();
      // getNextStartedActivity takes the started intent off the queue, so each pass reads only the
      // one started by its own click.
      assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
  }

  @Test
  public void logOutShowsTheLoginScreenNowAndOnTheNextStart() throws Exception {
    MainActivity home = Run.signIn("4001", Run.unique("Rex"));
    shadowOf(home).clickMenuItem(R.id.actionLogout);
    assertNull(ParseUser.getCurrentUser());
    // Logging out also finishes home, so the back stack does not return to it.
    assertTrue(home.isFinishing());
    LoginActivity login = Run.follow(home, LoginActivity.class);
    assertNotNull(login.findViewById(R.id.loginButton));
    // Signed out, the login screen starts nothing further and waits for the button.
    assertNull(shadowOf(login).getNextStartedActivity());
  }

}
