/*
 * Groups ride value enums: days, distances, and speeds and types that each carry an Android string
 * resource id through Property, plus an am/pm label helper for a pm flag.
 */
package com.ixlalix.model;

import com.ixlalix.R;

public class Ride {

  public enum Day {
    SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY;
  }

  public enum Distance {
    SHORT, MEDIUM, LONG, PRO;
  }

  public interface Property {
    public int getProperty();
  }

  /**
   * Declaration order matters: CreateRideActivity saves ordinal() and restores it with
   * setSelection on a spinner built from values(), as with Type.
   */
  public enum Speed implements Property {
    SLOW(R.string.rideSpeedSlow),
    AVERAGE(R.string.rideSpeedAverage),
    MEDIUM(R.string.rideSpeedMedium),
    FAST(R.string.rideSpeedFast),
    SPRINT(R.string.rideSpeedSprint);

    private int stringId;

    private Speed(int stringId) {
      this.stringId = stringId;
    }

    public int getProperty() {
      return stringId;
    }

  }

  public enum Type implements Property {
    ROAD(R.string.rideTypeRoad),
    FIXED(R.string.rideTypeFixed),
    MOUNTAIN(R.string.rideTypeMountain),
    CYCLOCROSS(R.string.rideTypeCyclocross),
    MISC(R.string.rideTypeMisc);

    private int stringId;

    private Type(int stringId) {
      this.stringId = stringId;
    }

    public int getProperty() {
      return stringId;
    }

  }

  public static String getAmPm(boolean pm) {
    return pm ? "pm" : "am";
  }

}
