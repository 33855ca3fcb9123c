/*
 * Tests the grid of other riders near the device against the live server. The first test seeds
 * three riders, signs in a fourth and spreads rides so that a repeated rider, the user, a far ride
 * and a ride with no riders field must all be handled. The second test walks the toasts for no
 * rides, no other rider and a failed request.
 */
package com.ixlalix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import com.ixlalix.R;
import com.ixlalix.Run;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindRidersActivityTest {

  @Test
  public void ridersOnRidesNearbyAreListedOnceWithoutTheUser() throws Exception {
    ParseUser a = Run.rider("6201");
    ParseUser b = Run.rider("6202");
    ParseUser c = Run.rider("6203");
    // Each signUp made that rider current, so signing out comes before the user under test signs
    // in.
    ParseUser.logOut();
    MainActivity home = Run.signIn("6200", Run.unique("Ned"));
    String me = ParseUser.getCurrentUser().getObjectId();
    LatLng p = Run.somewhere();
    ParseObject first = Run.ride("first", p);
    first.put("riders", Arrays.asList(me, a.getObjectId()));
    ParseObject second = Run.ride("second", new LatLng(p.latitude + 0.05, p.longitude));
    second.put("riders", Arrays.asList(a.getObjectId(), b.getObjectId()));
    ParseObject far = Run.ride("far", new LatLng(p.latitude + 0.2, p.longitude));
    far.put("riders", Arrays.asList(c.getObjectId()));
    ParseObject bare = Run.ride("bare", p);
    // This ride has no riders field at all, and the listing must still work.
    bare.remove("riders");
    Run.save(first, second, far, bare);

    Run.setLocation(p);
    home.findViewById(R.id.mainFriends).performClick();
    FindRidersActivity riders = Run.follow(home, FindRidersActivity.class);
    GridView grid = (GridView) riders.findViewById(R.id.findRidersGridView);
    Run.until(() -> grid.getAdapter().getCount() > 0);
    Set<String> names = new HashSet<String>();
    for (int i = 0; i < grid.getAdapter().getCount(); i++) {
      names.add(((ParseUser) grid.getAdapter().getItem(i)).getUsername());
    }
    // a appears once although it is on two rides; the user and c, whose ride is 0.2 degrees north,
    // are left out.
    assertEquals(new HashSet<String>(Arrays.asList(a.getUsername(), b.getUsername())), names);

    shadowOf(grid).performItemClick(0);
    // Tapping a rider opens a link built from that rider's stored facebookId.
    assertEquals("http://www.facebook.com/" + ((ParseUser) grid.getAdapter().getItem(0)).get("facebookId"),
        shadowOf(riders).getNextStartedActivity().getData().toString());
  }

  @Test
  public void noRidesNearbyOrNoOtherRiderToast() throws Exception {
    Run.signIn("6300", Run.unique("Oz"));
    LatLng p = Run.somewhere();
    Run.setLocation(p);
    FindRidersActivity riders = Robolectric.buildActivity(FindRidersActivity.class).setup().get();
    Run.until(() -> riders.getString(R.string.findRidersEmptyRides).equals(ShadowToast.getTextOfLatestToast()));

    ParseObject alone = Run.ride("alone", p);
    alone.put("riders", Arrays.asList(ParseUser.getCurrentUser().getObjectId()));
    Run.save(alone);
    // A new activity reruns the search now that a ride exists; riders is used only for its
    // strings.
    Robolectric.buildActivity(FindRidersActivity.class).setup();
    Run.until(() -> riders.getString(R.string.findRidersEmpty).equals(ShadowToast.getTextOfLatestToast()));

    Run.endSession();
    FindRidersActivity failed = Robolectric.buildActivity(FindRidersActivity.class).setup().get();
    Run.until(() -> riders.getString(R.string.findRidersError).equals(ShadowToast.getTextOfLatestToast()));
    // After a failed request, the progress indicator is hidden.
    assertEquals(View.GONE, failed.findViewById(R.id.findRidersProgress).getVisibility());
  }

}
