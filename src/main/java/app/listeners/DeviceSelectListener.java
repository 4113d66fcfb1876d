/*
 * Handles a tap in a list, with the host cast according to mode. Mode 0 treats the host as the
 * Bluetooth scan screen: it remembers the tapped device and returns it to the caller. Any other
 * mode stores the tapped position in a ProtocolSelectionDialog. A host of the wrong type for its
 * mode fails with ClassCastException.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.ui.dialog.ProtocolSelectionDialog;

import com.renromex.obd2.activities.BluetoothScanActivity;
import com.renromex.obd2.models.DeviceItem;

public final class DeviceSelectListener implements AdapterView.OnItemClickListener {

    public final int mode;

    public final Object host;

    public DeviceSelectListener(int i, Object obj) {
        this.mode = i;
        this.host = obj;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        switch (mode) {
            case 0:
                BluetoothScanActivity activity = (BluetoothScanActivity) host;
                // Discovery is cancelled before the device is returned. A SecurityException,
                // thrown when Bluetooth permission is missing, is ignored so the selection still
                // goes through.
                if (activity.bluetoothAdapter.isDiscovering()) {
                    try {
                        activity.bluetoothAdapter.cancelDiscovery();
                    } catch (SecurityException ignored) {
                    }
                }
                DeviceItem item = (DeviceItem) activity.deviceList.get(i);
                String address = item.getAddress();
                String name = item.getName();
                // A null address or name is saved as an empty string, and apply writes the
                // preferences in the background.
                activity.getSharedPreferences("RenroMexSession", Context.MODE_PRIVATE)
                        .edit()
                        .putString("last_bt_device_address", address != null ? address : "")
                        .putString("last_bt_device_name", name != null ? name : "")
                        .apply();

                Intent selectIntent = new Intent();
                selectIntent.putExtra("SELECTED_DEVICE", item.getDevice());
                activity.setResult(Activity.RESULT_OK, selectIntent);
                activity.finish();
                return;
            default:
        ((ProtocolSelectionDialog) host).selectedIndex = i;
                return;
        }
    }
}
