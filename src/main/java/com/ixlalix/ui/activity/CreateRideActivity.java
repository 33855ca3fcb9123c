/*
 * Collects a ride's name, distance, time, day, type, speed, note and map marker, and saves it to
 * Parse, either as a new Ride object or onto SharedData.currentRide when started with the EDIT
 * extra. Each input listener updates the ready set and calls showCreateButton, which reveals the
 * create or update button only once every Ready value is present. onMapReady, once called, wires
 * marker placement and connects the location client, whose connection callback then zooms new
 * rides to the last known location. Saving runs in the background. Success shows a toast and
 * finishes after DELAY, and failure re-enables the pressed button.
 */
package com.ixlalix.ui.activity;

import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlalix.R;
import com.ixlalix.event.MapListener;
import com.ixlalix.model.Ready;
import com.ixlalix.model.Ride;
import com.ixlalix.ui.adapter.RidePropertyAdapter;
import com.ixlalix.ui.fragment.MapFragment;
import com.ixlalix.util.DataUtil;
import com.ixlalix.util.DateUtil;
import com.ixlalix.util.SharedData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.EnumSet;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;

public class CreateRideActivity extends FragmentActivity implements MapListener {

  private Switch amPm;
  private Button create;
  private Button update;
  private TextView dayRange;
  private EditText distance;
  private EditText hour;
  private EditText minute;
  private EditText name;
  private EditText note;
  private CheckBox recurring;
  private Spinner speed;
  private Spinner type;

  /**
   * Milliseconds between a successful save and the posted finish() call.
   */
  private static final int DELAY = 200;

  private Handler handler;
  /**
   * True when launched with the EDIT extra. Fields are then loaded from SharedData.currentRide,
   * and the update button is shown instead of create.
   */
  private boolean edit;

  private GoogleMap googleMap;
  private SupportMapFragment supportMapFragment;
  private LocationClient locationClient;

  /**
   * Day ids of the checked boxes, kept sorted for the days JSON array. The box listeners keep this
   * to at most one entry.
   */
  private SortedSet<Byte> days = new TreeSet<Byte>();
  /**
   * Inputs currently filled. It is compared with allReady to decide whether saving is allowed.
   */
  private EnumSet<Ready> ready = EnumSet.noneOf(Ready.class);
  private EnumSet<Ready> allReady = EnumSet.allOf(Ready.class);

  /**
   * Set by a long press on the map or, in edit mode, from the ride's stored location. It is saved
   * under location.
   */
  private ParseGeoPoint location;
  /**
   * Ride being edited, set only in edit mode. createRide builds its own local object instead.
   */
  private ParseObject ride;
  private RidePropertyAdapter speedPropertyAdapter;
  private RidePropertyAdapter typePropertyAdapter;

  /**
   * Currently checked day box. It is kept so that checking another box can uncheck this one.
   */
  private CheckBox selectedDay;
  /**
   * Index 0..6 of the checked box, which DateUtil.getDate takes as the day offset.
   */
  private byte selectedDayIndex;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handler = new Handler();
    edit = getIntent().getBooleanExtra("EDIT", false);
    setContentView(R.layout.activity_create_ride);

    // Created here but connected only in onMapReady, so the zoom in onConnected runs after
    // googleMap has been assigned.
    locationClient = new LocationClient(this, connectionCallbacks, connectionFailedListener);

    // On a fresh start the map fragment is added under tag GoogleMap. After recreation the
    // fragment manager restores it, so it is looked up by that tag instead of being added twice.
    if (savedInstanceState == null) {
      supportMapFragment = MapFragment.newInstance();
      getSupportFragmentManager().beginTransaction().replace(R.id.createRideMap, supportMapFragment, "GoogleMap").commit();
    } else {
      supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag("GoogleMap");
    }

