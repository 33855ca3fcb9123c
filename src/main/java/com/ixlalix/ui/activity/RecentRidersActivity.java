package com.ixlalix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixlalix.R;
import com.ixlalix.constant.Constants;
import com.ixlalix.ui.adapter.RecentRiderAdapter;
import com.ixlalix.util.SharedData;
import com.parse.ParseUser;

/**
 * Class used to display riders met by current user in the past.
 */
@SuppressWarnings("unused")
public class RecentRidersActivity extends Activity
{
	// Information model shown in the grid.
	private RecentRiderAdapter recentRiderAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_riders);

		/**
		 * Grid view where all recent riders are shown.
		 */
		GridView gridView = (GridView) findViewById(R.id.recentRidersGridView);
		recentRiderAdapter = new RecentRiderAdapter(this);
		gridView.setAdapter(recentRiderAdapter);
		// The adapter keeps this list itself, not a copy.
		recentRiderAdapter.setContent(SharedData.riders);
		/* Listens to click on recent rider pictures. */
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
				// Opens the rider's Facebook page from the stored "facebookId".
				String url = Constants.FACEBOOK + user.get("facebookId");
				// Creates and execute intent that will open the browser with Facebook profile URL.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});

	}
}
