/* Stand-in for Google Play services 4.x (maps): the map keeps its markers, circles, listeners and
 * camera as plain state and draws nothing. Beyond the members the app calls, a run acts as the
 * user's finger through longPress and tapMarkerAt. */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final View view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMapLongClickListener longClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    /**
     * Does nothing here; the real map shows the user's location.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        // Keeps only the position, dropping title and other options.
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public void clear() {
        markers.clear();
        circles.clear();
    }

    /**
     * Moves at once; the real map animates over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(width(), height());
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height());
    }

    /** The user's long press on the map at a point. */
    public void longPress(LatLng latLng) {
        if (longClickListener != null) {
            longClickListener.onMapLongClick(latLng);
        }
    }

    /** The user's tap on the marker standing at a point; false when none stands there. */
    public boolean tapMarkerAt(LatLng latLng) {
        for (Marker marker : markers) {
            if (marker.getPosition().equals(latLng)) {
                return markerClickListener == null || markerClickListener.onMarkerClick(marker);
            }
        }
        return false;
    }

    private double width() {
        return view.getWidth() / view.getResources().getDisplayMetrics().density;
    }

    private double height() {
        return view.getHeight() / view.getResources().getDisplayMetrics().density;
    }
}
