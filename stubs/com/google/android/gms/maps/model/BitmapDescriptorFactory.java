// Stand-in for the Google Maps client (play-services-maps): the real map is drawn by the Google
// Play services app, which this host (Robolectric) lacks. It keeps what the app gives it, draws nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;
    public static final float HUE_GREEN = 120.0f;
    public static final float HUE_AZURE = 210.0f;

    /**
     * No prior map initialization is needed here, unlike the real factory.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
