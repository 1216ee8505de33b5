/*
 * Robolectric tests for WifiScanner. The @Before step gives the shadow WifiManager five fixed scan
 * results. resultsUpdated() sends the scan-results broadcast with EXTRA_RESULTS_UPDATED set and
 * idles the main looper so that the registered receiver runs. stored() reads back what reached the
 * database. The tests expect only fresh results to be stored, only once a position and power are
 * known, and only those strong enough.
 */
package com.obdavio;

import static com.obdavio.MainActivityTest.idle;
import static com.obdavio.MainActivityTest.launch;
import static com.obdavio.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiScannerTest {

    /**
     * Every result shares frequency 2412; only the name, address, capabilities and level vary.
     */
    static ScanResult result(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2412;
        return result;
    }

    static void resultsUpdated() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                .putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
        idle();
    }

    static List<AccessPointWifi> stored() {
        return new DbManager(RuntimeEnvironment.getApplication()).getAPlist();
    }

    @Before
    public void scanResults() {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The empty SSID, the apostrophe and the repeated name Home each test a case, and the
        // levels -79 and -80 fall on either side of the cut in the first test.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                result("Home", "aa:bb", "[WPA2-PSK-CCMP][ESS]", -50),
                result("", "cc:dd", "[ESS]", -60),
                result("Bob's", "ee:ff", "[ESS]", -79),
                result("Weak", "11:22", "[ESS]", -80),
                result("Home", "33:44", "[ESS]", -40)));
    }

    @Test
    public void fixScansAndStoresFreshResults() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launch();
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(MapsFragmentTest.fix(LocationManager.NETWORK_PROVIDER));
        idle();
        // the scan's own broadcast carries no EXTRA_RESULTS_UPDATED: stale results are not stored
        assertEquals(0, stored().size());
        resultsUpdated();
        List<AccessPointWifi> stored = stored();
        // Three of the five are stored. Weak at -80 is dropped, and the second Home (33:44) is
        // left out although it is stronger at -40, so only the first result for each SSID is kept.
        assertEquals(3, stored.size());
        assertEquals("Home", stored.get(0).getSsid());
        assertEquals("aa:bb", stored.get(0).getBssid());
        assertEquals(1, stored.get(0).getSecurity());
        // The latitude comes from the 45.46421234 fix and is checked within 0.0001 of 45.4642.
        assertEquals(45.4642, stored.get(0).getLat(), 0.0001);
        // An empty SSID is expected to be stored as *HIDDEN*, and Bob's as Bob%27s.
        assertEquals("*HIDDEN*", stored.get(1).getSsid());
        assertEquals(0, stored.get(1).getSecurity());
        assertEquals("Bob%27s", stored.get(2).getSsid());
    }

    @Test
    public void resultsNeedPositionAndPower() {
        MainActivity activity = launch();
        // A scanner built directly on the activity; with no stored position or power yet, nothing
        // is expected to be stored.
        new WifiScanner(activity).scan();
        resultsUpdated();
        assertEquals(0, stored().size());
        prefs().edit().putString("lat", "45.1").putString("lon", "9.2").putString("power", "6").commit();
        // Only Home at -50 and Home at -40 pass the check, and since they share an SSID they give
        // one row.
        resultsUpdated();
        // -60 and weaker fall below -10 x 6
        assertEquals(1, stored().size());
    }
}
