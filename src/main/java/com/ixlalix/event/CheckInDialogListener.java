/*
 * Declares two callbacks, one for checking in, one for checking out.
 */
package com.ixlalix.event;

public interface CheckInDialogListener {

  public void onCheckIn();

  void onCheckOut();

}
