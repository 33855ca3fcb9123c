package com.ixlalix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlalix.R;
import com.ixlalix.constant.Api;
import com.ixlalix.constant.Constants;
import com.ixlalix.ui.adapter.RecentRiderAdapter;
import com.ixlalix.util.RoundedPicture;
import com.ixlalix.util.SharedData;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unused")
public class ProfileActivity extends Activity
{
	private TextView name;
	private TextView currentLocation;
	private TextView currentLevel;

	private EditText about;
	private EditText location;
	private EditText email;
	private EditText phone;
	private EditText bikes;
	private EditText rides;
	private EditText level;
	
	private RecentRiderAdapter recentRiderAdapter;
	
	// Edit mode.
	private boolean editable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		name = (TextView) findViewById(R.id.profileName);
		currentLocation = (TextView) findViewById(R.id.profileLocation);
		currentLevel = (TextView) findViewById(R.id.profileCurrentLevel);
		
		about = (EditText) findViewById(R.id.profileAboutView);
		disableTextField(about);
		
		location = (EditText) findViewById(R.id.profileLocationView);
		disableTextField(location);
		
		email = (EditText) findViewById(R.id.profileEmailView);
		disableTextField(email);

		phone = (EditText) findViewById(R.id.profilePhoneView);
		disableTextField(phone);
		
		bikes = (EditText) findViewById(R.id.profileBikeView);
		disableTextField(bikes);
		
		rides = (EditText) findViewById(R.id.profileRidesView);
		disableTextField(rides);

		level = (EditText) findViewById(R.id.profileLevelView);
		disableTextField(level);

