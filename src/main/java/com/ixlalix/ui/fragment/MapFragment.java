package com.ixlalix.ui.fragment;

import android.os.Bundle;

import com.ixlalix.event.MapListener;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment that tells its MapListener activity once the map exists.
 */
public class MapFragment extends SupportMapFragment {

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The hosting activity must implement MapListener, or the cast after this call throws
        // ClassCastException.
        super.onActivityCreated(savedInstanceState);
        ((MapListener) getActivity()).onMapReady();
    }
}
