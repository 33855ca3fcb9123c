/*
 * Declares a map-ready callback; CreateRideActivity implements it to set up its map.
 */
package com.ixlalix.event;

public interface MapListener {

  public void onMapReady();

}
