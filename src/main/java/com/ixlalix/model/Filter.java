package com.ixlalix.model;

import java.util.HashSet;
import java.util.Set;

/**
 * All filter state is static, so it is shared across the app and lasts as long as the process.
 */
public class Filter {

  // Days of week, 0 - Sunday, 6 - Saturday
  public static Set<Byte> day = new HashSet<Byte>();

  // User selected difficulties, should be a subset of:
  // 0 - Short, 1 - Medium, 2 - Long, 3 - Professional.
  public static Set<Byte> difficulty = new HashSet<Byte>();

  // User selected speeds, should be a subset of:
  // 0 - Slow, 1 - Average, 2 - Medium, 3 - Fast, 4 - Sprint.
  public static Set<Byte> speed = new HashSet<Byte>();

  // User selected types, should be a subset of:
  // 0 - Road, 1 - Fixed, 2 - Mountain, 3 - Cyclocross, 4 - Miscellaneous.
  public static Set<Byte> type = new HashSet<Byte>();

  // PM or not
  public static boolean pm = false;

  /**
   * Empties the four sets only; pm keeps its current value.
   */
  public static void clear() {
    day.clear();
    difficulty.clear();
    speed.clear();
    type.clear();
  }

}
