/*
 * Names the ride form inputs that must all be filled before saving.
 */
package com.ixlalix.model;

public enum Ready {
  DAY, DISTANCE, HOUR, MARKER, MINUTE, NAME;
}
