/*
 * Robolectric tests for the main screen, plus helpers that the other test classes import. prefs()
 * opens the "userposition" preferences, launch() starts MainActivity from the package's launch
 * intent, and idle() runs what is queued on the main looper. The tests cover the welcome dialog
 * and its isFirstTime flag, the continuous-scan switch, the database dump toast and the options
 * menu. Each test expects to start from a first launch, so the welcome dialog shows every time.
 */
package com.obdavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userposition", Context.MODE_PRIVATE);
    }

    /** Launches the launcher activity the way Android does. */
    static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the launch intent first checks that the manifest makes MainActivity the
        // launcher, which buildActivity alone would not check.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.obdavio");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static void idle() {
        // Dialog clicks and other posted work run only when the main looper is idled, so tests
        // call this before reading preferences or toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsMapSwitchAndWelcome() {
        MainActivity activity = launch();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.maps) instanceof MapsFragment);
        assertFalse(((Switch) activity.findViewById(R.id.switchContinuous)).isChecked());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.welcome), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Yes is expected to store isFirstTime as false, while the next test shows that No leaves
        // it at its default of true.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prefs().getBoolean("isFirstTime", true));
    }

    @Test
    public void savedSwitchStateShownAndNoKeepsWelcome() {
        prefs().edit().putBoolean("continuous", true).commit();
        MainActivity activity = launch();
        assertTrue(((Switch) activity.findViewById(R.id.switchContinuous)).isChecked());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(prefs().getBoolean("isFirstTime", true));
    }

    @Test
    public void continuousSwitchStartsScanLoop() throws InterruptedException {
        // AsyncTask work goes to a real single background thread here, so the scan loop runs while
        // the test thread waits.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs().edit().putString("frequency", "1").commit();
        MainActivity activity = launch();
        ((Switch) activity.findViewById(R.id.switchContinuous)).performClick();
        assertTrue(prefs().getBoolean("continuous", false));
        // each scan asks for the location permission
        for (int i = 0; i < 50 && shadowOf(activity).getLastRequestedPermission() == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        ((Switch) activity.findViewById(R.id.switchContinuous)).performClick();
    }

    @Test
    public void showresultToastsDump() {
        new DbManager(RuntimeEnvironment.getApplication()).setData("Home", "aa:bb", "[WPA2]", 1, 2412, -50, "123", "45.1", "9.2");
        launch().showresult(null);
        // The dump is a DATABASE header line, then each row's fields, each followed by a
        // semicolon.
        assertEquals("DATABASE\nHome;aa:bb;[WPA2];1;2412;-50;123;45.1;9.2;", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuOpensListAndSettings() {
        MainActivity activity = launch();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.mybutton));
        assertNotNull(menu.findItem(R.id.mybuttonScanwifi));
        shadowOf(activity).clickMenuItem(R.id.mybutton);
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // settings screen started by mybuttonScanwifi.
        assertEquals(DisplayWifiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.mybuttonScanwifi);
        assertEquals(DisplayOptionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