		/**
		 * GridView where the recent rider pictures are displayed by reusing the recent rider item adapter.
		 */
		GridView gridView = (GridView) findViewById(R.id.profileGridView);
		// The adapter starts empty and is filled only after both background queries finish, so the
		// grid may show nothing at first.
		recentRiderAdapter = new RecentRiderAdapter(this);
		gridView.setAdapter(recentRiderAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			/**
			 * Called when the user touches a recent rider picture.
			 */
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// Retrieve user information.
				ParseUser user = (ParseUser) recentRiderAdapter.getItem(position);
				// The user field "facebookId" is appended as is; if it is missing the URL ends in
				// "null".
				String url = Constants.FACEBOOK + user.get("facebookId");
				// Creates and execute intent that will open the browser with Facebook profile URL.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});

		/**
		 * ImageView used to toggle between edit mode.
		 */
		ImageView editProfile = (ImageView) findViewById(R.id.editProfileButton);
		editProfile.setOnClickListener(new View.OnClickListener()
		{
			/**
			 * Called when the user touches the image.
			 */
			@Override
			public void onClick(View view)
			{
				// Fields are enabled before the flag flips, so the next tap sees true and takes
				// the save branch.
				if (editable == false)
				{
					/* User wants to edit profile */
					enableTextField(about);
					enableTextField(email);
					enableTextField(location);
					enableTextField(phone);
					enableTextField(bikes);
					enableTextField(rides);
					enableTextField(level);
				}
				else
				{
					/* User wants to save changes */
					disableTextField(about);
					disableTextField(email);
					disableTextField(location);
					disableTextField(phone);
					disableTextField(bikes);
					disableTextField(rides);
					disableTextField(level);
					// Save data in background.
					saveInfo();
				}

				// Toggled after either branch, so the flag always matches the current field state.
				editable = !editable;
			}
		});

		/**
		 * "All Riders" TextView where we show all riders you ever rode with (if any).
		 */
		TextView allRiders = (TextView) findViewById(R.id.profileAllRiders);
		// Checks if current user used Bonk to connect with other riders.
		boolean hasAllRiders = getRiders();
		if (hasAllRiders)
		{
			gridView.setVisibility(View.VISIBLE);
			allRiders.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The list is set only by a successful non-empty rider query, so taps before
					// that, or after an empty result, do nothing.
					if (SharedData.riders != null)
					{
						// Create intent that will move the user to a second activity where all riders he/she
						// ever rode with will be displayed in a grid.
						startActivity(new Intent(ProfileActivity.this, RecentRidersActivity.class));
					}
				}
			});
		}
		else
		{
			gridView.setVisibility(View.GONE);
		}

		/**
		 * Retrieve current user info.
		 */
		getInfo();

		/**
		 * Display current user profile picture retrieved from Facebook.
		 */
		displayProfilePicture((ImageView) findViewById(R.id.profilePicture));
	}

	/**
	 * Makes the field read-only.
	 * 
	 * @param edit
	 * 		Field to disable
	 */
	private void disableTextField(EditText edit)
	{
		edit.setEnabled(false);
		// TYPE_NULL, not focusable and disabled together stop the keyboard from opening on a
		// read-only field.
		edit.setInputType(InputType.TYPE_NULL);
		edit.setFocusable(false);
		edit.setTextColor(getResources().getColor(android.R.color.black));
	}

	/**
	 * Makes the field editable as plain text.
	 * 
	 * @param edit
	 * 		Field to enable
	 */
	private void enableTextField(EditText edit)
	{
		edit.setEnabled(true);
		edit.setInputType(InputType.TYPE_CLASS_TEXT);
		edit.setFocusable(true);
		// Needed in addition to setFocusable so a touch can focus the field and bring up the
		// keyboard.
		edit.setFocusableInTouchMode(true);
		edit.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Loads current user profile picture in a ImageView (View)
	 * 
	 * @param profilePicture The ImageView view which will show the profile picture
	 */
	private void displayProfilePicture(ImageView profilePicture)
	{
		// Asks the Graph API for the large picture of the stored "facebookId"; RoundedPicture is
		// applied before the image is shown.
		String pictureUrl = String.format(Api.FACEBOOK_IMAGE, ParseUser.getCurrentUser()
				.get("facebookId"));
		Picasso.with(this).load(pictureUrl).transform(new RoundedPicture()).into(profilePicture);
	}

/**
 * Retrieves profile information for current user and shows it on the screen.
 */
private void getInfo()
{
	// Getting current user object.
	ParseUser user = ParseUser.getCurrentUser();
	// Proceed only for valid user.
	if (user != null)
	{
		// Location and level are shown twice: in the header text and in the editable fields.
		name.setText(user.getUsername());
		currentLocation.setText((String) user.get("location"));
		currentLevel.setText((String) user.get("level"));
		
		email.setText(user.getEmail());
		about.setText((String) user.get("about"));
		location.setText((String) user.get("location"));
		phone.setText((String) user.get("phone"));
		bikes.setText((String) user.get("bikes"));
    	// Values are cast to String, so a field stored with another type throws ClassCastException
    	// here.
    	rides.setText((String) user.get("rides"));
    	level.setText((String) user.get("level"));
	}
}

/**
 * Saves profile information entered by the user.
 */
private void saveInfo()
{
	// Getting current user object.
	ParseUser user = ParseUser.getCurrentUser();	
	// Proceed only for valid user.
	if (user != null)
	{
		// Getting data from user input.
        user.setEmail(email.getText().toString());
        user.put("about", about.getText().toString());
        user.put("location", location.getText().toString());
        user.put("phone", phone.getText().toString());
        user.put("bikes", bikes.getText().toString());
        user.put("rides", rides.getText().toString());
        user.put("level", level.getText().toString());
        // Save user data; a failure is told, and the edits stay in the fields.
        user.saveInBackground(new SaveCallback()
		{
			@Override
			public void done(ParseException exception)
			{
				if (exception != null)
				{
					Toast.makeText(ProfileActivity.this, R.string.profileSaveError, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}

/**
 * Retrieves all past ride IDs in which user biked.
 * 
 * @return
 * 			TRUE if the user has checked-in rides, FALSE otherwise
 */
@SuppressWarnings("unchecked")
private boolean getRiders()
{
	// True means only that the user has a "checkedIn" list, even an empty one.
	boolean success = false;
	// Retrieve all ride id values.
	List<String> rides = (List<String>) ParseUser.getCurrentUser().get("checkedIn");
	if (rides != null)
	{
		success = true;
		// Setups a query for the Ride class.
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Ride");
		// Only retrieve objects with key matching any of the values in current user ride list.
		query.whereContainedIn("objectId", rides);
		// Executes the queries and retrieve a full list of ride objects.
		query.findInBackground(new FindCallback<ParseObject>()
		{
			@Override
			public void done(List<ParseObject> result, ParseException exception)
			{
				// On a query error the riders grid is left as it is.
				if (exception == null)
				{
					retrieveRiders(result);
				}
			}
		});
	}
	
	return success;
}

/**
 * Retrieves all riders from all successful ride in past.
 * 
 * @param rides
 * 				All rides user ever took part
 */
@SuppressWarnings("unchecked")
private void retrieveRiders(List<ParseObject> rides)
{
	// A set, so a rider met on several rides is listed once.
	Set<String> ridersIds = new HashSet<String>();

	// For each successful ride, get the riders' ID from riders array (of IDs).
	for (ParseObject ride : rides)
	{
		List<String> riders = (List<String>) ride.get("riders");
		// A ride with no "riders" list adds nobody.
		if (riders == null)
		{
			riders = new ArrayList<String>();
		}
		for (String riderId : riders)
		{
			// Add the rider ID to our set of ID.
			ridersIds.add(riderId);
		}
	}
	// Remove current user from the list of riders.
	ridersIds.remove(ParseUser.getCurrentUser().getObjectId());
	// Now create a new query to retrieve objects on the User class.
	ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
	userQuery.whereContainedIn("objectId", ridersIds);
	// Now execute the query.
	userQuery.findInBackground(new FindCallback<ParseUser>()
	{
		@Override
		public void done(List<ParseUser> result, ParseException exception)
		{
			if (exception == null)
			{
				// Only if list is valid.
				if (result.size() != 0)
				{
					// Before updating the UI, save all data in a shared model.
					SharedData.riders = result;
					/* Copies the retrieved riders for the profile grid. */
					List<ParseUser> limit = new ArrayList<ParseUser>(result);
					/* If riders set has more than 10 elements, show only the first 10. */
					if (result.size() > 10)
					{
						// subList is a view over the copy, not over result, so SharedData.riders
						// stays whole; for 25 riders the grid gets positions 0 to 9.
						limit = limit.subList(0, 10);
					}

					recentRiderAdapter.setContent(limit);
				}
			}
		}
	});
}
}
