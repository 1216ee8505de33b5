/*
 * Robolectric tests for the map fragment inside MainActivity, run against a GoogleMap class that
 * exposes markers, camera, style and infoWindow as public fields. Location fixes are fed through
 * Robolectric's ShadowLocationManager, and idle() runs queued main-looper work before any check.
 * map() idles first because the map reaches the fragment through a callback posted to that looper.
 * The tests cover storing and showing a fix, the usegps choice, starting updates after a late
 * permission grant, the markers drawn from stored access points, the info window, and cleanup on
 * destroy.
 */
package com.obdavio;

import static com.obdavio.MainActivityTest.idle;
import static com.obdavio.MainActivityTest.launch;
import static com.obdavio.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MapsFragmentTest {

    /**
     * The same fix is used here and by WifiScannerTest, at latitude 45.46421234 and longitude
     * 9.19.
     */
    static Location fix(String provider) {
        Location location = new Location(provider);
        location.setLatitude(45.46421234);
        location.setLongitude(9.19);
        return location;
    }

    static ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    static GoogleMap map(MainActivity activity) {
        idle();
        // mMap is read only after idle(), because the map is handed over by a posted onMapReady
        // and is not yet there right after launch.
        return ((MapsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.maps)).mMap;
    }

    @Test
    public void grantedLocationFixIsStoredAndShown() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = launch();
        locationManager().simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
        idle();
        // The stored lat keeps all of 45.46421234, while tv_lat shows 45.46421, so only the
        // displayed value is shortened.
        assertEquals("45.46421234", prefs().getString("lat", "0"));
        assertEquals("lat 45.46421", ((TextView) activity.findViewById(R.id.tv_lat)).getText().toString());
        assertEquals("lon 9.19", ((TextView) activity.findViewById(R.id.tv_long)).getText().toString());
        assertEquals("YOU", map(activity).markers.get(0).getTitle());
        // Disabling and then enabling the provider is expected to toast NO SIGNAL and then
        // PROVIDER ENABLED.
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        idle();
        assertEquals("NO SIGNAL", ShadowToast.getTextOfLatestToast());
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        idle();
        assertEquals("PROVIDER ENABLED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void useGpsTakesOnlyGpsFixes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs().edit().putBoolean("usegps", true).commit();
        launch();
        locationManager().simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
        idle();
        // The null default tells an unset key apart from a stored value, so this checks that the
        // network fix was ignored under usegps.
        assertNull(prefs().getString("lat", null));
        locationManager().simulateLocation(fix(LocationManager.GPS_PROVIDER));
        idle();
        assertEquals("45.46421234", prefs().getString("lat", null));
    }

    @Test
    public void updatesStartOnceUserGrantsLocation() {
        MainActivity activity = launch();
        // Without the permission, the launch itself asks for fine location. The test then grants
        // it and delivers the result by hand, since no real dialog answers.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        locationManager().simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
        idle();
        assertEquals("45.46421234", prefs().getString("lat", "0"));
    }

    static ActivityController<MainActivity> launchWithAccessPoints() {
        // The stored position gives the user's marker. Home is secured (security 1) and Open is
        // not (0), which decides their marker colours below.
        prefs().edit().putString("lat", "45.4642").putString("lon", "9.1234").commit();
        new DbManager(RuntimeEnvironment.getApplication()).setData("Home", "aa:bb", "[WPA2-PSK-CCMP][ESS]", 1, 2412, -50, "123", "45.5", "9.2");
        new DbManager(RuntimeEnvironment.getApplication()).setData("Open", "cc:dd", "[ESS]", 0, 2437, -60, "123", "45.6", "9.3");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void mapShowsUserAndAccessPoints() {
        ActivityController<MainActivity> controller = launchWithAccessPoints();
        GoogleMap map = map(controller.get());
        assertEquals(controller.get().getString(R.string.style_json), map.style.json);
        assertEquals(3, map.markers.size());
        Marker you = map.markers.get(0);
        assertEquals("YOU", you.getTitle());
        // The snippet shows 45.4642 as 45.4 and 9.1234 as 9.12.
        assertEquals("Lat 45.4 Lon 9.12", you.getSnippet());
        assertEquals(45.4642, map.camera.target.latitude, 0);
        assertEquals(18, map.camera.zoom, 0);
        // Home, with security 1, is expected to be red, and Open, with security 0, green.
        assertEquals(BitmapDescriptorFactory.HUE_RED, map.markers.get(1).options.icon.hue, 0);
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, map.markers.get(2).options.icon.hue, 0);

        prefs().edit().putBoolean("showopen", true).commit();
        // With showopen set, pausing and resuming is expected to redraw the same map with only the
        // user and Open, dropping Home.
        controller.pause().resume();
        assertEquals(2, map.markers.size());
        assertEquals("Open", map.markers.get(1).getTitle());
    }

    @Test
    public void infoWindowShowsCapabilitiesCutAfterFirstBracket() {
        GoogleMap map = map(launchWithAccessPoints().get());
        // This fills map.infoWindow from the fragment's adapter, the way a tap on the marker
        // would.
        map.markers.get(1).showInfoWindow();
        LinearLayout window = (LinearLayout) map.infoWindow;
        assertEquals("Home", ((TextView) window.getChildAt(0)).getText().toString());
        assertEquals("aa:bb", ((TextView) window.getChildAt(1)).getText().toString());
        // "[WPA2-PSK-CCMP][ESS]" is expected to be cut after its first bracket, leaving
        // "[WPA2-PSK-CCMP]".
        assertEquals("[WPA2-PSK-CCMP]", ((TextView) window.getChildAt(2)).getText().toString());
    }

    static int scanReceivers() {
        // Counts receivers registered for scan results, which shows whether the scanner's receiver
        // is still registered.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).size();
    }

    @Test
    public void destroyedViewLeavesNoScanReceiverLocationUpdatesOrScanLoop() throws Exception {
        // A one-thread executor: a scan loop still running would hold its only thread. The final
        // submit would then not finish, and get() would fail the test after 5 seconds.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WifiScanner scanner = ((MapsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.maps)).wf;
        // Two scans in a row must leave one receiver, so a repeat scan does not register a second.
        scanner.scan();
        scanner.scan();
        assertEquals(1, scanReceivers());
        controller.destroy();
        assertEquals(0, scanReceivers());
        // a listener left behind would toast through the detached fragment's null activity
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        idle();
        // the scan loop has ended, so the executor's only thread is free again
        executor.submit(() -> null).get(5, TimeUnit.SECONDS);
    }
}
