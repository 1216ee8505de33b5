// Stand-in for the Google Maps client (play-services-maps): the real map is drawn by the Google
// Play services app, which this host (Robolectric) lacks. It keeps what the app gives it, draws nothing.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Unlike the real class, latitude is not clamped and longitude is not wrapped.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
