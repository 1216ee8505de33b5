/*
 * Robolectric tests for the access-point list screen. Before each test, storeAccessPoints writes
 * two rows: Home, with security 1, and Open, with security 0. The tests check the count label,
 * each adapter row's texts and lock image, and the search filter. Rows are built by calling the
 * adapter's getView with no recycled view, and text() reads one TextView from such a row.
 */
package com.obdavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayWifiActivityTest {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Before
    public void storeAccessPoints() {
        new DbManager(RuntimeEnvironment.getApplication()).setData("Home", "aa:bb", "[WPA2]", 1, 2412, -50, "1700000000000", "45.46421234", "9.19");
        new DbManager(RuntimeEnvironment.getApplication()).setData("Open", "cc:dd", "[ESS]", 0, 5180, -70, "1700000000000", "45.5", "9.2");
    }

    @Test
    public void listShowsEveryStoredAccessPoint() {
        DisplayWifiActivity activity = Robolectric.buildActivity(DisplayWifiActivity.class).setup().get();
        assertEquals("Registered AP: 2", ((TextView) activity.findViewById(R.id.tv_dbstatus)).getText().toString());
        ListView list = activity.findViewById(R.id.wifilist);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("Home", text(row, R.id.tvWifiSsid));
        assertEquals("[WPA2]", text(row, R.id.tv_cap));
        assertEquals("aa:bb", text(row, R.id.tv_bssid));
        // Latitude 45.46421234 is expected to be shown as 45.4642 while 9.19 stays as it is. Only
        // this prefix is compared, so the time text is never checked.
        assertTrue(text(row, R.id.tv_coord).startsWith("Lat 45.4642  Lon 9.19 Time "));
        assertEquals("2412MHz", text(row, R.id.tv_freq));
        assertEquals("-50dBm", text(row, R.id.tv_level));
        // getCreatedFromResId shows which drawable the ImageView was loaded from: lock for Home's
        // security 1, unlock for Open's 0.
        assertEquals(R.drawable.lock, shadowOf(((ImageView) row.findViewById(R.id.imageViewLock)).getDrawable()).getCreatedFromResId());
        View open = adapter.getView(1, null, list);
        assertEquals(R.drawable.unlock, shadowOf(((ImageView) open.findViewById(R.id.imageViewLock)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchShowsMatchingSsids() {
        DisplayWifiActivity activity = Robolectric.buildActivity(DisplayWifiActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextSearch)).setText("pe");
        activity.search(null);
        ListView list = activity.findViewById(R.id.wifilist);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Open", text(list.getAdapter().getView(0, null, list), R.id.tvWifiSsid));
    }
}
