/* Stand-in for Google Play services 4.x (maps and location): the result of a failed connection. */
package com.google.android.gms.common;

public class ConnectionResult {
}
