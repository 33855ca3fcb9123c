/*
 * Declares a single callback to run when a filter dialog closes.
 */
package com.ixlalix.event;

public interface FilterDialogListener {

  public void onFilterDialogClosed();

}
