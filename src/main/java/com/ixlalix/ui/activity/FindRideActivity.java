/*
 * Shows rides stored in Parse as markers on a Google map and lets the user check into or out of
 * one. Setup runs as a chain: the map fragment calls onMapReady, which fetches the map and
 * connects the LocationClient. The connection callback zooms to the last known location and
 * queries rides within 15 miles, and the query result places markers. Tapping a marker stores its
 * ride in SharedData.currentRide and opens CheckInFragment, whose onCheckIn or onCheckOut
 * callbacks update that ride's riders list and the user's checkedIn list. The search button and
 * closing FilterFragment both rerun the query over the visible area with the static Filter
 * criteria.
 */
package com.ixlalix.ui.activity;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixlalix.R;
import com.ixlalix.event.CheckInDialogListener;
import com.ixlalix.event.FilterDialogListener;
import com.ixlalix.event.MapListener;
import com.ixlalix.model.Filter;
import com.ixlalix.ui.fragment.CheckInFragment;
import com.ixlalix.ui.fragment.FilterFragment;
import com.ixlalix.ui.fragment.MapFragment;
import com.ixlalix.util.GpsUtil;
import com.ixlalix.util.SharedData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindRideActivity extends FragmentActivity
    implements CheckInDialogListener, FilterDialogListener, MapListener
{
    /**
     * Miles, passed to whereWithinMiles for the first query around the user's location.
     */
    private static final int   INITIAL_SEARCH_RADIUS = 15;
    /**
     * Pixels of padding around the markers' bounds when the camera is fitted to several rides.
     */
    private static final int   MARKER_BOUND_PADDING  = 50;
    /**
     * Miles per meter; searchArea divides a radius in miles by it because CircleOptions takes
     * meters, so 2 miles gives about 3219 m.
     */
    private static final double MILES_CONVERSION = 0.000621371;
    
    /**
     * Set by searchArea and never cleared here, so after the first area search showRides stops
     * moving the camera and leaves the view the user chose.
     */
    private boolean            userSearch;
    /**
     * Maps each marker shown to the ride it stands for, so a marker tap can find its ParseObject;
     * showRides clears it before adding markers for a non-empty result.
     */
    private Map<Marker, ParseObject> rides    = new HashMap<Marker, ParseObject>();
    private GoogleMap          googleMap;
    private LocationClient     locationClient;
    private RelativeLayout     progress;
    private LinearLayout       action;
    private SupportMapFragment supportMapFragment;
    
    private GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {
                                                        
        @Override
        public void onConnected(Bundle bundle) {
            // The findRideAction layout appears only once connected, and connect is called from
            // onMapReady, so googleMap is set by the time it shows.
            action.setVisibility(View.VISIBLE);
            // getLastLocation may return null when no fix is known; zoomTo reports that with a
            // toast instead of querying.
            zoomTo(locationClient.getLastLocation());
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
    
    private GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
        
        // Returning true consumes the tap, so the map skips its default of centering on the marker
        // and opening an info window.
        @Override
        public boolean onMarkerClick(Marker marker) {
            // The ride is handed over through the static SharedData.currentRide, which onCheckIn
            // and onCheckOut read back once CheckInFragment reports the user's choice.
            SharedData.currentRide = rides.get(marker);
            new CheckInFragment().show(getSupportFragmentManager(), "CheckIn");
            return true;            
        }
    };
    
    /**
     * Only the ride save reports back through this callback; the user save runs without one, so
     * the toast and the hidden progress reflect the ride's result alone.
     */
    private SaveCallback saveCallback = new SaveCallback() {
        
        @Override
        public void done(ParseException e) {
            if (e == null) {
                showToast(R.string.checkInOutDone);
            } else {
                showToast(R.string.checkInOutError);
            }
            progress.setVisibility(View.GONE);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filter holds static criteria; clearing it on each creation starts the screen with no
        // day, speed, type or pm restriction.
        Filter.clear();
        setContentView(R.layout.activity_find_ride);        
        showToast(R.string.findRide);
        
        progress = (RelativeLayout) findViewById(R.id.findRideProgress);
        action = (LinearLayout) findViewById(R.id.findRideAction);
        
        Button button = (Button) findViewById(R.id.findRideSearch);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                searchArea();
            }
        });
        final FilterFragment filterFragment = new FilterFragment();
        Button btnFilter = (Button) findViewById(R.id.findRideFilter);
        btnFilter.setOnClickListener(new View.OnClickListener() {
        
            @Override
            public void onClick(View v) {
                filterFragment.show(getSupportFragmentManager(), "Filter");
            }
        });
        
        locationClient = new LocationClient(this, connectionCallbacks, connectionFailedListener);
        
        // On a fresh start a new map fragment is added under the tag GoogleMap; after recreation
        // the fragment manager has restored it, so the tag finds it instead of adding a second
        // one.
        if (savedInstanceState == null) {
            supportMapFragment = MapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.findRideMap, supportMapFragment, "GoogleMap").commit();              
        } else {
            supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag("GoogleMap");
        }
    }
        
    @Override 
    public void onStop() {
        locationClient.disconnect();
        super.onStop();
    }    
    
    @Override
    public void onCheckIn() {
        progress.setVisibility(View.VISIBLE);
        showToast(R.string.checkInWait);
        ParseObject currentRide = SharedData.currentRide;    
        List<String> riders = (ArrayList<String>) currentRide.get("riders");
        // A ride without a riders list gets one, as the user's checkedIn does below.
        if (riders == null) {
            riders = new ArrayList<String>();
        }
        // add does not check for the id, so checking in twice stores it twice, and onCheckOut's
        // remove takes out only one occurrence.
        riders.add(ParseUser.getCurrentUser().getObjectId());
        currentRide.put("riders", riders);
        // saveCallback hides the progress overlay shown at the top of this method.
        currentRide.saveInBackground(saveCallback);
        // Saving into user
        ParseUser user = ParseUser.getCurrentUser();        
        List<String> checkedIn = (List<String>) user.get("checkedIn");
        if (checkedIn == null) {
            checkedIn = new ArrayList<String>();
        }
        checkedIn.add(currentRide.getObjectId());
        user.put("checkedIn", checkedIn);
        user.saveInBackground();
    }
    
    @Override
    public void onCheckOut() {
        progress.setVisibility(View.VISIBLE);
        showToast(R.string.checkOutWait);
        ParseObject currentRide = SharedData.currentRide;    
        // Saving into a ride
        List<String> riders = (ArrayList<String>) currentRide.get("riders");
        if (riders != null) {
            riders.remove(ParseUser.getCurrentUser().getObjectId());
            currentRide.put("riders", riders);
            currentRide.saveInBackground(saveCallback);         
        }
        // Saving into user
        ParseUser user = ParseUser.getCurrentUser();        
        List<String> checkedIn = (List<String>) user.get("checkedIn");
        if (checkedIn != null) {
            checkedIn.remove(currentRide.getObjectId());
            user.put("checkedIn", checkedIn);
            user.saveInBackground();
        }
    }
    
    @Override
    public void onFilterDialogClosed() {
        // Closing the filter dialog reruns the search over the current viewport so the new Filter
        // criteria apply at once.
        searchArea();
    }
    
    @Override
    public void onMapReady() {
        // MapFragment calls this once its map exists, and the location client connects only
        // afterwards, so onConnected can rely on googleMap.
        googleMap = supportMapFragment.getMap();
        googleMap.setMyLocationEnabled(true);
        googleMap.setOnMarkerClickListener(markerClickListener);
        locationClient.connect();
    }
    
    /**
     * Zoom the camera to the location and fetch relevant rides.
     * 
     * @param location
     */
    private void zoomTo(Location location) {
        if (location == null) {
            showToast(R.string.locationError);
        } else {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Zoom 14 is the same level showRides uses for a single ride.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(14).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            retrieveRides(latLng, INITIAL_SEARCH_RADIUS);
        }   
    }
    
    /**
     * Shows the rides on the map and finds the center of the rides and repositions the camera.
     * 
     * @param rides
     */
    private void showRides(List<ParseObject> rides) {
        // An empty result leaves the existing markers and the rides map as they are and only shows
        // a toast.
        if (rides.size() < 1) {
            showToast(R.string.findRideEmpty);
        } else {
            this.rides.clear();
            // current is read once, so every ride is compared with the same moment.
            Calendar cal = Calendar.getInstance();
            Date current = cal.getTime();
            LatLngBounds.Builder builder = new LatLngBounds.Builder(); 
            for (ParseObject ride : rides) {
                // Put the date into a calendar and add one hour
                cal.setTime((Date) ride.get("date"));
                cal.add(Calendar.HOUR, 1);
                // Show the ride unless it ended over an hour ago and isn't recurring
                if (!cal.getTime().before(current) || (Boolean) ride.get("recurring")) {
                    ParseGeoPoint geoPoint = (ParseGeoPoint) ride.get("location");
                    LatLng latLng = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
                    showRide(latLng, ride);
                    // Only shown rides extend the bounds, so hidden past rides do not pull the
                    // camera.
                    builder.include(latLng); 
                }
            }  
            // Viewport to include all markers
            if (!userSearch && !this.rides.isEmpty()) {
                // This counts the shown rides, not all returned ones.
                if (this.rides.size() == 1) {
                    // Bounds built from one point have no extent, so a single ride gets a fixed
                    // zoom around it instead of a bounds fit.
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(builder.build().getCenter()).zoom(14).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    
                } else {
                    // moveCamera jumps without animation to fit every shown marker with
                    // MARKER_BOUND_PADDING pixels at the edges.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), MARKER_BOUND_PADDING));
                }   
            }
        }
    }
    
    /**
     * Adds a marker on the map at the specified coordinates.
     */
    private void showRide(LatLng latLng, ParseObject ride) {
        Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng));
        rides.put(marker, ride);
    }
    
    /**
     * The query runs in the background, and its callback either calls showRides or shows an error
     * toast; radius is in miles.
     */
    private void retrieveRides(LatLng center, double radius) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Ride");
        ParseGeoPoint geoPoint = new ParseGeoPoint(center.latitude, center.longitude);
        query.whereWithinMiles("location", geoPoint, radius);
        // Each list criterion applies only when non-empty, so an empty selection leaves that field
        // unrestricted, while a non-empty one keeps rides whose field matches one of the listed
        // entries.
        if (Filter.day.size() > 0) {
            query.whereContainedIn("days", Filter.day);
        }
        if (Filter.speed.size() > 0) {
            query.whereContainedIn("speed", Filter.speed);
        }
        if (Filter.type.size() > 0) {
            query.whereContainedIn("type", Filter.type);
        }
        // pm restricts only when true; false does not ask for rides with pm false.
        if (Filter.pm) {
            query.whereEqualTo("pm", true);
        }
        query.findInBackground(new FindCallback<ParseObject>() { 
            
            @Override
            public void done(List<ParseObject> rides, ParseException e) {
                if (e == null) {
                  showRides(rides);
                } else {
                  showToast(R.string.findRideError);
                }
            }
        });
    }
    
    private void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Searches for rides within a circle around the current region.
     * Radius will depend of the size of the region.
     */
    private void searchArea() {
        userSearch = true;
        // Removes earlier markers and the previous search circle before the new query draws its
        // own.
        googleMap.clear();
        LatLng center = googleMap.getCameraPosition().target;
        VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
        LatLngBounds latLngBounds = visibleRegion.latLngBounds;
        // This point has the center's latitude but lies on the west edge of the view, so the
        // radius spans from the center to the left side of the screen.
        LatLng expanded = new LatLng(center.latitude, latLngBounds.southwest.longitude);
        // The result is used as miles: whereWithinMiles takes it directly, and the circle converts
        // it to meters.
        double radius = GpsUtil.getDistanceInMiles(center, expanded);
        googleMap.addCircle(new CircleOptions()
                         .center(center)
                         .radius(radius/MILES_CONVERSION)
                         .strokeColor(Color.RED));
       
        retrieveRides(center, radius);
    }
}
