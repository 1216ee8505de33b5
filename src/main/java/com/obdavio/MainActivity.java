/*
 * Home screen: stores the continuous switch in the "userposition" preferences, shows a welcome
 * dialog at launch until it is accepted, and routes menu items to the access point list and the
 * options screen. showresult shows the raw database dump in a toast.
 */
package com.obdavio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    LocationManager locationManager;
    LocationListener locationListener;
    MapsFragment mapsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);



        SharedPreferences sharedPref = getSharedPreferences("userposition",Context.MODE_PRIVATE);
        // Both flags live in the same preferences file that the options screen uses.
        boolean isContinuous =  sharedPref.getBoolean("continuous", false);
        boolean isFirstTime =  sharedPref.getBoolean("isFirstTime", true);

        Switch switchcon = findViewById(R.id.switchContinuous);
        switchcon.setChecked(isContinuous);
        // Saves with commit on each toggle, so the stored value is already written when the log
        // line reads it back.
        switchcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d("obdavio","SWITCH ON "+b);
                SharedPreferences sharedPref = getSharedPreferences("userposition", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();

                editor.putBoolean("continuous",b);

                editor.commit();
               Log.d("obdavio","SWITCH ON VERIFICA"+  sharedPref.getBoolean("continuous", false));
            }
        });



        // Only Yes clears isFirstTime. Choosing No or dismissing leaves it true, so the welcome
        // dialog returns the next time this activity is created.
        if(isFirstTime){
            new AlertDialog.Builder(this)
                    .setTitle("Welcome")
                    .setMessage(R.string.welcome)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SharedPreferences sharedPref = getSharedPreferences("userposition",Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("isFirstTime", false);
                            editor.commit();


                        }})
                    .setNegativeButton(android.R.string.no, null).show();

        }




    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater= getMenuInflater();
        menuInflater.inflate(R.menu.mymenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The items are checked independently and super is called for every item, so ids other
        // than these two fall through to the default handling.
        if (id == R.id.mybutton) {
            showWifiList();
        }
        if (id == R.id.mybuttonScanwifi) {
            showOptions();
        }


        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a new DbManager because getData closes its database. The whole dump, one line per
     * access point, goes into a short toast.
     */
    public void showresult(View view) {
        DbManager db = new DbManager(this.getApplicationContext());
        String data = db.getData();
        Toast.makeText(this.getApplicationContext(), data, Toast.LENGTH_SHORT).show();
    }

    public void showWifiList() {

        // Opens the list screen on top of this one; no result comes back to this activity.
        Intent intent =new Intent(this,DisplayWifiActivity.class);
        startActivity(intent);
    }

    public void showOptions(){
        Intent intent =new Intent(this,DisplayOptionsActivity.class);
        startActivity(intent);


    }




}
