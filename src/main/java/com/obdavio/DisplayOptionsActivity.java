/*
 * Settings screen that reads and writes the "userposition" shared preferences: the location source
 * (usegps), a frequency value and a power value stored as strings, and whether open networks are
 * shown (showopen). Each control is preset from the stored value and writes back with commit on
 * every change, so nothing needs saving on exit. The View handlers resetDB and exportDB act on the
 * database through a fresh DbManager each time, because its methods close the handle.
 */
package com.obdavio;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

public class DisplayOptionsActivity extends AppCompatActivity {
    WifiManager wifiManager;
    ListView listView;
    List<ScanResult> wifiList;
    List<AccessPointWifi> aplist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_options);

        SharedPreferences sharedPref = getSharedPreferences("userposition", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();
        // These defaults apply until a valid value is first typed: frequency "10", power "8".
        String freq = sharedPref.getString("frequency", "10");
        String power = sharedPref.getString("power", "8");
        boolean usegps = sharedPref.getBoolean("usegps", false);
        boolean showopen = sharedPref.getBoolean("showopen", false);


        final RadioButton radioNET = findViewById(R.id.radioNETWORK);
        final RadioButton radioGPS = findViewById(R.id.radioGPS);


        // Initial states are set before the listeners are attached, so opening the screen writes
        // nothing.
        radioGPS.setChecked(usegps);
        radioNET.setChecked(!usegps);

        // The two radios stay exclusive because each one unchecks the other. The chain stops
        // because setChecked with an unchanged state fires no listener. Only the GPS listener
        // saves, so tapping NETWORK saves usegps=false through the GPS listener it triggers.
        radioNET.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d("obdavio", "RADIO NET " + b);
                radioGPS.setChecked(!b);


            }
        });
        radioGPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d("obdavio", "RADIO GPS " + b);

                radioNET.setChecked(!b);
                Log.d("obdavio", "USE GPS " + b);
                editor.putBoolean("usegps", b);
                editor.commit();
            }
        });


        // The hint, not the text, shows the stored value, so the field starts empty.
        EditText edittextfreq = findViewById(R.id.editTextFreq);
        edittextfreq.setHint(freq);
        edittextfreq.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so each intermediate number is judged on its own.
                // Typing "25" drops "2" (not above 4) and stores "25"; typing "50" stores "5" and
                // then "50". Deleting digits stores whatever valid value remains, and clearing the
                // field keeps the last stored one.
                if (s.length() != 0) {
                    String freq = s.toString();
                    try {
                        // A lone "-" also throws NumberFormatException here and is ignored.
                        if (Integer.parseInt(freq) > 4) {
                            editor.putString("frequency", freq);
                            editor.commit();
                        }
                    } catch (NumberFormatException e) {
                        // too long for an int: nothing is stored
                    }
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });

        EditText edittextpow = findViewById(R.id.editTextPower);
        edittextpow.setHint(power);
        edittextpow.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    String power = s.toString();
                    try {
                        // Accepts only 5 to 9: "9" is stored but "10" is not, so a typed power
                        // value is always a single digit.
                        if (Integer.parseInt(power) < 10 && Integer.parseInt(power) > 4) {
                            editor.putString("power", power);
                            editor.commit();
                        }
                    } catch (NumberFormatException e) {
                        // too long for an int: nothing is stored
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Switch switchOpenWifi = findViewById(R.id.switchOpenWifi);
        switchOpenWifi.setChecked(showopen);
        switchOpenWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Fetches its own editor rather than the outer one; both edit the same
                // userposition file.
                SharedPreferences sharedPref = getSharedPreferences("userposition", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("showopen", b);
                editor.commit();

            }
        });


    }



    /**
     * Asks for confirmation first, and No, with its null listener, only dismisses the dialog. On
     * Yes a new DbManager is built, which creates the table if it is missing, and resetData then
     * drops it. All saved access points are gone until the next DbManager recreates an empty
     * table.
     */
    public void resetDB(View view) {
        new AlertDialog.Builder(this)
                .setTitle("Reset DB")
                .setMessage("Do you really want to reset your database?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()

                {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DbManager db = new DbManager(getApplicationContext());
                        db.resetData();
                        Toast.makeText(getApplicationContext(), "RESET DATA", Toast.LENGTH_SHORT).show();

                    }
                }).

                setNegativeButton(android.R.string.no, null).show();
    }


    public void exportDB(View v) {
        // Export runs only when both storage permissions are already granted.
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager
                .PERMISSION_GRANTED) {

            DbManager db = new DbManager(getApplicationContext());
            db.exportData();
        } else {
            // Both in one request: Android drops a second request while the first is pending.
            ActivityCompat.requestPermissions(DisplayOptionsActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }


}
