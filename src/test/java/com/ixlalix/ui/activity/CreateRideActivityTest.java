/*
 * Tests the ride form against the live server. One test creates a ride from every field and reads
 * it back, one edits an existing ride from its map dialog, and one checks when the save button
 * appears. Both save paths first end the Parse session, to show that a failed save leaves the
 * button usable. Each server check queries the stored Ride itself rather than reading the screen.
 */
package com.ixlalix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.ixlalix.R;
import com.ixlalix.Run;
import com.ixlalix.util.DateUtil;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateRideActivityTest {

  @Test
  public void createdRideIsStoredWithEveryFieldTyped() throws Exception {
    String user = Run.unique("Cy");
    MainActivity home = Run.signIn("3001", user);
    LatLng place = Run.somewhere();
    Run.setLocation(place);
    home.findViewById(R.id.mainCreate).performClick();
    CreateRideActivity create = Run.follow(home, CreateRideActivity.class);
    String name = Run.unique("Loop");
    // The form centres its map on the device's location, and waiting for that also gives the
    // marker hint toast time to appear.
    Run.until(() -> place.equals(Run.map(create).getCameraPosition().target));
    assertEquals(create.getString(R.string.createRideMarker), ShadowToast.getTextOfLatestToast());

    text(create, R.id.createRideName).setText(name);
    text(create, R.id.createRideDistance).setText("20");
    text(create, R.id.createRideHour).setText("12");
    text(create, R.id.createRideMinute).setText("30");
    text(create, R.id.createRideNote).setText("Bring lights");
    ((Switch) create.findViewById(R.id.createRideAmPm)).setChecked(true);
    ((CheckBox) create.findViewById(R.id.createRideRecurring)).setChecked(true);
    ((Spinner) create.findViewById(R.id.createRideType)).setSelection(2);
    ((Spinner) create.findViewById(R.id.createRideSpeed)).setSelection(3);
    // Day box 2 is checked; the assertions below expect it to stand for the date two days ahead
    // and for daysWithOffset().get(2).
    day(create, 2).setChecked(true);
    Run.map(create).longPress(place);
    // A condition that is already true still idles the main looper once, so the long press is
    // handled before saving.
    Run.until(() -> true);
    View save = create.findViewById(R.id.createRideButton);
    // A save that fails, as with an ended session, leaves the button to try again once signed in.
    Run.endSession();
    save.performClick();
    Run.until(() -> create.getString(R.string.createRideError).equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(save.isEnabled());
    // Signing in again with the same Facebook id gives a fresh session, and the same form object
    // is reused, so its fields and marker carry over.
    ParseUser.logOut();
    Run.signIn("3001", user);
    save.performClick();
    Run.until(create::isFinishing);
    assertEquals(create.getString(R.string.createRideSuccess), ShadowToast.getTextOfLatestToast());

    // Run.unique names make this lookup find only this run's ride on a server that keeps old data.
    ParseObject ride = ParseQuery.getQuery("Ride").whereEqualTo("name", name).getFirst();
    assertEquals(2, ride.getInt("type"));
    assertEquals(3, ride.getInt("speed"));
    assertEquals("20", ride.getString("distance"));
    assertEquals(Arrays.asList(DateUtil.daysWithOffset().get(2).intValue()), ride.getList("days"));
    // 12 pm is noon.
    Calendar noon = Calendar.getInstance();
    noon.add(Calendar.DAY_OF_YEAR, 2);
    noon.set(Calendar.HOUR_OF_DAY, 12);
    noon.set(Calendar.MINUTE, 30);
    // Both sides are cut to whole minutes, since this Calendar keeps the current seconds and
    // milliseconds.
    assertEquals(noon.getTimeInMillis() / 60000, ride.getDate("date").getTime() / 60000);
    assertEquals("12", ride.getString("hour"));
    assertEquals("30", ride.getString("minute"));
    assertTrue(ride.getBoolean("pm"));
    assertEquals(place.latitude, ride.getParseGeoPoint("location").getLatitude(), 1e-9);
    assertEquals(place.longitude, ride.getParseGeoPoint("location").getLongitude(), 1e-9);
    // The creator is the account signed in on the second try.
    assertEquals(ParseUser.getCurrentUser().getObjectId(), ride.getString("creator"));
    assertTrue(ride.getBoolean("recurring"));
    assertEquals(Collections.emptyList(), ride.getList("riders"));
    assertEquals("Bring lights", ride.getString("note"));
  }

  @Test
  public void creatorEditsTheSameRideFromItsDialog() throws Exception {
    MainActivity home = Run.signIn("3002", Run.unique("Di"));
    LatLng place = Run.somewhere();
    // The current user, signed in just above, becomes the ride's creator.
    ParseObject saved = Run.ride(Run.unique("Hills"), place);
    saved.put("type", 2);
    // A rider is stored so the update can be shown to leave the riders list as it was.
    saved.put("riders", Arrays.asList(Run.unique("rider")));
    saved.save();
    FindRideActivity find = Run.openRide(home, place);
    Dialog dialog = ShadowDialog.getLatestDialog();
    View edit = dialog.findViewById(R.id.checkInEdit);
    // The edit button only becomes visible some time after the dialog shows, so the test waits for
    // it.
    Run.until(() -> edit.getVisibility() == View.VISIBLE);
    edit.performClick();
    assertFalse(dialog.isShowing());

    CreateRideActivity create = Run.follow(find, CreateRideActivity.class);
    assertEquals(saved.getString("name"), text(create, R.id.createRideName).getText().toString());
    assertEquals(2, ((Spinner) create.findViewById(R.id.createRideType)).getSelectedItemPosition());
    assertEquals(place, Run.map(create).getCameraPosition().target);
    View update = create.findViewById(R.id.updateRideButton);
    // The update button stays hidden until something in the prefilled form changes.
    assertEquals(View.GONE, update.getVisibility());
    String name = Run.unique("Hills");
    text(create, R.id.createRideName).setText(name);
    day(create, 4).setChecked(true);
    assertEquals(View.VISIBLE, update.getVisibility());
    update.performClick();
    Run.until(create::isFinishing);
    assertEquals(create.getString(R.string.createRideEditSuccess), ShadowToast.getTextOfLatestToast());

    ParseObject ride = ParseQuery.getQuery("Ride").get(saved.getObjectId());
    assertEquals(name, ride.getString("name"));
    assertEquals(2, ride.getInt("type"));
    assertEquals(Arrays.asList(DateUtil.daysWithOffset().get(4).intValue()), ride.getList("days"));
    // Type and riders, which the form did not touch, keep their stored values.
    assertEquals(saved.getList("riders"), ride.getList("riders"));

    // A save that fails, as with an ended session, leaves the button to try again.
    CreateRideActivity again = Robolectric.buildActivity(CreateRideActivity.class, create.getIntent()).setup().get();
    // The rebuilt form, opened from the same Intent, gets a change to update so that the failing
    // save can be pressed.
    day(again, 4).setChecked(true);
    Run.endSession();
    again.findViewById(R.id.updateRideButton).performClick();
    Run.until(() -> again.getString(R.string.createRideError).equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(again.findViewById(R.id.updateRideButton).isEnabled());
  }

  @Test
  public void saveShowsOnlyWhenAllIsSetWithClampedTimeAndOneDay() throws Exception {
    // No sign-in is needed here because nothing is saved, so the activity is built directly.
    CreateRideActivity create = Robolectric.buildActivity(CreateRideActivity.class).setup().get();
    View button = create.findViewById(R.id.createRideButton);
    text(create, R.id.createRideName).setText("Loop");
    text(create, R.id.createRideDistance).setText("20");
    text(create, R.id.createRideHour).setText("15");
    text(create, R.id.createRideMinute).setText("75");
    // Out-of-range entries are clamped in place: hour 15 shows as 12 and minute 75 as 59.
    assertEquals("12", text(create, R.id.createRideHour).getText().toString());
    assertEquals("59", text(create, R.id.createRideMinute).getText().toString());
    Run.map(create).longPress(new LatLng(1, 2));
    // With no day chosen, the button stays hidden even though every other field is set.
    assertEquals(View.GONE, button.getVisibility());

    day(create, 1).setChecked(true);
    assertEquals(View.VISIBLE, button.getVisibility());
    day(create, 3).setChecked(true);
    // Days act as a single choice: checking day 3 unchecks day 1.
    assertFalse(day(create, 1).isChecked());
    assertEquals(View.VISIBLE, button.getVisibility());
    day(create, 3).setChecked(false);
    assertEquals(View.GONE, button.getVisibility());

    day(create, 3).setChecked(true);
    text(create, R.id.createRideName).setText("");
    assertEquals(View.GONE, button.getVisibility());
    text(create, R.id.createRideName).setText("Loop");
    text(create, R.id.createRideMinute).setText("");
    // An emptied name or an emptied minute hides the button again.
    assertEquals(View.GONE, button.getVisibility());
  }

  private static EditText text(CreateRideActivity create, int id) {
    return (EditText) create.findViewById(id);
  }

  private static CheckBox day(CreateRideActivity create, int i) {
    // Day boxes are found by building the id's name, so day(create, 2) looks up createRideDay2.
    return (CheckBox) create.findViewById(create.getResources().getIdentifier("createRideDay" + i, "id", create.getPackageName()));
  }

}
