package com.ixlalix.model;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class User {

  /**
   * True when the current user's object id is in the ride's "riders" list, which a ride may lack.
   * Requires a signed-in current user.
   */
  public static boolean isAlreadyCheckedIn(ParseObject ride) {
    List<String> riders = (ArrayList<String>) ride.get("riders");
    return riders != null && riders.contains(ParseUser.getCurrentUser().getObjectId());
  }

}
