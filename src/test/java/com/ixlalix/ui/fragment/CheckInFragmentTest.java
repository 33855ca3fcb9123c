/*
 * Robolectric tests of the check-in dialog that opens from a ride's marker. The first test shows a
 * ride made by one user to another user and checks each formatted row, the disabled participants
 * button, the hidden edit control and the creator link. The second test checks a ride in and then
 * out, comparing the server's riders and checkedIn lists after each step, and then fails a
 * check-in once the session ends. The checkInOrOut helper presses the positive button and waits
 * for the progress view and the answer toast.
 */
package com.ixlalix.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlalix.R;
import com.ixlalix.Run;
import com.ixlalix.ui.activity.FindRideActivity;
import com.ixlalix.ui.activity.MainActivity;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckInFragmentTest {

  @Test
  public void dialogShowsTheRideAndItsCreatorButNoEditToOthers() throws Exception {
    String creator = Run.unique("Hal");
    Run.signIn("8001", creator);
    LatLng place = Run.somewhere();
    ParseObject ride = Run.ride("Dawn patrol", place);
    // Type 2 is shown as "Mountain" and speed 3 as "Fast".
    ride.put("type", 2);
    ride.put("speed", 3);
    ride.put("distance", "12");
    // Days 1 and 3 are shown as "Mon Wed", and recurring adds "(every week)".
    ride.put("days", Arrays.asList(1, 3));
    ride.put("recurring", true);
    // Minute "5" is shown zero-padded as ":05", and pm adds the "pm" suffix.
    ride.put("minute", "5");
    ride.put("pm", true);
    ride.put("note", "Lights");
    Run.save(ride);
    ParseUser.logOut();

    MainActivity home = Run.signIn("8002", Run.unique("Ivy"));
    FindRideActivity find = Run.openRide(home, place);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Name: Dawn patrol", text(dialog, R.id.checkInName));
    assertEquals("Type: Mountain", text(dialog, R.id.checkInType));
    assertEquals("Speed: Fast", text(dialog, R.id.checkInSpeed));
    assertEquals("Distance: 12 miles", text(dialog, R.id.checkInDistance));
    assertEquals("Day: Mon Wed (every week)", text(dialog, R.id.checkInDay));
    assertEquals("Time: 7:05pm", text(dialog, R.id.checkInTime));
    assertEquals("Note: Lights", text(dialog, R.id.checkInNote));
    Button participants = (Button) dialog.findViewById(R.id.checkInParticipants);
    // For this ride the participants button is disabled and reads the checkInZero text.
    assertFalse(participants.isEnabled());
    assertEquals(find.getString(R.string.checkInZero), participants.getText().toString());
    // The viewer is not on the ride, so the positive button offers to check in.
    assertEquals(find.getString(R.string.checkIn), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

    // The creator's name arrives from the server after the dialog shows, so the test waits for it.
    Run.until(() -> creator.equals(text(dialog, R.id.checkInCreatorName)));
    // The edit control is hidden because the viewer did not create the ride.
    assertEquals(View.GONE, dialog.findViewById(R.id.checkInEdit).getVisibility());
    dialog.findViewById(R.id.checkInCreator).performClick();
    assertEquals("http://www.facebook.com/8001", shadowOf(find).getNextStartedActivity().getData().toString());
  }

  @Test
  public void riderChecksInThenOutOnTheServer() throws Exception {
    MainActivity home = Run.signIn("8003", Run.unique("Jo"));
    LatLng place = Run.somewhere();
    ParseObject ride = Run.ride("Night ride", place);
    // With no riders list stored, checking in must start a new list.
    ride.remove("riders");
    Run.save(ride);
    String rider = ParseUser.getCurrentUser().getObjectId();

    Run.setLocation(place);
    home.findViewById(R.id.mainFind).performClick();
    FindRideActivity find = Run.follow(home, FindRideActivity.class);
    // Cancelled at once, the dialog still gets its creator row filled, unseen.
    Run.until(() -> Run.map(find).tapMarkerAt(place));
    // The dialog is a fragment, so pending transactions are run to make it show before it is read.
    find.getSupportFragmentManager().executePendingTransactions();
    AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
    ((DialogFragment) find.getSupportFragmentManager().findFragmentByTag("CheckIn")).dismiss();
    find.getSupportFragmentManager().executePendingTransactions();
    // The creator row of the dismissed dialog must still fill in once the server answers.
    Run.until(() -> text(cancelled, R.id.checkInCreatorName).length() > 0);
    Run.until(() -> Run.map(find).tapMarkerAt(place));
    checkInOrOut(find, R.string.checkIn, R.string.checkInOutDone);
    // After check-in the ride's riders list holds exactly this user.
    assertEquals(Arrays.asList(rider), ParseQuery.getQuery("Ride").get(ride.getObjectId()).getList("riders"));
    // The user's checkedIn list is updated apart from the ride, so the test waits for it.
    Run.until(() -> Arrays.asList(ride.getObjectId()).equals(ParseUser.getQuery().get(rider).getList("checkedIn")));

    Run.until(() -> Run.map(find).tapMarkerAt(place));
    checkInOrOut(find, R.string.checkOut, R.string.checkInOutDone);
    // Checking out leaves an empty riders list rather than removing the field.
    assertEquals(Collections.emptyList(), ParseQuery.getQuery("Ride").get(ride.getObjectId()).getList("riders"));
    Run.until(() -> ParseUser.getQuery().get(rider).getList("checkedIn").isEmpty());

    Run.endSession();
    Run.until(() -> Run.map(find).tapMarkerAt(place));
    // With the session ended, the check-in request fails and the checkInOutError toast is shown.
    checkInOrOut(find, R.string.checkIn, R.string.checkInOutError);
  }

  /** Presses the dialog's positive button, which must read label, and waits for the server's answer. */
  private static void checkInOrOut(FindRideActivity find, int label, int answer) throws Exception {
    // The tap shows the dialog through a fragment, so the test waits until it is showing.
    Run.until(() -> ShadowDialog.getLatestDialog().isShowing());
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(find.getString(label), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    View progress = find.findViewById(R.id.findRideProgress);
    // Check-in and check-out both answer with checkInOutDone, so the toast text alone could match
    // an earlier call, and the progress view's hiding is awaited as well.
    Run.until(() -> progress.getVisibility() == View.GONE
        && find.getString(answer).equals(ShadowToast.getTextOfLatestToast()));
  }

  /**
   * A cast error here means the id does not name a TextView.
   */
  private static String text(AlertDialog dialog, int id) {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }

}
