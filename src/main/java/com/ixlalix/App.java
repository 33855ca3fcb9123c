package com.ixlalix;

import android.app.Application;

import com.ixlalix.constant.Constants;
import com.parse.Parse;

/**
 * Initialises Parse once for the whole app, against the server named in the string resource.
 */
public class App extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    // Application.onCreate runs before any activity is created, so every screen finds Parse
    // already initialised.
    Parse.initialize(new Parse.Configuration.Builder(this)
        .applicationId(Constants.PARSE_APPLICATION_ID)
        .clientKey(Constants.PARSE_CLIENT_KEY)
        .server(getString(R.string.parseServer))
        .build());
  }

}
