/*
 * Robolectric test of the participants grid. One rider signs in and out, and a second signs in and
 * saves a ride listing both of them. The test then opens the ride's dialog and follows its
 * participants button. It waits for the grid to hold both riders, checks the first rider's name
 * and checks that tapping that rider opens their Facebook page.
 */
package com.ixlalix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import com.ixlalix.R;
import com.ixlalix.Run;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ParticipantsActivityTest {

  @Test
  public void gridShowsTheRidersAndATapOpensTheirPage() throws Exception {
    String first = Run.unique("Kim");
    Run.signIn("9001", first);
    String firstId = ParseUser.getCurrentUser().getObjectId();
    // The first rider only needs to exist, so the session is closed before the second rider signs
    // in and creates the ride.
    ParseUser.logOut();
    MainActivity home = Run.signIn("9002", Run.unique("Lou"));
    LatLng place = Run.somewhere();
    ParseObject ride = Run.ride("Group ride", place);
    // The ride's riders are kept as a list of user object ids.
    ride.put("riders", Arrays.asList(firstId, ParseUser.getCurrentUser().getObjectId()));
    Run.save(ride);

    FindRideActivity find = Run.openRide(home, place);
    ShadowDialog.getLatestDialog().findViewById(R.id.checkInParticipants).performClick();
    ParticipantsActivity participants = Run.follow(find, ParticipantsActivity.class);
    GridView grid = (GridView) participants.findViewById(R.id.participantsGridView);
    // The grid fills after the server answers, so the test waits for both entries.
    Run.until(() -> grid.getAdapter().getCount() == 2);
    // The grid's order is not fixed, so the first rider's position is found by object id: 0 if the
    // first item matches, else 1.
    int position = ((ParseUser) grid.getAdapter().getItem(0)).getObjectId().equals(firstId) ? 0 : 1;
    TextView name = (TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.riderName);
    assertEquals(first, name.getText().toString());

    shadowOf(grid).performItemClick(position);
    // The page's address is built from the rider's facebookId, here 9001.
    assertEquals("http://www.facebook.com/9001", shadowOf(participants).getNextStartedActivity().getData().toString());
  }

}
