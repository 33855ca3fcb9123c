package com.ixlalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ixlalix.ui.activity.LoginActivity;
import com.ixlalix.ui.activity.MainActivity;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A run of the app as a user makes it: steps between the app's own screens, against the local
 * Parse Server, with the device's location set through the LocationManager.
 */
public final class Run {

  private static final long TIMEOUT_MS = 20000;

  /** Lets the main thread work, as the device would, until the condition holds. */
  public static void until(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.call()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for the app");
      }
      Thread.sleep(20);
    }
  }

  /** Waits until the screen starts another one, and opens it as Android would. */
  public static <T extends Activity> T follow(final Activity from, Class<T> expected) throws Exception {
    final Intent[] next = new Intent[1];
    until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
    if (!expected.getName().equals(next[0].getComponent().getClassName())) {
      throw new AssertionError("started " + next[0].getComponent().getClassName());
    }
    return Robolectric.buildActivity(expected, next[0]).setup().get();
  }

  /** A name no earlier run used, since the server keeps its data. */
  public static String unique(String name) {
    return name + " " + Long.toString(System.nanoTime(), 36);
  }

  /** Signs the Facebook account in from the launcher, and returns the home screen it reaches. */
  public static MainActivity signIn(String facebookId, String name) throws Exception {
    System.setProperty("facebook.id", facebookId);
    System.setProperty("facebook.name", name);
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    login.findViewById(R.id.loginButton).performClick();
    return follow(login, MainActivity.class);
  }

  public static void setLocation(double latitude, double longitude) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
  }

}
