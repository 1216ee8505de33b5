/*
 * Holds one saved Wi-Fi access point as read from the wifiAP table, with coordinates kept as
 * strings and parsed to doubles only on request. DbManager builds these from rows, and
 * DisplayWifiActivity passes lists of them to its adapter.
 */
package com.obdavio;

public class AccessPointWifi {
    public String ssid;
    public String bssid;
    public String lat;
    public String lon;
    public String info;
    public int security;
    public int frequency;
    public int level;
    public String timestamp;

    public String getBssid() {
        return this.bssid;
    }

    /**
     * Argument order differs from field order: lat and lon come last, matching the column order
     * DbManager uses.
     */
    public AccessPointWifi(String ssid, String bssid, String info, int security, int frequency, int level, String timestamp, String lat, String lon) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.lat = lat;
        this.lon = lon;
        this.info = info;
        this.security = security;
        this.frequency = frequency;
        this.level = level;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return this.ssid+"-"+this.lat+"-"+this.lon;
    }

    /**
     * Parses the stored text on every call: a non-numeric string throws NumberFormatException, and
     * a null one throws NullPointerException.
     */
    public double getLat() {
        return Double.parseDouble(lat);
    }

    public double getLon() {
        return Double.parseDouble(lon);
    }

    public String getSsid() {
        return this.ssid;
    }

    public String getInfo() {
        return this.info;
    }

    public int getSecurity() {
        return this.security;
    }

    public int getFrequency() {
        return this.frequency;
    }

    public int getLevel() {
        return this.level;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

}
