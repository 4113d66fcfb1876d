/*
 * Builds the list for picking an OBD adapter. Paired devices are listed first, and a discovery
 * scan adds the rest through a broadcast receiver, with each address kept once. startScan is the
 * one entry point, and it checks Bluetooth support, runtime permissions, whether Bluetooth is on
 * and whether location is on. Each missing step hands off to a system request, and that request's
 * callback (onRequestPermissionsResult, onActivityResult) or onResume calls startScan again.
 * resumeScan, the two buttons, scanProgress and statusText together record where the scan stands.
 * The receiver is registered in onCreate only when an adapter exists; onDestroy unregisters it and
 * cancels discovery.
 */
package com.renromex.obd2.activities;

import app.activity.BaseActivity;

import app.callbacks.CallbackDispatcher;

import app.listeners.DeviceSelectListener;
import app.listeners.LocationDialogClickListener;
import app.listeners.ScanButtonClickListener;

import app.ui.DeviceListAdapter;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.renromex.obd2.R;
import com.renromex.obd2.models.DeviceItem;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices and the ones a discovery scan finds, likely OBD adapters
 * marked. A tap returns the device to the caller (RESULT_OK, extra "SELECTED_DEVICE") and stores
 * it as the last used adapter (DeviceSelectListener).
 */
public class BluetoothScanActivity extends BaseActivity {

    private static final String TAG = "BluetoothScan";
    /**
     * Request codes that keep the permission result and the enable-Bluetooth result apart in their
     * callbacks.
     */
    private static final int REQUEST_PERMISSIONS = 2001;
    private static final int REQUEST_ENABLE_BT = 2002;

    /**
     * Null when the device has no Bluetooth; onCreate then disables scanning and registers no
     * receiver.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Backs deviceAdapter directly, so every change is followed by notifyDataSetChanged. The order
     * is insertion order, except that the last used adapter goes to index 0.
     */
    public final ArrayList<DeviceItem> deviceList = new ArrayList<>();
    public DeviceListAdapter deviceAdapter;

    public MaterialToolbar toolbar;
    public TextView statusText;
    public View scanProgress;
    public Button scanButton;
    public Button refreshButton;
    public ListView deviceListView;
    public BottomNavigationView bottomNav;

    /** When set, onResume starts a scan (first start, or back from the location settings). */
    public boolean resumeScan;
    /**
     * Read once in onCreate from last_bt_device_address in the RenroMexSession preferences;
     * addDevice compares each address with it.
     */
    public String lastDeviceAddress;
    /**
     * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that was
     * never registered, as happens when there is no adapter.
     */
    public boolean receiverRegistered;

