package com.ixlalix;

import com.ixlalix.model.Filter;
import com.parse.Parse;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app as Robolectric starts it for each test: static state outlives a test's Application, so
 * Parse is reset before App initialises it again, and Filter's pm and Picasso's one instance start
 * off as in a new process.
 */
public class TestApp extends App {

  @Override
  public void onCreate() {
    // Order matters: Parse's static state is torn down here, before super.onCreate() initialises
    // it again.
    try {
      Field queue = Parse.class.getDeclaredField("eventuallyQueue");
      queue.setAccessible(true);
      queue.set(null, null);
      Method destroy = Parse.class.getDeclaredMethod("destroy");
      destroy.setAccessible(true);
      destroy.invoke(null);
      Field picasso = Picasso.class.getDeclaredField("singleton");
      picasso.setAccessible(true);
      // With the singleton null, Picasso builds a new instance for this test's Application.
      picasso.set(null, null);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    // Filter.pm is static, so without this a previous test's choice would carry over.
    Filter.pm = false;
    super.onCreate();
  }

}
