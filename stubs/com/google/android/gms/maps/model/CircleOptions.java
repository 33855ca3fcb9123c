/* Stand-in for Google Play services 4.x (maps): what a new circle is to be; the radius is in metres. */
package com.google.android.gms.maps.model;

/**
 * Stroke colour defaults to 0 here; the library defaults it to opaque black.
 */
public final class CircleOptions {

    private LatLng center;
    private double radius;
    private int strokeColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }
}
