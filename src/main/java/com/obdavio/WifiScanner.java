/*
 * Starts Wi-Fi scans and stores what they find, tagged with the user's last stored position. scan
 * registers a broadcast receiver once and asks WifiManager for a scan. When the system broadcasts
 * updated results, scanSuccess passes each ScanResult to saveResult. saveResult jitters the
 * position, derives a security flag and writes a row through DbManager. A result is saved only
 * when a position is known and its signal is above the "power" threshold.
 */
package com.obdavio;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.List;
import java.util.ListIterator;
import java.util.Random;

public class WifiScanner {
    AppCompatActivity activity;
    WifiManager wifiManager;
    ListView listView;
    /**
     * Holds the latest results from getScanResults, replaced on each successful broadcast.
     */
    public List<ScanResult> wifiList;
    BroadcastReceiver wifiScanReceiver;
    /**
     * MapsFragment.onDestroyView reads this to decide whether to unregister the receiver.
     */
    boolean receiverRegistered;

    public WifiScanner(AppCompatActivity activity) {
        this.activity = activity;
        wifiScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // EXTRA_RESULTS_UPDATED is false when the scan produced no fresh results, for
                // example when the system throttled it.
                boolean success = intent.getBooleanExtra(
                        WifiManager.EXTRA_RESULTS_UPDATED, false);
                if (success) {
                    Log.d("obdavio", "SCAN START");
                    scanSuccess(activity.getApplicationContext());
                } else {
                    Log.d("obdavio", "SCAN NO RECEIVE");
                    // scan failure handling
                    scanFailure();
                }
            }
        };
    }

    public void scan() {
        // Asks for fine location through the activity on every call, with request code 1, so the
        // answer goes to the activity rather than to MapsFragment.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The receiver is registered on the application context at the first scan only, so each
        // result is stored once; MapsFragment unregisters it when its view is destroyed.
        if (!receiverRegistered) {
            activity.getApplicationContext().registerReceiver(wifiScanReceiver, intentFilter);
            receiverRegistered = true;
        }
        boolean success = wifiManager.startScan();
        if (!success) {
            // scan failure handling
            scanFailure();
        }
    }

    // saves every result of a successful scan
    private void scanSuccess(Context context) {
        // wifiManager is always set here, since the receiver is registered only inside scan, after
        // wifiManager is assigned.
        wifiList = wifiManager.getScanResults();
        for (ListIterator<ScanResult> it = wifiList.listIterator(); it.hasNext(); ) {
            ScanResult wifiresult = it.next();
            saveResult(wifiresult,context);
        }
    }

    /**
     * Reached when startScan returns false or when the broadcast reports no updated results; it
     * only logs.
     */
    private void scanFailure() {
        // handle failure: new scan did NOT succeed
        // consider using old scan results: these are the OLD results!
        List<ScanResult> results = wifiManager.getScanResults();
        Log.d("obdavio", "SCAN FAIL");
    }

    private void saveResult(ScanResult wifiresult, Context context) {


        String ssid = wifiresult.SSID;
        String bssid = wifiresult.BSSID;
        String capabilities = wifiresult.capabilities;
        int level = wifiresult.level;
        int frequency = wifiresult.frequency;
        // Epoch milliseconds as a string, which WifiAdapter later parses to show the scan time.
        String timestamp = Long.toString(System.currentTimeMillis());
        SharedPreferences gps = context.getSharedPreferences("userposition", Context.MODE_PRIVATE);
        String lat = gps.getString("lat","0");
        String lon = gps.getString("lon","0");
        double latdob = Double.parseDouble(lat);
        double londob = Double.parseDouble(lon);

        // Both coordinates must be non-zero, so while the stored position is still the default
        // "0", nothing is saved.
        if(latdob != 0 & londob!=0){

            // small random offset so that access points found at the same spot do not overlap
            Random r = new Random();
            // nextInt(10) gives 0 to 9, so each offset is -5 to 4 steps of 0.000015 degrees. A
            // draw of 9 adds 6.0/100000 = 0.00006; a draw of 0 subtracts 0.000075.
            double latOffset = (r.nextInt(10)-5)*1.5;
            double lonOffset = r.nextInt(10)-5;
            latOffset = latOffset/100000;
            latdob = latdob+latOffset;
            lonOffset =lonOffset*1.5;
            lonOffset = lonOffset/100000;
            londob = londob+lonOffset;

            lat = Double.toString(latdob);
            lon = Double.toString(londob);

            if(ssid.length()==0){
                ssid="*HIDDEN*";
            }
            int auth = 0;
            // Any capabilities text containing "WPA" counts as secured (1); all other text counts
            // as open (0).
            if(capabilities.contains("WPA")){
                auth = 1;
            }
            // Apostrophes are stored as %27, so Cafe's becomes Cafe%27s.
            if(ssid.contains("'")) {
                ssid = ssid.replace("'", "%27");
            }
            SharedPreferences userpos = context.getSharedPreferences("userposition", Context.MODE_PRIVATE);
            // The "power" setting, default "8", sets a floor of -10 times its value in dBm. With 8
            // the floor is -80, so a -70 dBm result is saved and a -85 dBm one is not.
            int power = -10 * Integer.parseInt(userpos.getString("power", "8"));
            if(level>power) {
                DbManager database = new DbManager(context);
                database.setData(ssid, bssid, capabilities, auth, frequency, level, timestamp, lat, lon);
            }
        }


    }







}
