/*
 * Checks GpsUtil.getDistanceInMiles on great-circle distances: about 69.09 miles for one degree of
 * longitude on the equator, and about 213.5 miles from London to Paris.
 */
package com.ixlalix.util;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

public class GpsUtilTest {

  @Test
  public void distanceIsAlongTheGreatCircleInMiles() {
    assertEquals(69.09, GpsUtil.getDistanceInMiles(new LatLng(0, 0), new LatLng(0, 1)), 0.01);
    // London to Paris.
    assertEquals(213.5, GpsUtil.getDistanceInMiles(new LatLng(51.5074, -0.1278), new LatLng(48.8566, 2.3522)), 0.5);
  }

}
