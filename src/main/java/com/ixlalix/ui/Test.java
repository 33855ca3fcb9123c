/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixlalix.ui;

public class Test {

}
