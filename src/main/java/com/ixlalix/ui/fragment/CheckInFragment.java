/*
 * Shows a dialog describing the ride in SharedData.currentRide and lets the user check in to it or
 * out of it. onAttach must run before a button is pressed, because it stores the host activity as
 * the listener that the positive button calls. onCreateDialog fills the layout from the ride's
 * fields. It then starts a background user query whose callback fills the creator row and shows
 * the edit button to the ride's creator. The ride and the creator that was found are kept in
 * fields so that the click handlers can reach them.
 */
package com.ixlalix.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalix.R;
import com.ixlalix.constant.Api;
import com.ixlalix.constant.Constants;
import com.ixlalix.event.CheckInDialogListener;
import com.ixlalix.model.Ride;
import com.ixlalix.model.User;
import com.ixlalix.ui.activity.CreateRideActivity;
import com.ixlalix.ui.activity.ParticipantsActivity;
import com.ixlalix.util.DateUtil;
import com.ixlalix.util.RoundedPicture;
import com.ixlalix.util.SharedData;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CheckInFragment extends DialogFragment {

    /**
     * Whether the user was already checked in when the dialog was built; it fixes both the
     * positive button's label and which listener method that button calls.
     */
    private boolean checkedIn;
    private ParseObject ride;
    /**
     * Set by the creator query callback; null until that query returns a match.
     */
    private ParseUser rideCreator;
    /**
     * Held weakly so the dialog does not keep the host activity alive; set in onAttach.
     */
    private WeakReference<CheckInDialogListener> listener;

    /**
     * Builds the dialog showing the details of the current ride.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The ride comes from shared static state rather than from fragment arguments, so it must
        // be set before the dialog is shown.
        ride = SharedData.currentRide;
        checkedIn = User.isAlreadyCheckedIn(ride);
        // Get layout
        final View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_checkin, null);
        builder.setTitle(R.string.checkInTitle)
                .setView(view)
                .setPositiveButton(checkedIn ? R.string.checkOut : R.string.checkIn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (checkedIn) {
                            listener.get().onCheckOut();
                        } else {
                            listener.get().onCheckIn();
                        }
                    }
                })
                .setNegativeButton(R.string.checkInCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing.
                    }
                });
        // Set ride name
        TextView eventView = (TextView) view.findViewById(R.id.checkInName);
        eventView.setText(getString(R.string.checkInName, (String) ride.get("name")));
        // Set event type
        TextView typeView = (TextView) view.findViewById(R.id.checkInType);
        // The ride stores its type as an integer index into Ride.Type.values(), so 1 picks the
        // second constant; that constant's property is a string resource id.
        String rideType = getString(Ride.Type.values()[(Integer) ride.get("type")].getProperty());
        typeView.setText(getString(R.string.checkInType, rideType));
        // Set event speed
        TextView speedView = (TextView) view.findViewById(R.id.checkInSpeed);
        // Speed uses the same scheme: the stored integer indexes Ride.Speed.values() to get a
        // string resource.
        String rideSpeed = getString(Ride.Speed.values()[(Integer) ride.get("speed")].getProperty());
        speedView.setText(getString(R.string.checkInSpeed, rideSpeed));
        // Set event distance
        TextView distanceView = (TextView) view.findViewById(R.id.checkInDistance);
        // The distance is shown as stored, with the unit appended, so 12 becomes "12 miles".
        distanceView.setText(getString(R.string.checkInDistance, ride.get("distance") + " miles"));
        // Set event day
        TextView dayView = (TextView) view.findViewById(R.id.checkInDay);
        List<Integer> days = (ArrayList<Integer>) ride.get("days");
        String recurring = "";
        // For recurring rides, the recurring text goes after the day names; the unboxing cast
        // needs the field to be present.
        if ((boolean) ride.get("recurring")) {
            recurring = getString(R.string.checkInRecurring);
        }
        // The days are ints with 0 for Sunday, and each becomes a short name followed by a space,
        // so [1, 3] gives "Mon Wed " in an English locale.
        dayView.setText(getString(R.string.checkInDay, DateUtil.buildDaysList(days))
                + recurring);
        // Set event time
        TextView timeView = (TextView) view.findViewById(R.id.checkInTime);
        // The minute has two digits, so a ride at 7 and 5 minutes reads "7:05".
        timeView.setText(getString(R.string.checkInTime, ride.get("hour") + ":"
                + String.format("%02d", Integer.parseInt((String) ride.get("minute")))
                + Ride.getAmPm((boolean) ride.get("pm"))));
        // Set event note
        TextView noteView = (TextView) view.findViewById(R.id.checkInNote);
        String note = (String) ride.get("note");
        // With no note, the view keeps whatever text the layout gives it.
        if (note != null && note.length() > 0) {
            noteView.setText(getString(R.string.checkInNote, note));
        }
        // Set event participants
        Button button = (Button) view.findViewById(R.id.checkInParticipants);
        // A ride without a "riders" list has no participants.
        int riders = ride.get("riders") == null ? 0 : ((ArrayList<String>) ride.get("riders")).size();
        // With no riders, the button is disabled and relabelled, so the click listener set below
        // never fires.
        if (riders == 0) {
            button.setEnabled(false);
            button.setText(R.string.checkInZero);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ParticipantsActivity.class));
            }
        });
        // Set edit button
        Button editButton = (Button) view.findViewById(R.id.checkInEdit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog before opening the ride editor, and passes an EDIT extra
                // set to true.
                getDialog().dismiss();
                Intent intent = new Intent(getActivity(), CreateRideActivity.class);
                intent.putExtra("EDIT", true);
                startActivity(intent);
            }
        });
        // Set event creator
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.checkInCreator);
        // Runs in the background, so the creator row is filled only after this method has returned
        // the dialog.
        retrieveCreator(linearLayout);
        final Dialog dialog = builder.create();
        // Lets a tap outside the dialog close it without calling the listener, as the cancel
        // button does.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for a host that does not implement CheckInDialogListener, and the
            // rethrown exception names that host in its message.
            listener = new WeakReference<CheckInDialogListener>((CheckInDialogListener) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CheckInDialogListener");
        }
    }

    private void retrieveCreator(final LinearLayout linearLayout) {
        ParseQuery<ParseUser> parseQuery = ParseUser.getQuery();
        // Matches users whose objectId equals the ride's "creator" field; only the first result is
        // used.
        parseQuery.whereEqualTo("objectId", ride.get("creator"));
        parseQuery.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> list, ParseException e) {
                // On an error or an empty result nothing changes, and the creator row and the edit
                // button stay as the layout sets them.
                if (e == null && list.size() != 0) {
                    rideCreator = list.get(0);
                    ImageView creatorPictureView = (ImageView) linearLayout.findViewById(R.id.checkInCreatorPicture);
                    // Puts the creator's "facebookId" into the image URL pattern; Picasso then
                    // loads the image and RoundedPicture rounds it.
                    String url = String.format(Api.FACEBOOK_IMAGE, rideCreator.get("facebookId"));
                    // The row's own context: the dialog may be gone, and getActivity() null, by now.
                    Picasso.with(linearLayout.getContext())
                            .load(url).transform(new RoundedPicture()).into(creatorPictureView);
                    TextView creatorNameView = (TextView) linearLayout.findViewById(R.id.checkInCreatorName);
                    creatorNameView.setText(rideCreator.getUsername());
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the row opens a view intent on a profile link built from the
                            // same facebookId.
                            String uri = Constants.FACEBOOK + rideCreator.get("facebookId");
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                        }
                    });
                    // Only the ride's creator, matched by username against the signed-in user,
                    // sees the edit button, which is looked up inside the creator row.
                    if (rideCreator.getUsername().equals(ParseUser.getCurrentUser().getUsername())) {
                        Button editRide = (Button) linearLayout.findViewById(R.id.checkInEdit);
                        editRide.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
}
