/* Stand-in for Google Play services 4.x (maps): the part of the world the map's view shows, by the
 * Web Mercator projection with 256 dp to the world at zoom 0. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private static final double TILE = 256;

    private final CameraPosition camera;
    private final double width;
    private final double height;

    Projection(CameraPosition camera, double width, double height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        double scale = TILE * Math.pow(2, camera.zoom);
        double x = x(camera.target.longitude) * scale;
        double y = y(camera.target.latitude) * scale;
        LatLng southwest = new LatLng(latitude((y + height / 2) / scale), longitude((x - width / 2) / scale));
        LatLng northeast = new LatLng(latitude((y - height / 2) / scale), longitude((x + width / 2) / scale));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /** Fraction of the world's width, from 0 at 180 W to 1 at 180 E. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Fraction of the world's height, from 0 at the top to 1 at the bottom. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    /** The zoom at which a span (a fraction of the world) fills the given dp. */
    static double zoomToFit(double dp, double span) {
        return span <= 0 ? Double.MAX_VALUE : Math.log(dp / (span * TILE)) / Math.log(2);
    }
}
