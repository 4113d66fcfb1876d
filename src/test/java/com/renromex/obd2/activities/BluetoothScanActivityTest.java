/*
 * Drives the Bluetooth device picker under Robolectric. Two bonded devices plus one delivered by
 * an ACTION_FOUND broadcast must yield three rows, with matchBadge shown on the two adapter-like
 * names and discoveredLabel only on the broadcast one. Clicking a row must finish the activity
 * with RESULT_OK and that device in the SELECTED_DEVICE extra. A second launch must then put the
 * chosen device first, with its lastConnectedLabel visible. The rig adapter made in setUp supplies
 * the device picked here and is stopped after each test.
 */
package com.renromex.obd2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.List;

import app.ui.DeviceViewHolder;
import testsupport.Rigs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BluetoothScanActivityTest {
    /**
     * Adapter rig owned by the test; its device is put into the bonded set below and must be
     * stopped in tearDown.
     */
    private Rigs.Adapter adapter;

    @Before
    public void setUp() {
        Rigs.resetApp();
        adapter = new Rigs.Adapter();
    }

    @After
    public void tearDown() {
        adapter.stop();
    }

    @Test
    public void listsPairedAndFoundDevicesFlagsObdNamesAndKeepsThePickedOneOnTop() {
        // The bonded set is given to the shadow adapter before the activity is built, because the
        // list is read during setup.
        BluetoothAdapter bt = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice speaker = device(bt, "11:22:33:44:55:66", "JBL Flip 5");
        shadowOf(bt).setBondedDevices(new LinkedHashSet<>(List.of(speaker, adapter.device)));

        BluetoothScanActivity scan = Robolectric.buildActivity(BluetoothScanActivity.class).setup().get();
        // Discovery starts during setup, so the progress indicator must already be visible before
        // any device is found.
        assertEquals(View.VISIBLE, scan.scanProgress.getVisibility());
        BluetoothDevice found = device(bt, "AA:BB:CC:DD:EE:01", "Vgate iCar Pro");
        // The found device reaches the activity only through this broadcast, as a real discovery
        // would deliver it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        // Broadcast receivers run on the main looper, so the row count is only right after idling
        // it.
        ShadowLooper.idleMainLooper();

        // The LinkedHashSet keeps the bonded order: the named speaker at 0, the rig device at 1,
        // then the found device appended at 2.
        assertEquals(3, scan.deviceAdapter.getCount());
        assertEquals("JBL Flip 5", row(scan, 0).nameText.getText().toString());
        assertEquals(View.GONE, row(scan, 0).matchBadge.getVisibility());
        assertEquals(View.VISIBLE, row(scan, 1).matchBadge.getVisibility());
        assertEquals(View.GONE, row(scan, 1).discoveredLabel.getVisibility());
        assertEquals(View.VISIBLE, row(scan, 2).matchBadge.getVisibility());
        assertEquals(View.VISIBLE, row(scan, 2).discoveredLabel.getVisibility());

        // Position 1 is the rig device, so that is the device the result extra must carry.
        scan.deviceListView.performItemClick(null, 1, 1);
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(adapter.device, shadowOf(scan).getResultIntent().getParcelableExtra("SELECTED_DEVICE"));

        // Next time the adapter used last comes first, marked as such.
        BluetoothScanActivity again = Robolectric.buildActivity(BluetoothScanActivity.class).setup().get();
        // After the pick, the rig device with name OBDII moves to position 0 ahead of the speaker
        // that was bonded first.
        assertEquals("OBDII", row(again, 0).nameText.getText().toString());
        assertEquals(View.VISIBLE, row(again, 0).lastConnectedLabel.getVisibility());
        assertEquals(View.GONE, row(again, 1).lastConnectedLabel.getVisibility());
    }

    /**
     * Creates a device for the address from the adapter and sets its name on the shadow, since the
     * rows show device names.
     */
    private static BluetoothDevice device(BluetoothAdapter bt, String address, String name) {
        BluetoothDevice device = bt.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Builds the row with a null convertView, so a fresh view is inflated, and returns the holder
     * the adapter stored as its tag.
     */
    private static DeviceViewHolder row(BluetoothScanActivity scan, int position) {
        return (DeviceViewHolder) scan.deviceAdapter.getView(position, null, scan.deviceListView).getTag();
    }
}
