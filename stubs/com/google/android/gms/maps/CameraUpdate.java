/* Stand-in for Google Play services 4.x (maps): a camera move, to a position or to fit bounds in the map's view. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this move on a view of the given size in dp. */
    CameraPosition apply(double width, double height) {
        if (position != null) {
            return position;
        }
        double spanX = Projection.x(bounds.northeast.longitude) - Projection.x(bounds.southwest.longitude);
        double spanY = Projection.y(bounds.southwest.latitude) - Projection.y(bounds.northeast.latitude);
        // On a view not yet laid out this gives NaN or negative infinity, where the real map
        // throws.
        double zoom = Math.min(Projection.zoomToFit(width - 2 * padding, spanX),
                Projection.zoomToFit(height - 2 * padding, spanY));
        return new CameraPosition(bounds.getCenter(), (float) Math.min(zoom, 21));
    }
}
