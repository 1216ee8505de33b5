/*
 * Robolectric tests for the options screen. Each test builds the activity with launch() and then
 * drives its views or calls its public handlers. It then checks the "userposition" preferences
 * (read through MainActivityTest.prefs()), the latest dialog or toast, or the public Downloads
 * folder. store() writes one access point first, so that reset and export have a row to act on.
 * The reset test calls idle() after the dialog click so that queued main-looper work runs before
 * the toast and the database are read.
 */
package com.obdavio;

import static com.obdavio.MainActivityTest.idle;
import static com.obdavio.MainActivityTest.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DisplayOptionsActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so its views and listeners
     * exist before a test touches them.
     */
    static DisplayOptionsActivity launch() {
        return Robolectric.buildActivity(DisplayOptionsActivity.class).setup().get();
    }

    static void store() {
        // The row's fields, in order, are what the export and reset tests read back, each followed
        // by a semicolon.
        new DbManager(RuntimeEnvironment.getApplication()).setData("Home", "aa:bb", "[WPA2]", 1, 2412, -50, "123", "45.1", "9.2");
    }

    @Test
    public void settingsAreStoredWithinBounds() {
        DisplayOptionsActivity activity = launch();
        activity.findViewById(R.id.radioGPS).performClick();
        assertTrue(prefs().getBoolean("usegps", false));
        activity.findViewById(R.id.radioNETWORK).performClick();
        assertFalse(prefs().getBoolean("usegps", true));

        EditText frequency = activity.findViewById(R.id.editTextFreq);
        // A frequency of 4 leaves the key unset, and 99999999999, which is past Integer.MAX_VALUE,
        // keeps the earlier 12. So the test expects both a lower and an upper bound to be
        // enforced.
        frequency.setText("4");
        assertEquals("none", prefs().getString("frequency", "none"));
        frequency.setText("12");
        assertEquals("12", prefs().getString("frequency", "none"));
        frequency.setText("99999999999");
        assertEquals("12", prefs().getString("frequency", "none"));

        EditText power = activity.findViewById(R.id.editTextPower);
        // Both 4 and 10 leave power unset while 5 is kept, so an accepted power lies strictly
        // between them.
        power.setText("4");
        power.setText("10");
        assertEquals("none", prefs().getString("power", "none"));
        power.setText("5");
        assertEquals("5", prefs().getString("power", "none"));
        power.setText("99999999999");
        assertEquals("5", prefs().getString("power", "none"));

        // The check defaults to false, so a true result means one click wrote true.
        activity.findViewById(R.id.switchOpenWifi).performClick();
        assertTrue(prefs().getBoolean("showopen", false));
    }

    @Test
    public void resetDropsTableAfterYes() {
        store();
        // The handlers are called with a null View because there is no clicked button to pass.
        launch().resetDB(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("RESET DATA", ShadowToast.getTextOfLatestToast());
        // After the reset, the dump holds only its DATABASE header and none of the stored row.
        assertEquals("DATABASE", new DbManager(RuntimeEnvironment.getApplication()).getData());
    }

    @Test
    public void exportWritesDumpToDownloads() throws Exception {
        // Export gets both storage permissions up front; the last test covers the case without
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        store();
        launch().exportDB(null);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertEquals("DATABASE\nHome;aa:bb;[WPA2];1;2412;-50;123;45.1;9.2;",
                new String(Files.readAllBytes(new File(downloads, "database-obdavio.txt").toPath())));
        assertEquals("EXPORTED in " + downloads, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportWithoutPermissionsRequestsThem() {
        store();
        DisplayOptionsActivity activity = launch();
        activity.exportDB(null);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // While the permission request is pending, no dump file is expected to exist.
        assertFalse(new File(downloads, "database-obdavio.txt").exists());
    }
}
