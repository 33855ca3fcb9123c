/*
 * Serves as the menu screen: four text views each start another activity, and the options menu
 * logs out. On every creation it reads a consent flag from shared preferences. Until consent is
 * stored, it shows a dialog that cannot be cancelled, and only the positive button saves the flag.
 */
package com.ixlalix.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlalix.R;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

public class MainActivity extends Activity
{    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // Mode 0 is MODE_PRIVATE; the file and key names come from string resources, and a missing
        // key reads as false, so the dialog appears until consent is saved.
        SharedPreferences settings = getSharedPreferences(getString(R.string.SHARED_PREFS), 0);
        boolean consent = settings.getBoolean(getString(R.string.consent), false);
        if (!consent) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // Not cancelable, so back or an outside tap cannot dismiss it.
            alertDialogBuilder
                .setCancelable(false)
                .setMessage(R.string.consentMessage)
                .setTitle(R.string.consentTitle)
                .setPositiveButton(R.string.consentYes, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences settings = getSharedPreferences(getString(R.string.SHARED_PREFS), 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean(getString(R.string.consent), true);
                        // commit writes synchronously and returns whether the write succeeded.
                        editor.commit();
                    }
                })
                .setNegativeButton(R.string.consentNo, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // getButton works only after show; setting a plain View listener replaces the dialog's
            // own handler, so pressing No shows a toast and keeps the dialog open instead of
            // dismissing it.
            Button button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            button.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Toast.makeText(MainActivity.this, getString(R.string.consentMustAccept), Toast.LENGTH_SHORT).show();
                }
            });
        }
        
        TextView createRideTextView = (TextView) findViewById(R.id.mainCreate);
        createRideTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startActivity(CreateRideActivity.class);
            }
        });
        TextView findRideTextView = (TextView) findViewById(R.id.mainFind);
        findRideTextView.setOnClickListener(new View.OnClickListener() {
           
            @Override
            public void onClick(View v) {
                startActivity(FindRideActivity.class);
            }
        });
        TextView myProfileTextView = (TextView) findViewById(R.id.mainProfile);
        myProfileTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(ProfileActivity.class);
            }
        });
        TextView findRidersTextView = (TextView) findViewById(R.id.mainFriends);
        findRidersTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(FindRidersActivity.class);
            }
        });               
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        
        if (item.getItemId() == R.id.actionLogout) {
            // Logout
            ParseFacebookUtils.getSession().closeAndClearTokenInformation();
            ParseUser.logOut();
            finish();
            startActivity(LoginActivity.class);
            retValue = true;
        } else {
            // Other items go to the default handling.
            retValue = super.onOptionsItemSelected(item);
        }
        
        return retValue;
    }
    
    /**
     * Shorthand for starting an activity in this app by its class with an explicit intent.
     */
    private void startActivity(Class activity) {
        startActivity(new Intent(this, activity));
    }
}
