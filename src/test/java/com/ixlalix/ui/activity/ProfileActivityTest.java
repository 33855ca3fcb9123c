/*
 * Robolectric test of the profile screen. It makes eleven riders and gives one of them an email
 * address. It then signs in a new user who shares a ride with all eleven and has also checked into
 * a ride with no riders list. It checks that the name and level are shown, that editing refuses
 * the taken address and saves new bikes and email to the server, and that the grid shows ten
 * riders while the all-riders screen shows eleven, each opening a Facebook page.
 */
package com.ixlalix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixlalix.R;
import com.ixlalix.Run;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

  @Test
  public void profileIsEditedAndSavedAndShowsTenOfTheRidersMet() throws Exception {
    List<String> riders = new ArrayList<String>();
    for (int i = 0; i < 11; i++) {
      // The ids run "6100" to "6109" and then "61010" for i = 10.
      riders.add(Run.rider("610" + i).getObjectId());
    }
    // The address is given to the user the loop left signed in, so it later belongs to another
    // rider.
    String taken = "taken" + System.nanoTime() + "@example.com";
    ParseUser.getCurrentUser().setEmail(taken);
    ParseUser.getCurrentUser().save();
    ParseUser.logOut();
    String name = Run.unique("Pia");
    MainActivity home = Run.signIn("6100", name);
    ParseUser me = ParseUser.getCurrentUser();
    // The ride lists 12 ids, the user's own included; the 10 and 11 counts further down show the
    // user is left out of their own riders.
    riders.add(me.getObjectId());
    ParseObject ride = Run.ride("met", Run.somewhere());
    ride.put("riders", riders);
    ParseObject bare = Run.ride("bare", Run.somewhere());
    // The second ride has no riders list at all, and the profile must still load with it among the
    // check-ins.
    bare.remove("riders");
    Run.save(ride, bare);
    me.put("checkedIn", Arrays.asList(ride.getObjectId(), bare.getObjectId()));
    me.put("level", "Fast");
    me.save();

    home.findViewById(R.id.mainProfile).performClick();
    ProfileActivity profile = Run.follow(home, ProfileActivity.class);
    assertEquals(name, ((TextView) profile.findViewById(R.id.profileName)).getText().toString());
    assertEquals("Fast", ((TextView) profile.findViewById(R.id.profileCurrentLevel)).getText().toString());
    EditText bikes = (EditText) profile.findViewById(R.id.profileBikeView);
    EditText email = (EditText) profile.findViewById(R.id.profileEmailView);
    // Fields start read-only, and the edit button switches between editing and saving.
    assertFalse(bikes.isEnabled());
    View edit = profile.findViewById(R.id.editProfileButton);
    edit.performClick();
    // Another rider's address is refused, and the user is told.
    email.setText(taken);
    edit.performClick();
    // The refused save is reported only by toast, so the test waits for that text.
    Run.until(() -> profile.getString(R.string.profileSaveError).equals(ShadowToast.getTextOfLatestToast()));
    // After the failed save, a further press makes the fields editable again.
    edit.performClick();
    assertTrue(bikes.isEnabled());
    bikes.setText("Steel");
    String address = "pia" + System.nanoTime() + "@example.com";
    email.setText(address);
    edit.performClick();
    assertFalse(bikes.isEnabled());
    // Saving is asynchronous, so the test waits until the server holds the new bikes.
    Run.until(() -> "Steel".equals(ParseUser.getQuery().get(me.getObjectId()).getString("bikes")));
    assertEquals(address, ParseUser.getQuery().get(me.getObjectId()).getEmail());

    GridView grid = (GridView) profile.findViewById(R.id.profileGridView);
    // Of the 11 other riders, the profile grid shows only 10.
    Run.until(() -> grid.getAdapter().getCount() == 10);
    profile.findViewById(R.id.profileAllRiders).performClick();
    RecentRidersActivity all = Run.follow(profile, RecentRidersActivity.class);
    GridView allGrid = (GridView) all.findViewById(R.id.recentRidersGridView);
    // The all-riders screen shows all 11 other riders at once, with no cap.
    assertEquals(11, allGrid.getAdapter().getCount());
    shadowOf(allGrid).performItemClick(3);
    assertEquals("http://www.facebook.com/" + ((ParseUser) allGrid.getAdapter().getItem(3)).get("facebookId"),
        shadowOf(all).getNextStartedActivity().getData().toString());
  }

}
