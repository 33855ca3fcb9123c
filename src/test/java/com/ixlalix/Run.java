package com.ixlalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.ixlalix.ui.activity.FindRideActivity;
import com.ixlalix.ui.activity.LoginActivity;
import com.ixlalix.ui.activity.MainActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseSession;
import com.parse.ParseUser;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.Callable;

import bolts.Task;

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
    // Waits up to TIMEOUT_MS of wall time, 20 seconds. The condition runs on this thread after
    // each idle step.
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    while (true) {
      // Advancing the main looper by 50 ms runs posted and delayed work. The sleep below gives
      // background threads, such as network calls, real time.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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
    // getNextStartedActivity consumes the intent, so it is kept in next for the checks below.
    until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
    if (!expected.getName().equals(next[0].getComponent().getClassName())) {
      throw new AssertionError("started " + next[0].getComponent().getClassName());
    }
    // setup drives create, start and resume, as a real launch would.
    return Robolectric.buildActivity(expected, next[0]).setup().get();
  }

  /** A name no earlier run used, since the server keeps its data. */
  public static String unique(String name) {
    // nanoTime in base 36 keeps the suffix short and different between calls.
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

  /** A place far from the rides of other tests and earlier runs. */
  public static LatLng somewhere() {
    Random random = new Random();
    // Latitude falls in [-40, 40) and longitude in [-170, 170), so the offsets of up to 1 degree
    // that tests add never reach a pole or the date line.
    return new LatLng(random.nextDouble() * 80 - 40, random.nextDouble() * 340 - 170);
  }

  /** The device's location, as the location stand-in reads it. */
  public static void setLocation(LatLng place) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(place.latitude);
    location.setLongitude(place.longitude);
    LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
  }

  public static GoogleMap map(FragmentActivity activity) {
    // Expects the map fragment under the tag "GoogleMap". Without it this throws
    // NullPointerException.
    return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag("GoogleMap")).getMap();
  }

  /** From home, with the device at the ride's place, finds the ride and taps its marker. */
  public static FindRideActivity openRide(MainActivity home, final LatLng place) throws Exception {
    setLocation(place);
    home.findViewById(R.id.mainFind).performClick();
    final FindRideActivity find = follow(home, FindRideActivity.class);
    // The marker exists only once the rides have loaded, so the tap is retried until it lands.
    until(() -> map(find).tapMarkerAt(place));
    until(() -> find.getSupportFragmentManager().findFragmentByTag("CheckIn") != null);
    return find;
  }

  /** Ends the user's session on the server, as when it expires: the app's next request fails. */
  public static void endSession() throws Exception {
    Task<ParseSession> session = ParseSession.getCurrentSessionInBackground();
    // getResult() is read only after the task completes, so the delete acts on the real session.
    session.waitForCompletion();
    // Only the server-side session goes. The local user stays current, so the app still thinks it
    // is signed in.
    session.getResult().delete();
  }

  /** Saves one by one: this old SDK's batch requests are not understood by the server. */
  public static void save(ParseObject... objects) throws Exception {
    for (ParseObject object : objects) {
      object.save();
    }
  }

  /** Signs up another rider with this Facebook id, who is the current user until signed out. */
  public static ParseUser rider(String facebookId) throws Exception {
    ParseUser rider = new ParseUser();
    rider.setUsername(unique("Rider"));
    rider.setPassword("secret");
    rider.put("facebookId", facebookId);
    // signUp makes this rider the current user, so callers log out before anyone else signs in.
    rider.signUp();
    return rider;
  }

  /** A ride of the current user's, with the fields CreateRideActivity saves, for tomorrow. */
  public static ParseObject ride(String name, LatLng place) {
    ParseObject ride = new ParseObject("Ride");
    ride.put("name", name);
    ride.put("type", 0);
    ride.put("speed", 0);
    ride.put("distance", "10");
    ride.put("days", Arrays.asList(1));
    // 24 hours ahead, so the ride counts as upcoming rather than ended.
    ride.put("date", new Date(System.currentTimeMillis() + 24 * 3600 * 1000));
    ride.put("hour", "7");
    ride.put("minute", "0");
    ride.put("pm", false);
    ride.put("location", new ParseGeoPoint(place.latitude, place.longitude));
    // Needs a signed-in user. With none, getCurrentUser() is null and this throws.
    ride.put("creator", ParseUser.getCurrentUser().getObjectId());
    ride.put("recurring", false);
    // An empty list, which differs from a missing field. Tests remove the field to cover rides
    // that lack it.
    ride.put("riders", Collections.emptyList());
    return ride;
  }

}
