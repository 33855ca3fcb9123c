/*
 * Tests the ride map against the live server. Each test places its rides at degree offsets from a
 * random spot through at() and reads the result from the markers the activity holds. shown() reads
 * the activity's private rides map by reflection, open() starts the screen from home and waits for
 * the first markers, and filter() drives the filter dialog by flat row position. Filter state
 * carries over between filter() calls in a test, so each call's clicks toggle the ticks left by
 * the call before.
 */
package com.ixlalix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.ixlalix.R;
import com.ixlalix.Run;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseObject;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindRideActivityTest {

  /**
   * Row position of the pm item, counted as seven day rows, five speeds and five types before it,
   * as this test reckons the dialog's rows.
   */
  private static final int PM = 7 + 5 + 5;

  @Test
  public void currentAndRecurringRidesNearbyLoadAndTheCameraFitsThem() throws Exception {
    MainActivity home = Run.signIn("5001", Run.unique("Eve"));
    LatLng p = Run.somewhere();
    Date past = new Date(System.currentTimeMillis() - 2 * 3600 * 1000);
    ParseObject recurring = Run.ride("recurring", at(p, 0, 0.03));
    recurring.put("date", past);
    recurring.put("recurring", true);
    ParseObject ended = Run.ride("ended", at(p, 0, 0.02));
    ended.put("date", past);
    // The test expects current to show, recurring to show despite its past date, ended to be
    // hidden by its past date, and far, 0.3 degrees north, to lie outside the search.
    Run.save(Run.ride("current", at(p, 0, 0.01)), recurring, ended,
        Run.ride("far", at(p, 0.3, 0)));

    FindRideActivity find = open(home, p);
    assertEquals(names("current", "recurring"), shown(find));
    assertEquals(View.VISIBLE, find.findViewById(R.id.findRideAction).getVisibility());
    LatLng target = Run.map(find).getCameraPosition().target;
    assertEquals(p.latitude, target.latitude, 1e-9);
    // The camera fits the two shown markers, at 0.01 and 0.03 east, so its centre sits at 0.02
    // east.
    assertEquals(p.longitude + 0.02, target.longitude, 1e-9);
  }

  @Test
  public void searchThisAreaLoadsTheRidesInTheVisibleCircleAndKeepsTheCamera() throws Exception {
    MainActivity home = Run.signIn("5002", Run.unique("Fay"));
    LatLng p = Run.somewhere();
    Run.save(Run.ride("near", at(p, 0.01, 0)), Run.ride("north", at(p, 0.3, 0)),
        Run.ride("beyond", at(p, 1, 0)));
    FindRideActivity find = open(home, p);
    assertEquals(names("near"), shown(find));
    // With one ride shown, the camera centres on that ride.
    assertEquals(at(p, 0.01, 0), Run.map(find).getCameraPosition().target);

    // The user zooms out, then searches.
    Run.map(find).moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(p, 8)));
    find.findViewById(R.id.findRideSearch).performClick();
    Run.until(() -> shown(find).size() == 2);
    assertEquals(names("near", "north"), shown(find));
    assertEquals(p, Run.map(find).getCameraPosition().target);
    // Search uses the area the user left on screen and neither moves nor zooms the camera; beyond,
    // a full degree north, stays out.
    assertEquals(8, Run.map(find).getCameraPosition().zoom, 0);
  }

  @Test
  public void eachFilterNarrowsTheRides() throws Exception {
    MainActivity home = Run.signIn("5003", Run.unique("Gus"));
    LatLng p = Run.somewhere();
    ParseObject r1 = Run.ride("r1", at(p, 0, 0.01));
    ParseObject r2 = Run.ride("r2", at(p, 0, 0.02));
    r2.put("days", Arrays.asList(3));
    r2.put("speed", 2);
    r2.put("type", 1);
    r2.put("pm", true);
    ParseObject r3 = Run.ride("r3", at(p, 0, 0.03));
    r3.put("days", Arrays.asList(3));
    r3.put("speed", 4);
    r3.put("type", 4);
    Run.save(r1, r2, r3);
    FindRideActivity find = open(home, p);
    assertEquals(names("r1", "r2", "r3"), shown(find));

    // Only r2 is pm, so ticking pm leaves just r2.
    filter(find, names("r2"), PM);
    // Pm is clicked again to untick it and day 3 is ticked, which matches r2 and r3.
    filter(find, names("r2", "r3"), PM, 3);
    // Type 4 sits at 7 + 5 + 4; with day 3 still ticked, only r3 matches.
    filter(find, names("r3"), 7 + 5 + 4);
    // Unticking day 3 and type 4 and ticking speed 0 at position 7 leaves r1, whose Run.ride speed
    // is 0.
    filter(find, names("r1"), 3, 7 + 5 + 4, 7);
  }

  @Test
  public void noLocationOrNoRidesToast() throws Exception {
    FindRideActivity find = Robolectric.buildActivity(FindRideActivity.class).setup().get();
    // Without a last known location, the screen only shows this toast.
    assertEquals(find.getString(R.string.locationError), ShadowToast.getTextOfLatestToast());
    Run.setLocation(Run.somewhere());
    Robolectric.buildActivity(FindRideActivity.class).setup();
    // A location with no rides near it gives the empty toast; find is used here only for its
    // strings.
    Run.until(() -> find.getString(R.string.findRideEmpty).equals(ShadowToast.getTextOfLatestToast()));
  }

  /** Opens the filter dialog, clicks the items at these positions, and waits for the rides. */
  private static void filter(FindRideActivity find, Set<String> expected, int... positions) throws Exception {
    find.findViewById(R.id.findRideFilter).performClick();
    Run.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    for (int position : positions) {
      // Scrolled into view first, as a user would.
      dialog.getListView().setSelection(position);
      // The idle pass lets the list lay out the scrolled-to row before it is clicked.
      Run.until(() -> true);
      shadowOf(dialog).clickOnItem(position);
    }
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // The rides reload after the dialog closes, so the test waits for the markers to reach the
    // expected set.
    Run.until(() -> shown(find).equals(expected));
  }

  private static FindRideActivity open(MainActivity home, LatLng device) throws Exception {
    Run.setLocation(device);
    home.findViewById(R.id.mainFind).performClick();
    FindRideActivity find = Run.follow(home, FindRideActivity.class);
    // Waiting for any marker means open() suits only tests that saved a ride near the device.
    Run.until(() -> !shown(find).isEmpty());
    return find;
  }

  /** The names of the rides that stand on the map as markers. */
  @SuppressWarnings("unchecked")
  private static Set<String> shown(FindRideActivity find) throws Exception {
    // Only the values of the private rides map are read, as Ride objects, whatever its keys are.
    Field rides = FindRideActivity.class.getDeclaredField("rides");
    rides.setAccessible(true);
    Set<String> names = new HashSet<String>();
    for (ParseObject ride : ((Map<?, ParseObject>) rides.get(find)).values()) {
      names.add(ride.getString("name"));
    }
    return names;
  }

  private static Set<String> names(String... names) {
    return new HashSet<String>(Arrays.asList(names));
  }

  private static LatLng at(LatLng p, double north, double east) {
    // Offsets are in degrees: north adds to latitude and east adds to longitude.
    return new LatLng(p.latitude + north, p.longitude + east);
  }

}
