// Stand-in for the Google Maps client (play-services-maps): the real map is drawn by the Google
// Play services app, which this host (Robolectric) lacks. It keeps what the app gives it, draws nothing.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    public final MarkerOptions options;
    private final GoogleMap map;
    private Object tag;

    public Marker(MarkerOptions options, GoogleMap map) {
        this.options = options;
        this.map = map;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** A tap on the marker: the map's adapter gives the window, else its contents. */
    public void showInfoWindow() {
        // Throws when no adapter is set, where the real map shows a default window of title and
        // snippet.
        View window = map.infoWindowAdapter.getInfoWindow(this);
        map.infoWindow = window != null ? window : map.infoWindowAdapter.getInfoContents(this);
    }
}