    create = (Button) findViewById(R.id.createRideButton);
    create.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Disabled before saving so that repeated taps cannot start a second save. Only a failed
        // save re-enables it.
        create.setEnabled(false);
        createRide();
      }
    });

    update = (Button) findViewById(R.id.updateRideButton);
    update.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        update.setEnabled(false);
        updateRide();
      }
    });

    note = (EditText) findViewById(R.id.createRideNote);
    name = (EditText) findViewById(R.id.createRideName);
    // Non-empty text sets NAME and empty text clears it. The distance, hour and minute watchers
    // follow the same pattern for their own Ready values.
    name.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {}
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() != 0) {
          ready.add(Ready.NAME);
        } else {
          ready.remove(Ready.NAME);
        }
        showCreateButton();
      }
    });

    distance = (EditText) findViewById(R.id.createRideDistance);
    distance.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {}
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() != 0) {
          ready.add(Ready.DISTANCE);
        } else {
          ready.remove(Ready.DISTANCE);
        }
        showCreateButton();
      }
    });

    hour = (EditText) findViewById(R.id.createRideHour);
    hour.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        // onTextChanged runs first, so HOUR already reflects this text. Typing 15 is replaced by
        // 12, and that setText fires the watchers again, which then leave 12 alone.
        if (ready.contains(Ready.HOUR)) {
          if (Integer.parseInt(s.toString()) > 12) {
            hour.setText("12");
          }
        }
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() != 0) {
          ready.add(Ready.HOUR);
        } else {
          ready.remove(Ready.HOUR);
        }
        showCreateButton();
      }
    });

    minute = (EditText) findViewById(R.id.createRideMinute);
    minute.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        // Same cap for minutes. For example, 75 becomes 59, and the repeated watcher call then
        // stops.
        if (ready.contains(Ready.MINUTE)) {
          if (Integer.parseInt(s.toString()) > 59) {
            minute.setText("59");
          }
        }
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() != 0) {
          ready.add(Ready.MINUTE);
        } else {
          ready.remove(Ready.MINUTE);
        }

        showCreateButton();
      }
    });

    // The switch state is read only when saving. Checked means pm.
    amPm = (Switch) findViewById(R.id.createRideAmPm);
    amPm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {}
    });

    dayRange = (TextView) findViewById(R.id.createRideDayRange);
    dayRange.setText(" (" + DateUtil.getCurrentDate() + " - " + DateUtil.getNextWeekDate() + ")");
    // shownDays.get(i) is the day id shown on box i.
    final List<Byte> shownDays = DateUtil.daysWithOffset();

    final Resources resources = getResources();
    final String packageName = getPackageName();
    String id = "createRideDay";

    // Day check boxes are looked up by name: createRideDay0 .. createRideDay6
    for (byte i = 0; i < DateUtil.DAYS; i++) {
      final CheckBox checkBox = (CheckBox) findViewById(resources.getIdentifier(id + i, "id", packageName));
      final byte dayId = shownDays.get(i);
      // Copies of loop values captured by the listener below.
      final byte iCopy = i;
      checkBox.setText(DateUtil.getDayInitial(dayId));
      checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked) {
            // Unchecking the previous box fires its own listener, which removes its day id from
            // days, so only one day stays selected.
            if (selectedDay != null && selectedDay != checkBox) {
              selectedDay.setChecked(false);
            }
            days.add(dayId);
            selectedDay = checkBox;
            // Stores the box position, not the day id. The saved date is computed from this
            // position.
            selectedDayIndex = iCopy;
          } else {
            days.remove(dayId);
          }
          showCreateButton();
        }
      });
    }

    recurring = (CheckBox) findViewById(R.id.createRideRecurring);
    recurring.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A recurring ride hides the one-week date range label.
        if (isChecked) {
          dayRange.setVisibility(View.INVISIBLE);
        } else {
          dayRange.setVisibility(View.VISIBLE);
        }
      }
    });

    type = (Spinner) findViewById(R.id.createRideType);
    typePropertyAdapter = new RidePropertyAdapter(this, R.string.createRideType, Ride.Type.values());
    type.setAdapter(typePropertyAdapter);
    type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Records the position so that createRide and updateRide can read the chosen value back
        // through getProperty().
        typePropertyAdapter.setSelectedItem(position);
        showCreateButton();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {}
    });

    speed = (Spinner) findViewById(R.id.createRideSpeed);
    speedPropertyAdapter = new RidePropertyAdapter(this, R.string.createRideSpeed, Ride.Speed.values());
    speed.setAdapter(speedPropertyAdapter);
    speed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        speedPropertyAdapter.setSelectedItem(position);
        showCreateButton();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {}
    });

    // Filling fields with setText fires the watchers above, so NAME, DISTANCE, HOUR and MINUTE
    // become ready. MARKER is added in onMapReady, and DAY still needs a box checked, because
    // saved days are not restored into the boxes.
    if (edit) {
      ride = SharedData.currentRide;
      name.setText((String) ride.get("name"));
      // Stored ordinals are used directly as spinner positions.
      type.setSelection((Integer) ride.get("type"));
      speed.setSelection((Integer) ride.get("speed"));
      distance.setText((String) ride.get("distance"));
      hour.setText((String) ride.get("hour"));
      minute.setText((String) ride.get("minute"));
      amPm.setChecked((Boolean) ride.get("pm"));
      note.setText((String) ride.get("note"));
      recurring.setChecked((Boolean) ride.get("recurring"));
    }
  }

  /**
   * Writes every form field onto the existing ride, including creator; the riders who joined stay.
   * An empty note removes an older one.
   */
  private void updateRide() {
    ride.put("name", name.getText().toString());
    ride.put("type", ((Ride.Type) typePropertyAdapter.getProperty()).ordinal());
    ride.put("speed", ((Ride.Speed) speedPropertyAdapter.getProperty()).ordinal());
    ride.put("distance", distance.getText().toString());
    ride.put("days", DataUtil.getJsonArray(days));
    // The date comes from the checked box's position plus hour, minute and the am/pm switch. The
    // ready check already required hour and minute to be non-empty.
    ride.put("date", DateUtil.getDate(selectedDayIndex, Integer.parseInt(hour.getText().toString()),
        Integer.parseInt(minute.getText().toString()), amPm.isChecked()));
    ride.put("hour", hour.getText().toString());
    ride.put("minute", minute.getText().toString());
    ride.put("pm", amPm.isChecked());
    ride.put("location", location);
    ride.put("creator", ParseUser.getCurrentUser().getObjectId());
    ride.put("recurring", recurring.isChecked());
    if (ride.get("riders") == null) {
      ride.put("riders", new JSONArray());
    }
    String myNote = note.getText().toString();
    if (myNote.length() > 0) {
      ride.put("note", note.getText().toString());
    } else {
      ride.remove("note");
    }
    // On success, finish is posted after DELAY. On failure the update button is re-enabled so the
    // user can retry.
    ride.saveInBackground(new SaveCallback() {
      @Override
      public void done(ParseException e) {
        if (e == null) {
          showToast(R.string.createRideEditSuccess);
          handler.postDelayed(new Runnable() {

            @Override
            public void run() {
              finish();
            }

          }, DELAY);
        } else {
          showToast(R.string.createRideError);
          update.setEnabled(true);
        }
      }

    });
  }

  @Override
  public void onStop() {
    // Disconnects the location client that onMapReady connected.
    locationClient.disconnect();
    super.onStop();
  }

  @Override
  public void onMapReady() {
    googleMap = supportMapFragment.getMap();
    if (!edit)
      showToast(R.string.createRideMarker);
    googleMap.setMyLocationEnabled(true);
    // A long press clears the map before adding the new marker, so only one marker and one
    // location exist at a time.
    googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
      @Override
      public void onMapLongClick(LatLng latLng) {
        ready.add(Ready.MARKER);
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions().position(latLng));
        location = new ParseGeoPoint(latLng.latitude, latLng.longitude);
        showCreateButton();
      }
    });
    // Connecting leads to connectionCallbacks.onConnected, which zooms to the device location for
    // new rides.
    locationClient.connect();

    // Edit mode shows the stored location and marks MARKER ready without a long press. A later
    // long press replaces it.
    if (edit) {
      location = ride.getParseGeoPoint("location");
      LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
      googleMap.addMarker(new MarkerOptions().position(latLng));
      ready.add(Ready.MARKER);
      CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(14f).build();
      googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
  }

  /**
   * Centres the camera at zoom 14 on the given fix. A null fix, which getLastLocation returns when
   * no location is known, shows locationError instead.
   */
  private void zoomTo(Location location) {
    if (location == null) {
      showToast(R.string.locationError);
    } else {
      LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
      CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(14f).build();
      googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
  }

  private GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {
    @Override
    public void onConnected(Bundle connectionHint) {
      // Only new rides zoom to the device. Edit mode keeps the camera on the ride location set in
      // onMapReady.
      if (!edit) {
        zoomTo(locationClient.getLastLocation());
      }
    }

    @Override
    public void onDisconnected() {}
  };

  private GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {
    @Override
    public void onConnectionFailed(ConnectionResult result) {}
  };

  /**
   * True only when ready holds every Ready constant. For example, with name, distance, hour,
   * minute and marker set but no day checked, DAY is removed and the result is false.
   */
  private boolean areWeAllSet() {
    // DAY is recomputed from days on each check.
    if (days.size() != 0) {
      ready.add(Ready.DAY);
    } else {
      ready.remove(Ready.DAY);
    }
    return ready.equals(allReady);
  }

  /**
   * Shows only the button for the current mode. If any input is missing, both buttons are hidden.
   */
  private void showCreateButton() {
    if (areWeAllSet()) {
      if (edit) {
        update.setVisibility(View.VISIBLE);
      } else {
        create.setVisibility(View.VISIBLE);
      }
    } else {
      create.setVisibility(View.GONE);
      update.setVisibility(View.GONE);
    }
  }

  /**
   * Writes the same fields as updateRide, but always starts with an empty riders list and leaves
   * out the note key when the note is empty. creator is the signed-in user's object id, so a
   * current user is required.
   */
  private void createRide() {
    ParseObject ride = new ParseObject("Ride");
    ride.put("name", name.getText().toString());
    ride.put("type", ((Ride.Type) typePropertyAdapter.getProperty()).ordinal());
    ride.put("speed", ((Ride.Speed) speedPropertyAdapter.getProperty()).ordinal());
    ride.put("distance", distance.getText().toString());
    ride.put("days", DataUtil.getJsonArray(days));
    ride.put("date", DateUtil.getDate(selectedDayIndex, Integer.parseInt(hour.getText().toString()),
        Integer.parseInt(minute.getText().toString()), amPm.isChecked()));
    ride.put("hour", hour.getText().toString());
    ride.put("minute", minute.getText().toString());
    ride.put("pm", amPm.isChecked());
    ride.put("location", location);
    ride.put("creator", ParseUser.getCurrentUser().getObjectId());
    ride.put("recurring", recurring.isChecked());
    ride.put("riders", new JSONArray());
    String myNote = note.getText().toString();
    if (myNote.length() > 0) {
      ride.put("note", note.getText().toString());
    }
    // On success, finish is posted after DELAY. On failure the create button is re-enabled for a
    // retry.
    ride.saveInBackground(new SaveCallback() {
      @Override
      public void done(ParseException e) {
        if (e == null) {
          showToast(R.string.createRideSuccess);
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              finish();
            }
          }, DELAY);
        } else {
          showToast(R.string.createRideError);
          create.setEnabled(true);
        }
      }
    });
  }

  private void showToast(int resourceId) {
    Toast.makeText(this, resourceId, Toast.LENGTH_LONG).show();
  }

}
