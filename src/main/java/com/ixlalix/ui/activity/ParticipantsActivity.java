/*
 * Shows the users checked into the ride held in SharedData.currentRide as a grid, where tapping
 * one opens their Facebook page. onCreate starts a user query for the ride's riders ids and then
 * builds the grid. The background callback fills RiderAdapter and hides the progress overlay.
 */
package com.ixlalix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixlalix.R;
import com.ixlalix.constant.Constants;
import com.ixlalix.ui.adapter.RiderAdapter;
import com.ixlalix.util.SharedData;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsActivity extends Activity
{
    
    private RelativeLayout progress;
    private RiderAdapter   riderAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participants);
        
        progress = (RelativeLayout) findViewById(R.id.participantsProgress);
        
        // The query runs in the background; its callback uses riderAdapter, which is assigned
        // below before onCreate returns.
        retrieveRiders();
        
        GridView participantsGridView = (GridView) findViewById(R.id.participantsGridView);
        riderAdapter = new RiderAdapter(this);
        participantsGridView.setAdapter(riderAdapter);
        participantsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ParseUser user = (ParseUser) riderAdapter.getItem(position);
                Object facebookId = user.get("facebookId");
                // As in FindRidersActivity, Constants.FACEBOOK plus the facebookId is opened with
                // ACTION_VIEW.
                String url = Constants.FACEBOOK + facebookId; 
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
    
    private void retrieveRiders() {
        ParseObject currentRide = SharedData.currentRide;
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        // Matches users whose objectId appears in the ride's riders list, the ids that
        // FindRideActivity's onCheckIn adds.
        query.whereContainedIn("objectId", (ArrayList<String>) currentRide.get("riders"));
        query.findInBackground(new FindCallback<ParseUser>() { 
            
            @Override
            public void done(List<ParseUser> riders, ParseException e) {
                if (e == null) {
                    if (riders.size() != 0) {
                        riderAdapter.setContent(riders);
                        progress.setVisibility(View.GONE);
                    } else {
                        showToast(R.string.participantsZero);
                    }
                } else {
                    progress.setVisibility(View.GONE);
                    showToast(R.string.participantsError);
                }
            }
        });
    }
    
    private void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
