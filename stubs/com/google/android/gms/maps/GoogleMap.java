// Stand-in for the Google Maps client (play-services-maps): the real map is drawn by the Google
// Play services app, which this host (Robolectric) lacks. It keeps what the app gives it, draws nothing.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public final List<Marker> markers = new ArrayList<>();
    public CameraUpdate camera;
    public MapStyleOptions style;
    public InfoWindowAdapter infoWindowAdapter;
    /** What the last tapped marker's info window shows. */
    public View infoWindow;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /**
     * Always returns true here; the real map returns false when the style cannot be parsed.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        return true;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        return marker;
    }

    /**
     * Only records the update; nothing moves.
     */
    public void moveCamera(CameraUpdate update) {
        this.camera = update;
    }
}
