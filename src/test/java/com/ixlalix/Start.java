/*
 * Drives the real launch path under Robolectric: it looks up the manifest's launcher, builds it
 * and presses its login button. It then follows the next started screen through Run.follow, which
 * also checks that the screen is MainActivity. The reached screen is dumped as text by walking its
 * content view.
 */
package com.ixlalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlalix.ui.activity.MainActivity;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app: launches the manifest's launcher activity, signs in the Facebook account given
 * with -Dfacebook.id and -Dfacebook.name, and prints the screen it reaches. The server must be up.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

  @Test
  public void start() throws Exception {
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    // The launcher class is read from the manifest at run time, so whichever activity the manifest
    // marks is the one exercised.
    Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity login = Robolectric.buildActivity(launcher, launch).setup().get();
    login.findViewById(R.id.loginButton).performClick();
    Activity home = Run.follow(login, MainActivity.class);
    System.out.println("Signed in as " + ParseUser.getCurrentUser().getUsername() + "; " + home.getTitle() + ":");
    print(home.getWindow().getDecorView().findViewById(android.R.id.content));
  }

  /**
   * Depth-first walk that prints every TextView, buttons included, in child order, and skips views
   * that are neither TextViews nor groups.
   */
  private static void print(View view) {
    if (view instanceof TextView) {
      System.out.println("  " + ((TextView) view).getText());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }

}
