/*
 * Lists users who are checked into rides near the device, in a grid whose items open that user's
 * Facebook page. onCreate connects the LocationClient, and its connection callback queries rides
 * within 10 miles of the last known location. retrieveRides passes any results to retrieveRiders,
 * which gathers the riders' ids and queries those users for RiderAdapter. Once the query chain
 * ends, on any outcome, the progress bar is hidden.
 */
package com.ixlalix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixlalix.R;
import com.ixlalix.constant.Constants;
import com.ixlalix.ui.adapter.RiderAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FindRidersActivity extends Activity
{
    /**
     * Miles, passed to whereWithinMiles.
     */
    private static final int RADIUS = 10;
    
    private LocationClient locationClient;
    private ProgressBar    progressBar;
    private RiderAdapter   riderAdapter;

    private GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {
        
        @Override
        public void onConnected(Bundle bundle) {
            Location location = locationClient.getLastLocation();
            // With no known fix the search does not start.
            if (location == null) {
                showToast(R.string.locationError);
            } else {
                retrieveRides(
                    locationClient.getLastLocation().getLatitude(),
                    locationClient.getLastLocation().getLongitude(),
                    RADIUS
                );  
            }
        }
        
        @Override
        public void onDisconnected() {
        }
    };
    
    private GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {
        
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_riders);
                
        locationClient = new LocationClient(this, connectionCallbacks, connectionFailedListener);
        progressBar = (ProgressBar) findViewById(R.id.findRidersProgress);
        
        GridView findRidersGridView = (GridView) findViewById(R.id.findRidersGridView);
        riderAdapter = new RiderAdapter(this);
        findRidersGridView.setAdapter(riderAdapter);
        findRidersGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ParseUser user = (ParseUser) riderAdapter.getItem(position);
                Object facebookId = user.get("facebookId");
                // The URL is Constants.FACEBOOK followed by the user's facebookId, opened by
                // whatever app handles ACTION_VIEW for it.
                String url = Constants.FACEBOOK + facebookId; 
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        showToast(R.string.findRiders);
        locationClient.connect();
    }
    
    @Override 
    public void onStop() {
        locationClient.disconnect();
        super.onStop();
    }
    
    private void retrieveRides(double latitude, double longitude, double radius) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Ride");
        ParseGeoPoint geoPoint = new ParseGeoPoint(latitude, longitude);
        query.whereWithinMiles("location", geoPoint, radius);
        query.findInBackground(new FindCallback<ParseObject>() { 
            
            @Override
            public void done(List<ParseObject> rides, ParseException e) {
                if (e == null) {
                    // Only a non-empty result goes on to the user query; the progress bar stays
                    // visible until that second query returns.
                    if (rides.size() != 0) {
                        retrieveRiders(rides);    
                    } else {
                        progressBar.setVisibility(View.GONE);
                        showToast(R.string.findRidersEmptyRides);
                    }        
                } else {
                    progressBar.setVisibility(View.GONE);
                    showToast(R.string.findRidersError);
                }
            }
        });
    }
    
    private void retrieveRiders(List<ParseObject> rides) {
        // A set makes a rider checked into several nearby rides appear once; e.g. riders [a, b]
        // and [b, c] give {a, b, c}.
        Set<String> riderIds = new HashSet<String>();
        for (ParseObject ride : rides) {
            List<String> riders = (ArrayList<String>) ride.get("riders");
            // A ride without a riders list adds nobody.
            if (riders == null) {
                riders = new ArrayList<String>();
            }
            for (String riderId : riders) {
                riderIds.add(riderId);   
            }
        }
        // The current user is dropped so the grid shows only other riders.
        riderIds.remove(ParseUser.getCurrentUser().getObjectId());
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereContainedIn("objectId", riderIds);
        query.findInBackground(new FindCallback<ParseUser>() { 
            
            @Override
            public void done(List<ParseUser> riders, ParseException e) {
                // Hidden before branching so every outcome of the second query ends the progress
                // display.
                progressBar.setVisibility(View.GONE);
                if (e == null) {
                    if (riders.size() != 0) {
                        riderAdapter.setContent(riders);    
                    } else {
                        showToast(R.string.findRidersEmpty);
                    } 
                } else {
                    showToast(R.string.findRidersError);
                }
            }
        });
    }
    
    private void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
