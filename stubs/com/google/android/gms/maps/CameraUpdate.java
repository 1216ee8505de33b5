// Stand-in for the Google Maps client (play-services-maps): the real map is drawn by the Google
// Play services app, which this host (Robolectric) lacks. It keeps what the app gives it, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    /**
     * Public fields let tests read target and zoom; the real CameraUpdate exposes neither.
     */
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
