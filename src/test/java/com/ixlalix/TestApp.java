package com.ixlalix;

import com.ixlalix.model.Filter;
import com.parse.Parse;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app as Robolectric starts it for each test: static state outlives a test's Application, so
 * Parse is reset before App initialises it again, and Filter's pm starts off as in a new process.
 */
public class TestApp extends App {

  @Override
  public void onCreate() {
    try {
      Field queue = Parse.class.getDeclaredField("eventuallyQueue");
      queue.setAccessible(true);
      queue.set(null, null);
      Method destroy = Parse.class.getDeclaredMethod("destroy");
      destroy.setAccessible(true);
      destroy.invoke(null);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    Filter.pm = false;
    super.onCreate();
  }

}
