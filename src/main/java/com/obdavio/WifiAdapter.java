/*
 * Feeds a ListView with stored access points, one row per AccessPointWifi. Each row shows the
 * name, address, capabilities, trimmed position, scan time, frequency, signal level and a lock
 * icon. The list is held by reference and replaced or emptied through setData and deleteData.
 */
package com.obdavio;

import android.content.Context;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WifiAdapter extends BaseAdapter{
    Context context;
    List<AccessPointWifi> aplist;
    LayoutInflater inflater;
    public List<ScanResult> wifiList;


    public WifiAdapter(Context ctx, List<AccessPointWifi> aplist){
        context = ctx;
        this.aplist = aplist;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Empties the held list in place, so the list the caller passed in is emptied too unless
     * setData has swapped it. The ListView redraws only after notifyDataSetChanged, which neither
     * method calls.
     */
    public void deleteData(){
        aplist.clear();
    }

    public void setData(List<AccessPointWifi> newList){
        aplist = newList;
    }

    @Override
    public int getCount() {
        // The ListView asks getView for this many rows.
        return aplist.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         convertView = inflater.inflate(R.layout.item_wifi,null);
        TextView tvssid = convertView.findViewById(R.id.tvWifiSsid);
        TextView capabilities = convertView.findViewById(R.id.tv_cap);
        TextView bssid = convertView.findViewById(R.id.tv_bssid);
        ImageView imageView = convertView.findViewById(R.id.imageViewLock);
        TextView coord = convertView.findViewById(R.id.tv_coord);
        TextView freq = convertView.findViewById(R.id.tv_freq);
        TextView level = convertView.findViewById(R.id.tv_level);


        String cap = aplist.get(position).getInfo();
        String ssidap = aplist.get(position).getSsid();
        int sec=aplist.get(position).getSecurity();

        int freqap = aplist.get(position).getFrequency();
        int levelap = aplist.get(position).getLevel();
        String timestamp =aplist.get(position).getTimestamp();
        String lat =Double.toString(aplist.get(position).getLat());
        String lon =Double.toString(aplist.get(position).getLon());
        // Coordinates longer than 6 characters are cut to 7, so 45.4642035 shows as "45.4642".
        if(lat.length()>6){
            lat = Double.toString(aplist.get(position).getLat()).substring(0,7);

        }
        if(lon.length()>6){
             lon = Double.toString(aplist.get(position).getLon()).substring(0,7);

        }
        // The timestamp is an epoch-millisecond string, as written by WifiScanner. parseLong
        // throws on anything non-numeric. "HH" is a 24-hour clock, so afternoon times stand apart.
        Date date = new Date(Long.parseLong(timestamp));
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        String finalcoord= "Lat "+lat+"  Lon "+lon+" Time "+sdf.format(date);

        tvssid.setText(ssidap);
        tvssid.setTypeface(Typeface.MONOSPACE);

        capabilities.setText(cap);
        capabilities.setTypeface(Typeface.MONOSPACE);

        bssid.setText(aplist.get(position).getBssid());
        bssid.setTypeface(Typeface.MONOSPACE);

        coord.setText(finalcoord);
        coord.setTypeface(Typeface.MONOSPACE);

        // For example, frequency 2437 shows as "2437MHz" and level -67 as "-67dBm".
        freq.setText(Integer.toString(freqap)+"MHz");
        freq.setTypeface(Typeface.MONOSPACE);

        level.setText(Integer.toString(levelap)+"dBm");
        level.setTypeface(Typeface.MONOSPACE);


        // Security 0, which WifiScanner sets when the capabilities lack "WPA", gets the open lock
        // icon; any other value gets the closed one.
        if(sec==0){
            imageView.setImageResource(R.drawable.unlock);
        }else{
            imageView.setImageResource(R.drawable.lock);
        }

        return convertView;
    }
}
