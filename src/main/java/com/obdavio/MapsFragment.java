/*
 * Shows a map with the user's position and stored Wi-Fi access points, and runs location tracking
 * and Wi-Fi scanning while its view exists. onCreateView starts a background loop that can call
 * WifiScanner.scan on a timer, onViewCreated asks for the map and starts location updates, and
 * onDestroyView stops all three. Each location fix is written as strings into the "userposition"
 * preferences. WifiScanner reads them to place its results, and refreshUserPosition reads them to
 * draw the user marker. Redraws run refreshUserPosition before refreshMapInfo, because the first
 * clears the map and the second adds access point markers from DbManager.
 */
package com.obdavio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

public class MapsFragment extends Fragment {
    /**
     * Null until onMapReady runs; every redraw path either checks it or runs inside that callback.
     */
    GoogleMap mMap;
    TextView tv_lat;
    TextView tv_long;
    LocationManager locationManager;
    LocationListener locationListener;
    AppCompatActivity activity;
    /**
     * Set in onViewCreated, so it is still null while the ContinuousScan started in onCreateView
     * may already be looping.
     */
    WifiScanner wf;
    ContinuousScan task;

    /**
     * Passed to getMapAsync in onViewCreated; it fires once the map has loaded, and only then is
     * mMap set.
     */
    private OnMapReadyCallback callback = new OnMapReadyCallback() {

        /**
         * Manipulates the map once available.
         * This callback is triggered when the map is ready to be used.
         * Applies the map style, sets the info window adapter and draws the user
         * position and the stored access points.
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {
            mMap = googleMap;
            Log.d("obdavio", "MAP CALLBACK");
            MapStyleOptions mapStyleOptions = new MapStyleOptions(getResources().getString(R.string.style_json));
            mMap.setMapStyle(mapStyleOptions);
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                // Use default InfoWindow frame
                @Override
                public View getInfoWindow(Marker marker) {
                    // Returning null makes the map keep its default frame and call getInfoContents
                    // for the inner view.
                    return null;
                }

                // Defines the contents of the InfoWindow
                @Override
                public View getInfoContents(Marker marker) {

                    Context applicationContext = getActivity().getApplicationContext();

                    LinearLayout general = new LinearLayout(applicationContext);
                    general.setOrientation(LinearLayout.VERTICAL);
                    TextView title = new TextView(applicationContext);
                    title.setTextColor(Color.BLACK);
                    title.setGravity(Gravity.CENTER);
                    title.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
                    title.setText(marker.getTitle());
                    TextView info = new TextView(applicationContext);
                    info.setTextColor(Color.DKGRAY);
                    info.setTypeface(Typeface.MONOSPACE);
                    info.setText(marker.getSnippet());
                    general.addView(title);
                    general.addView(info);
                    // The tag holds the access point's capabilities string, set in refreshMapInfo.
                    // The user marker has no tag, so it shows only its title and snippet.
                    if(marker.getTag() != null){
                        String full_auth_info = marker.getTag().toString();
                        String auth_info = full_auth_info;
                        // Only the text up to and including the first ']' is shown. For
                        // "[WPA2-PSK-CCMP][ESS]" the index is 14, so the line reads
                        // "[WPA2-PSK-CCMP]". With no ']', or one at index 0, the whole string is
                        // kept.
                        int indexOfClosingBracket = full_auth_info.indexOf("]");
                        if(indexOfClosingBracket>0){
                            auth_info = full_auth_info.substring(0,indexOfClosingBracket+1);
                        }
                        TextView details = new TextView(applicationContext);
                        details.setTextColor(Color.GRAY);
                        details.setTypeface(Typeface.MONOSPACE);
                        details.setText(auth_info);
                        general.addView(details);
                    }
                    // Returning the view containing InfoWindow contents
                    return general;

                }

            });
            // Order matters: refreshUserPosition clears the map, so it must run before the access
            // point markers are added.
            refreshUserPosition();
            refreshMapInfo();
        }
    };

    /**
     * A new ContinuousScan is made for each view, since an AsyncTask can be executed only once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //START SCAN TASK

        task = new ContinuousScan((AppCompatActivity) getActivity());
        // doInBackground loops until onDestroyView cancels the task.
        task.execute();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_maps, container, false);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        Log.d("obdavio","DESTROYED act"+getActivity());
        // The scan loop, the location updates and the scan receiver end with the view; the next
        // view starts them again.
        task.cancel(true);
        // locationManager and locationListener are both set in onViewCreated, which runs before
        // the view is destroyed.
        locationManager.removeUpdates(locationListener);
        // The flag is set by WifiScanner.scan. Unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        if (wf.receiverRegistered) {
            activity.getApplicationContext().unregisterReceiver(wf.wifiScanReceiver);
        }


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(callback);
        }


        // The activity and scanner are kept in fields so onDestroyView can unregister the receiver
        // through the same application context.
        activity = (AppCompatActivity) getActivity();
        wf = new WifiScanner(activity);

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            // Called for each fix that passes the time and distance limits set in
            // setUpLocationMan.
            public void onLocationChanged(Location location) {
                // getActivity is null once the fragment is detached; such a fix is dropped
                // entirely, preferences included.
                if (getActivity() != null) {
                    SharedPreferences gps = getActivity().getApplicationContext().getSharedPreferences("userposition", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editgps = gps.edit();
                    editgps.putString("lat", Double.toString(location.getLatitude()));
                    editgps.putString("lon", Double.toString(location.getLongitude()));
                    // commit writes synchronously, so the scan and the redraw started below read
                    // the new position.
                    editgps.commit();
                    Log.d("obdavio", "LOCATION CAHNGED: " + location.toString());
                    tv_lat = getActivity().findViewById(R.id.tv_lat);
                    tv_long = getActivity().findViewById(R.id.tv_long);

                    String lat = gps.getString("lat", "0");
                    String lon = gps.getString("lon", "0");
                    // The display is cut to 8 characters, so 45.4642035 shows as "45.46420". A
                    // value of 8 characters or fewer is shown whole.
                    if (lat.length() > 8) {
                        lat = lat.substring(0, 8);
                        tv_lat.setText("lat " + lat);
                    } else {
                        tv_lat.setText("lat " + lat);
                    }
                    if (lon.length() > 8) {
                        lon = lon.substring(0, 8);
                        tv_long.setText("lon " + lon);
                    } else {
                        tv_long.setText("lon " + lon);
                    }
                    // Each fix also starts a Wi-Fi scan, whatever the continuous-scan setting.
                    wf.scan();
                    // Fixes can arrive before onMapReady, while mMap is still null; the callback
                    // draws the map then.
                    if (mMap != null) {
                        refreshUserPosition();
                        refreshMapInfo();
                    }
                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {

                Toast toast = Toast.makeText(getActivity().getApplicationContext(), "PROVIDER ENABLED", Toast.LENGTH_SHORT);
                toast.show();
            }

            public void onProviderDisabled(String provider) {
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), "NO SIGNAL", Toast.LENGTH_SHORT);
                toast.show();

            }
        };
        // The request code is 1. When permission is missing, updates start only from
        // onRequestPermissionsResult; the fragment asks itself, so the answer comes back to it.
        if(ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }else{
            setUpLocationMan(locationManager);
        }



    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Only the first grant result is looked at, matching the single permission asked for in
        // onViewCreated.
        if (grantResults.length > 0 && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                setUpLocationMan(locationManager);

        }
    }

    /**
     * Lint's missing-permission warning is suppressed because both callers check
     * ACCESS_FINE_LOCATION before calling.
     */
    @SuppressLint("MissingPermission")
    public void setUpLocationMan(LocationManager locationManager){
        SharedPreferences userpos = getActivity().getApplicationContext().getSharedPreferences("userposition", Context.MODE_PRIVATE);
        // The "usegps" preference, false by default, picks the provider. GPS gives updates at most
        // every 5000 ms and after 5 m of movement; otherwise the network provider is used, every
        // 5000 ms and after 10 m.
        boolean use_gps = userpos.getBoolean("usegps", false);
        Log.d("obdavio", "UPDATE LOCATION MANAGER");

        if (use_gps) {
            Log.d("obdavio", "UPDATE use gps" + use_gps);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, locationListener);
        } else {
            Log.d("obdavio", "UPDATE use gps" + use_gps);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, locationListener);
        }
    }


    /**
     * As a non-static inner class it reads the fragment's wf field directly; it keeps its own
     * activity reference for reading preferences.
     */
    public class ContinuousScan extends AsyncTask<String, Void, String> {
        AppCompatActivity activity;

        public ContinuousScan(AppCompatActivity activity) {
            this.activity = activity;
            Log.d("obdavio", "CREATED BACKGOURND TASK " + activity);
        }

        protected String doInBackground(String... args) {

            // 15 is used only when activity is null; otherwise the "frequency" preference, default
            // "10", replaces it. parseInt throws NumberFormatException if the stored value is not
            // an integer.
            int scan_seconds = 15;
            boolean cont_scan = false;
            if(activity!=null) {
                SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("userposition",Context.MODE_PRIVATE);
                scan_seconds = Integer.parseInt(sharedPreferences.getString("frequency", "10"));
            }

            // Re-reads the settings and scans again every scan_seconds
            while (!isCancelled()) {
                if(activity!=null) {
                    SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("userposition", Context.MODE_PRIVATE);
                    scan_seconds = Integer.parseInt(sharedPreferences.getString("frequency", "10"));
                    // With "continuous" false, its default, the loop only sleeps, and scans come
                    // only from location changes.
                    cont_scan = sharedPreferences.getBoolean("continuous", false);
                }
                // wf is null until onViewCreated runs, so early iterations skip scanning.
                if (wf != null && cont_scan)  {
                    wf.scan();
                }
                try {

                    // cancel(true) interrupts the sleep; the loop then ends.
                    TimeUnit.SECONDS.sleep(scan_seconds);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("wifitest", "MAP RETURN");
        // Redraws on return so that a changed "showopen" setting or new database rows appear.
        // Before onMapReady, the map callback does the first draw instead.
        if(mMap!=null){
            refreshUserPosition();
            refreshMapInfo();
        }
    }

    /**
     * Draws the user marker at the stored position and centres the camera on it at zoom 18.
     */
    public void refreshUserPosition() {
        // clear removes every marker, access points included, so refreshMapInfo must follow.
        mMap.clear();
        Log.d("obdavio","REFRESH USER POSITION");
        //USER POSITION
        SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("userposition",Context.MODE_PRIVATE);
        String lat_string = sharedPreferences.getString("lat", "0");
        String lon_string = sharedPreferences.getString("lon", "0");
        // Before any fix, both values are the default "0", which parses to 0.0 and places the
        // marker at 0,0.
        double lat = Double.parseDouble(lat_string);
        double lon = Double.parseDouble(lon_string);
        String coordinates = "no position";
        // Both string forms must be longer than 4 characters, and the snippet then shows the first
        // 4 of each. 45.4642 gives "45.4", while 0.0 has only 3 characters and gives "no
        // position".
        if (Double.toString(lat).length()>4 & Double.toString(lon).length()>4) {
            coordinates = "Lat " + Double.toString(lat).substring(0,4) + " Lon " + Double.toString(lon).substring(0,4);
        }
        LatLng user_position = new LatLng(lat, lon);
        // Azure sets the user marker apart from the red and green access point markers.
        mMap.addMarker(new MarkerOptions().position(user_position).title("YOU").snippet(coordinates).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(user_position, 18));
    }

    /**
     * Adds one marker per access point from DbManager: red when security is non-zero, green when
     * it is 0.
     */
    public void refreshMapInfo() {
        Log.d("wifitest", "REFRESH MAP INFO");
        int security = 0;
        float hue;
        DbManager dbmanager = new DbManager(getActivity().getApplicationContext());
        List<AccessPointWifi> wifilistdb = dbmanager.getAPlist();
            for (ListIterator<AccessPointWifi> it = wifilistdb.listIterator(); it.hasNext(); ) {
                AccessPointWifi wifiitem = it.next();
                LatLng ap = new LatLng(wifiitem.getLat(), wifiitem.getLon());
                String ssid = wifiitem.getSsid();
                String bssid = wifiitem.getBssid();
                String info = wifiitem.getInfo();
                security = wifiitem.getSecurity();
                hue = BitmapDescriptorFactory.HUE_RED;
                if (security == 0) {
                    hue = BitmapDescriptorFactory.HUE_GREEN;
                }

                SharedPreferences userpos = getActivity().getApplicationContext().getSharedPreferences("userposition", Context.MODE_PRIVATE);
                // With "showopen" true, only open access points (security 0) get markers;
                // otherwise all of them do.
                boolean show_open_level = userpos.getBoolean("showopen", false);
                if(show_open_level){
                    if (security == 0) {
                        Marker marker = mMap.addMarker(new MarkerOptions().position(ap).title(ssid).snippet(bssid).icon(BitmapDescriptorFactory.defaultMarker(hue)));
                        // The capabilities text goes into the tag, which getInfoContents trims to
                        // its first bracket group.
                        marker.setTag(info);
                    }

                }else{
                    Marker marker = mMap.addMarker(new MarkerOptions().position(ap).title(ssid).snippet(bssid).icon(BitmapDescriptorFactory.defaultMarker(hue)));
                    marker.setTag(info);
                }

            }


        }

}
