/*
 * Lists every saved access point through WifiAdapter and lets the user narrow the list by ssid.
 * search swaps the adapter's contents for the filtered rows and refreshes the view. Each query
 * uses a new DbManager because its read methods close the database.
 */
package com.obdavio;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class DisplayWifiActivity extends AppCompatActivity {
    ListView listView;
    List<AccessPointWifi> aplist;
    WifiAdapter wifiAdapter;
    EditText editTextSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_wifi);
        listView = findViewById(R.id.wifilist);
        editTextSearch = findViewById(R.id.editTextSearch);
        DbManager db = new DbManager(this.getApplicationContext());
        aplist = db.getAPlist();

        if (aplist != null) {
            wifiAdapter = new WifiAdapter(getApplicationContext(), aplist);
            listView.setAdapter(wifiAdapter);
        }

        TextView tv = findViewById(R.id.tv_dbstatus);
        // getAPlist returns an empty list for an empty table, so the count then reads 0.
        tv.setText("Registered AP: " + aplist.size());

    }

    public void close(){

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }


    /**
     * Reuses the adapter made in onCreate, clearing it before loading the matches. Empty text
     * restores every row with a non-null ssid.
     */
    public void search(View v){
        String ssid= editTextSearch.getText().toString();
        DbManager db = new DbManager(this.getApplicationContext());
        aplist = db.getAPlistSearched(ssid);
        wifiAdapter.deleteData();
        wifiAdapter.setData(aplist);
        wifiAdapter.notifyDataSetChanged();
    }
}
