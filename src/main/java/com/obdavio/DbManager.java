/*
 * Persists scanned access points in a private SQLite database named "data", table wifiAP, and
 * reads them back as AccessPointWifi lists or as a semicolon text dump. The constructor opens the
 * database and creates the table if it is missing. setData, getData, getAPlist, getAPlistSearched
 * and resetData each close the handle when done, so an instance serves one such call and callers
 * build a fresh DbManager each time. checkIfPresent leaves the handle open so setData can insert
 * after it. exportData writes the getData dump to the public Downloads folder.
 */
package com.obdavio;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DbManager {
    Context context;
    SQLiteDatabase mydb;

    public DbManager(Context context) {
        this.context = context;

        // With a null context no database is opened and mydb stays null, so the other methods need
        // an instance built with a real context.
        if (context != null) {
            mydb = context.openOrCreateDatabase("data", Context.MODE_PRIVATE, null);
            // Coordinates are stored as VARCHAR, and longitude sits in a column named long. Every
            // reader looks columns up by these names.
            mydb.execSQL("CREATE TABLE IF NOT EXISTS wifiAP (ssid VARCHAR,bssid VARCHAR, info VARCHAR, security INTEGER, frequency INTEGER, level INTEGER, timestamp VARCHAR, lat VARCHAR, long VARCHAR)");
        }
    }

    /**
     * Drops the whole table rather than deleting rows; the next DbManager constructor recreates it
     * empty. It also closes the handle, so this instance can't be used again.
     */
    public void resetData() {
        mydb.execSQL("DROP TABLE IF EXISTS wifiAP");
        mydb.close();
    }

    /**
     * Matches by ssid only, so two access points with the same name but different bssid count as
     * one. The cursor is closed, but the database stays open for the caller.
     */
    public boolean checkIfPresent(String ssid) {
        Cursor c = mydb.rawQuery("SELECT * FROM wifiAP WHERE ssid=?", new String[]{String.valueOf(ssid)});
        if (c.getCount() == 0) {
            c.close();
            return false;
        } else {
            c.close();
            return true;
        }
    }

    public void setData(String ssid, String bssid, String info, int security, int frequency, int level, String timestamp, String lat, String lon) {

        // Inserts only when no row has this ssid yet: saving "Home" twice keeps the first row with
        // its original bssid, level and position. The handle is closed in either case.
        if (!checkIfPresent(ssid)) {
            Log.d("obdavio", "SAVED " + ssid + bssid + info + lat + lon);
            mydb.execSQL("INSERT INTO wifiAP (ssid,bssid,info,security,frequency,level,timestamp,lat,long) VALUES (?,?,?,?,?,?,?,?,?)",
                    new Object[]{ssid, bssid, info, security, frequency, level, timestamp, lat, lon});
        }
        mydb.close();
    }


    /**
     * Builds a text dump: a "DATABASE" header, then one line per row with nine fields, each ending
     * in ';'. Example: "\nHome;aa:bb;WPA;2;2412;-60;t;45.1;9.2;". An empty table yields just the
     * header. This method closes the handle too.
     */
    public String getData() {
        Cursor cursor = mydb.rawQuery("SELECT * FROM wifiAP", null);
        String data = "DATABASE";
        if (cursor != null && cursor.getCount() > 0) {
            int ssidIndex = cursor.getColumnIndex("ssid");
            int bssidIndex = cursor.getColumnIndex("bssid");
            int latIndex = cursor.getColumnIndex("lat");
            int lonIndex = cursor.getColumnIndex("long");
            int infoIndex = cursor.getColumnIndex("info");
            int securityIndex = cursor.getColumnIndex("security");
            int frequencyIndex = cursor.getColumnIndex("frequency");
            int levelIndex = cursor.getColumnIndex("level");
            int timestampIndex = cursor.getColumnIndex("timestamp");

            // The count check above guarantees that moveToFirst lands on a row, so the do-while
            // reads at least one row and ends when moveToNext returns false after the last row.
            cursor.moveToFirst();

            do {
                String ssid = cursor.getString(ssidIndex);
                String bssid = cursor.getString(bssidIndex);
                String lat = cursor.getString(latIndex);
                String lon = cursor.getString(lonIndex);
                String info = cursor.getString(infoIndex);
                int security = cursor.getInt(securityIndex);
                int frequency = cursor.getInt(frequencyIndex);
                int level = cursor.getInt(levelIndex);
                String timestamp = cursor.getString(timestampIndex);
                data += "\n" + ssid + ";" + bssid + ";" + info + ";" + Integer.toString(security) + ";" + Integer.toString(frequency) + ";" + Integer.toString(level) + ";" + timestamp + ";" + lat + ";" + lon + ";";
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Because the handle is closed here, exportData, which calls getData, also leaves its
        // instance unusable afterwards.
        mydb.close();
        return data;
    }

    /**
     * Builds one AccessPointWifi per row in the cursor's order. An empty table yields an empty
     * list, never null.
     */
    public List<AccessPointWifi> getAPlist() {
        List<AccessPointWifi> aplist = new ArrayList<>();

        Cursor cursor = mydb.rawQuery("SELECT * FROM wifiAP", null);
        if (cursor != null && cursor.getCount() > 0) {
            int ssidIndex = cursor.getColumnIndex("ssid");
            int bssidIndex = cursor.getColumnIndex("bssid");
            int latIndex = cursor.getColumnIndex("lat");
            int lonIndex = cursor.getColumnIndex("long");
            int infoIndex = cursor.getColumnIndex("info");
            int securityIndex = cursor.getColumnIndex("security");
            int frequencyIndex = cursor.getColumnIndex("frequency");
            int levelIndex = cursor.getColumnIndex("level");
            int timestampIndex = cursor.getColumnIndex("timestamp");
            cursor.moveToFirst();
            do {
                String ssid = cursor.getString(ssidIndex);
                String bssid = cursor.getString(bssidIndex);
                String lat = cursor.getString(latIndex);
                String lon = cursor.getString(lonIndex);
                String info = cursor.getString(infoIndex);
                int security = cursor.getInt(securityIndex);
                int frequency = cursor.getInt(frequencyIndex);
                int level = cursor.getInt(levelIndex);
                String timestamp = cursor.getString(timestampIndex);

                aplist.add(new AccessPointWifi(ssid, bssid, info, security, frequency, level, timestamp, lat, lon));

            } while (cursor.moveToNext());
        }
        cursor.close();
        mydb.close();
        return aplist;
    }

    /**
     * Overwrites database-obdavio.txt in the shared Downloads directory with the getData dump,
     * encoded in the platform default charset. The dump is built after the stream opens, so if the
     * file can't be opened the database is not read and stays open. An IOException from opening,
     * writing or closing shows an "Error" toast instead of the toast that names the folder.
     */
    public void exportData() {
        FileOutputStream outputStream;
        try {
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(downloads, "database-obdavio.txt");
            outputStream = new FileOutputStream(file);
            String data = getData();
            try {
                outputStream.write(data.getBytes());
            } finally {
                outputStream.close();
            }
            Toast.makeText(context, "EXPORTED in " + downloads.toString(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Wraps the text in % so it matches anywhere in the ssid: "ome" finds "Home". Any % or _ the
     * user types also acts as a wildcard, and an empty string matches every row whose ssid is not
     * null. SQLite LIKE ignores case for ASCII by default.
     */
    public List<AccessPointWifi> getAPlistSearched(String searchText) {
        List<AccessPointWifi> aplist = new ArrayList<>();

        Cursor cursor = mydb.rawQuery("SELECT * FROM wifiAP WHERE ssid LIKE ?", new String[]{"%" + searchText + "%"});
        if (cursor != null && cursor.getCount() > 0) {
            int ssidIndex = cursor.getColumnIndex("ssid");
            int bssidIndex = cursor.getColumnIndex("bssid");
            int latIndex = cursor.getColumnIndex("lat");
            int lonIndex = cursor.getColumnIndex("long");
            int infoIndex = cursor.getColumnIndex("info");
            int securityIndex = cursor.getColumnIndex("security");
            int frequencyIndex = cursor.getColumnIndex("frequency");
            int levelIndex = cursor.getColumnIndex("level");
            int timestampIndex = cursor.getColumnIndex("timestamp");
            cursor.moveToFirst();
            do {
                String ssid = cursor.getString(ssidIndex);
                String bssid = cursor.getString(bssidIndex);
                String lat = cursor.getString(latIndex);
                String lon = cursor.getString(lonIndex);
                String info = cursor.getString(infoIndex);
                int security = cursor.getInt(securityIndex);
                int frequency = cursor.getInt(frequencyIndex);
                int level = cursor.getInt(levelIndex);
                String timestamp = cursor.getString(timestampIndex);

                Log.d("wifitest", "EXTRACTED " + ssid+security);

                aplist.add(new AccessPointWifi(ssid, bssid, info, security, frequency, level, timestamp, lat, lon));

            } while (cursor.moveToNext());
        }
        cursor.close();
        mydb.close();
        return aplist;
    }

}
