/*
 * Signs a user in through ParseFacebookUtils, then asks the Graph API for the account's own
 * profile and saves its id onto the Parse user before home opens. The login button hands
 * ParseFacebookUtils the single shared logInCallback, which chains the Graph request and then the
 * save. Home opens only at the end of that chain, or at once when Parse already holds a user.
 */
package com.ixlalix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.ixlalix.R;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;

/**
 * Launcher. Signs in through Facebook, stores the account's Facebook id on the user as
 * "facebookId" and opens the home screen; a user already signed in goes straight there.
 */
public class LoginActivity extends Activity
{
    private LogInCallback logInCallback = new LogInCallback() {

        @Override
        public void done(final ParseUser user, ParseException e) {
            // A null user ends here with the error toast, and the screen stays open so the button
            // can be pressed again.
            if (user == null) {
                Toast.makeText(LoginActivity.this, R.string.loginError, Toast.LENGTH_LONG).show();
                return;
            }
            // The Graph request uses the Facebook session that the Parse login has just opened.
            Request.newMeRequest(ParseFacebookUtils.getSession(), new Request.GraphUserCallback() {

                @Override
                public void onCompleted(GraphUser graphUser, Response response) {
                    user.put("facebookId", graphUser.getId());
                    user.saveInBackground(new SaveCallback() {

                        @Override
                        public void done(ParseException e) {
                            // Home opens once the save returns, with or without an error.
                            startMain();
                        }
                    });
                }
            }).executeAsync();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ParseUser.getCurrentUser() != null) {
            // Returning before setContentView means the login layout is never inflated for a user
            // who is already signed in.
            startMain();
            return;
        }
        setContentView(R.layout.activity_login);
        findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ParseFacebookUtils.logIn(LoginActivity.this, logInCallback);
            }
        });
    }

    private void startMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish() takes this screen off the back stack, so Back from home does not return to it.
        finish();
    }
}
