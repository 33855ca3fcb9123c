package com.ixlalix.util;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;

/**
 * Utility class for map coordinates.
 */
public class GpsUtil {

    /**
     * Great-circle distance between two points, in miles.
     */
    public static double getDistanceInMiles(LatLng from, LatLng to) {
        // Delegates to ParseGeoPoint, so the figure comes from the Parse SDK's own calculation.
        return new ParseGeoPoint(from.latitude, from.longitude)
                .distanceInMilesTo(new ParseGeoPoint(to.latitude, to.longitude));
    }

}