    /**
     * Registered without a handler, so onReceive runs on the main thread and can change views and
     * deviceList directly.
     */
    public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // Found devices go through addDevice with discovered set to true, so a paired
                // device that is already listed is only marked.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) addDevice(device, true);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // A scan stopped with the stop button has already reset the controls and status.
                if (scanProgress.getVisibility() == View.VISIBLE) {
                    statusText.setText("\u062c\u0633\u062a\u062c\u0648 \u067e\u0627\u06cc\u0627\u0646 \u06cc\u0627\u0641\u062a \u2014 " + deviceList.size() + " \u062f\u0633\u062a\u06af\u0627\u0647");
                }
                // Whether the scan ended by itself or was stopped, the controls go back to idle:
                // scan enabled, refresh disabled, spinner hidden.
                scanProgress.setVisibility(View.GONE);
                scanButton.setEnabled(true);
                refreshButton.setEnabled(false);
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_scan);

        toolbar = findViewById(R.id.toolbar);
        statusText = findViewById(R.id.statusText);
        scanProgress = findViewById(R.id.scanProgress);
        scanButton = findViewById(R.id.scanButton);
        refreshButton = findViewById(R.id.refreshButton);
        deviceListView = findViewById(R.id.deviceList);
        bottomNav = findViewById(R.id.bottomNavigationView);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("\u0627\u0646\u062a\u062e\u0627\u0628 \u062f\u06cc\u0627\u06af \u0628\u0644\u0648\u062a\u0648\u062b");
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        // getSystemService can return null; bluetoothAdapter is then null as well.
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager != null ? manager.getAdapter() : null;
        lastDeviceAddress = getSharedPreferences("RenroMexSession", MODE_PRIVATE)
                .getString("last_bt_device_address", "");

        deviceAdapter = new DeviceListAdapter(this, deviceList);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(new DeviceSelectListener(0, this));

        scanButton.setOnClickListener(new ScanButtonClickListener(this, 0));
        refreshButton.setOnClickListener(new ScanButtonClickListener(this, 1));
        // Idle state until a scan starts: nothing to refresh and no spinner.
        refreshButton.setEnabled(false);
        scanProgress.setVisibility(View.GONE);

        // -1 matches no menu item, so no tab looks selected on this screen.
        bottomNav.setSelectedItemId(-1);
        bottomNav.setOnItemSelectedListener(new CallbackDispatcher(6, this));

        // Without an adapter the screen stops here, with no receiver and no list, and the
        // startScan call from onResume just repeats the message.
        if (bluetoothAdapter == null) {
            statusText.setText("\u0628\u0644\u0648\u062a\u0648\u062b \u062f\u0631 \u0627\u06cc\u0646 \u062f\u0633\u062a\u06af\u0627\u0647 \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u0646\u0645\u06cc\u200c\u0634\u0648\u062f");
            scanButton.setEnabled(false);
            return;
        }

        // ACTION_FOUND feeds the list and ACTION_DISCOVERY_FINISHED resets the controls.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        ContextCompat.registerReceiver(this, discoveryReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        receiverRegistered = true;

        // Paired devices show at once only when every permission is already granted; otherwise the
        // permission request in startScan comes first.
        if (missingPermissions().length == 0) loadBondedDevices();
        // The first scan starts in onResume.
        resumeScan = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Also true after returning from the location settings, since that path leaves the flag
        // set.
        if (resumeScan) startScan();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Discovery runs in the system Bluetooth stack and keeps going after the activity is gone
        // unless it is cancelled.
        cancelDiscovery();
        if (receiverRegistered) {
            unregisterReceiver(discoveryReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Checks support, permissions, Bluetooth and location in that order; the first missing one is
     * asked for and the scan waits. Otherwise the paired devices are listed and discovery starts.
     */
    public final void startScan() {
        // Checked again because onResume calls startScan even when onCreate returned early.
        if (bluetoothAdapter == null) {
            statusText.setText("\u0628\u0644\u0648\u062a\u0648\u062b \u062f\u0631 \u0627\u06cc\u0646 \u062f\u0633\u062a\u06af\u0627\u0647 \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u0646\u0645\u06cc\u200c\u0634\u0648\u062f");
            return;
        }
        String[] missing = missingPermissions();
        if (missing.length > 0) {
            // Cleared before asking, so the onResume that follows the permission dialog doesn't
            // ask again; onRequestPermissionsResult restarts the scan instead.
            resumeScan = false;
            ActivityCompat.requestPermissions(this, missing, REQUEST_PERMISSIONS);
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // Same as for permissions: onActivityResult restarts the scan once Bluetooth is turned
            // on.
            resumeScan = false;
            statusText.setText("\u0628\u0644\u0648\u062a\u0648\u062b \u0631\u0627 \u0631\u0648\u0634\u0646 \u06a9\u0646\u06cc\u062f");
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A null LocationManager skips this check. Otherwise, with location off, the scan waits
        // behind a dialog that can only be closed with one of its buttons.
        if (locationManager != null && !LocationManagerCompat.isLocationEnabled(locationManager)) {
            // resumeScan stays as it is: after the settings screen onResume tries again.
            new AlertDialog.Builder(this)
                    .setTitle("\u0645\u0648\u0642\u0639\u06cc\u062a \u0645\u06a9\u0627\u0646\u06cc \u062e\u0627\u0645\u0648\u0634 \u0627\u0633\u062a")
                    .setMessage("\u0628\u0631\u0627\u06cc \u067e\u06cc\u062f\u0627 \u06a9\u0631\u062f\u0646 \u062f\u06cc\u0627\u06af\u200c\u0647\u0627\u06cc \u0628\u0644\u0648\u062a\u0648\u062b\u06cc\u060c \u0627\u0646\u062f\u0631\u0648\u06cc\u062f \u0646\u06cc\u0627\u0632 \u062f\u0627\u0631\u062f \u0645\u0648\u0642\u0639\u06cc\u062a \u0645\u06a9\u0627\u0646\u06cc \u0631\u0648\u0634\u0646 \u0628\u0627\u0634\u062f.")
                    .setPositiveButton("\u062a\u0646\u0638\u06cc\u0645\u0627\u062a", new LocationDialogClickListener(this, 0))
                    .setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641", new LocationDialogClickListener(this, 1))
                    .setCancelable(false)
                    .show();
            return;
        }
        // Every check has passed; the flag is cleared so a later resume doesn't start another
        // scan.
        resumeScan = false;
        // Run again on each scan; addDevice skips addresses already in the list, so repeats add
        // nothing new.
        loadBondedDevices();

        boolean started;
        try {
            // A discovery that is already running is cancelled before the new one is requested.
            if (bluetoothAdapter.isDiscovering()) bluetoothAdapter.cancelDiscovery();
            started = bluetoothAdapter.startDiscovery();
        } catch (SecurityException e) {
            Log.e(TAG, "startDiscovery refused", e);
            started = false;
        }
        // Scanning state: spinner shown, scan disabled, refresh enabled, until
        // ACTION_DISCOVERY_FINISHED reverses it.
        if (started) {
            statusText.setText("\u062f\u0631 \u062d\u0627\u0644 \u062c\u0633\u062a\u062c\u0648\u06cc \u062f\u0633\u062a\u06af\u0627\u0647\u200c\u0647\u0627...");
            scanProgress.setVisibility(View.VISIBLE);
            scanButton.setEnabled(false);
            refreshButton.setEnabled(true);
        } else {
            statusText.setText("\u0634\u0631\u0648\u0639 \u062c\u0633\u062a\u062c\u0648 \u0646\u0627\u0645\u0648\u0641\u0642 \u0628\u0648\u062f");
            scanProgress.setVisibility(View.GONE);
            scanButton.setEnabled(true);
            refreshButton.setEnabled(false);
        }
    }

    public final void loadBondedDevices() {
        try {
            // getBondedDevices can throw SecurityException without the Bluetooth permission; the
            // list then stays as it was.
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                addDevice(device, false);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "getBondedDevices refused", e);
        }
        // The status looks at the whole list, so devices already found by discovery count as well
        // as paired ones.
        if (deviceList.isEmpty()) {
            statusText.setText("\u062f\u0633\u062a\u06af\u0627\u0647 \u062c\u0641\u062a\u200c\u0634\u062f\u0647\u200c\u0627\u06cc \u0646\u06cc\u0633\u062a\u061b \u062f\u06a9\u0645\u0647 \u062c\u0633\u062a\u062c\u0648 \u0631\u0627 \u0628\u0632\u0646\u06cc\u062f");
        } else {
            statusText.setText("\u062f\u0633\u062a\u06af\u0627\u0647\u06cc \u0631\u0627 \u0627\u0632 \u0641\u0647\u0631\u0633\u062a \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f");
        }
    }

    /**
     * Adds the device once; a paired device that the scan finds again is only marked as
     * discovered. The last used adapter goes to the top of the list.
     */
    public final void addDevice(BluetoothDevice device, boolean discovered) {
        // The address is the identity key, because names can be missing or repeated.
        String address = device.getAddress();
        for (DeviceItem item : deviceList) {
            if (item.getAddress().equals(address)) {
                // Only the change from not discovered to discovered triggers a redraw; the item
                // keeps its position and is not moved.
                if (discovered && !item.isDiscoveredInScan()) {
                    item.setDiscoveredInScan(true);
                    deviceAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
        String name;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            name = null;
        }
        // A null, unreadable or empty name gets a fixed placeholder, so every row shows some text.
        if (name == null || name.isEmpty()) name = "\u062f\u0633\u062a\u06af\u0627\u0647 \u0628\u062f\u0648\u0646 \u0646\u0627\u0645";
        // A device whose address equals the saved one goes to index 0 whether it comes from the
        // paired set or from the scan; every other device is appended at the end.
        boolean lastConnected = address.equals(lastDeviceAddress);
        DeviceItem item = new DeviceItem(device, name, address, discovered, lastConnected);
        if (lastConnected) {
            deviceList.add(0, item);
        } else {
            deviceList.add(item);
        }
        deviceAdapter.notifyDataSetChanged();
    }

    public final void cancelDiscovery() {
        try {
            // The null check matters because onDestroy also runs when onCreate found no adapter.
            if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        } catch (SecurityException ignored) {
        }
    }

    public final String[] missingPermissions() {
        // Android 12 (API 31) and later need the scan and connect permissions plus fine location,
        // and earlier versions only fine location. For example, on API 31 with only location
        // granted, the result is BLUETOOTH_SCAN and BLUETOOTH_CONNECT.
        String[] needed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.ACCESS_FINE_LOCATION}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty array means everything is granted, which is what the callers test for.
        return missing.toArray(new String[0]);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result must be granted; a single denial shows the explanation and no scan starts.
        if (requestCode != REQUEST_PERMISSIONS) return;
        // A cancelled request comes back with no results: that is not a grant.
        for (int result : grantResults.length == 0 ? new int[]{PackageManager.PERMISSION_DENIED} : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                statusText.setText("\u0628\u0631\u0627\u06cc \u062c\u0633\u062a\u062c\u0648\u06cc \u062f\u0633\u062a\u06af\u0627\u0647\u200c\u0647\u0627 \u0645\u062c\u0648\u0632 \u0628\u0644\u0648\u062a\u0648\u062b \u0648 \u0645\u0648\u0642\u0639\u06cc\u062a \u0645\u06a9\u0627\u0646\u06cc \u0644\u0627\u0632\u0645 \u0627\u0633\u062a");
                return;
            }
        }
        // With everything granted, startScan checks again from the top and can still stop at
        // Bluetooth or location.
        startScan();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            // If the user declines, the prompt text stays and the scan button can be used to try
            // again.
            if (resultCode == Activity.RESULT_OK) {
                startScan();
            } else {
                statusText.setText("\u0628\u0644\u0648\u062a\u0648\u062b \u0631\u0627 \u0631\u0648\u0634\u0646 \u06a9\u0646\u06cc\u062f");
            }
        }
    }
}
