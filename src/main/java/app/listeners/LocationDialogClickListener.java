/*
 * Handles the buttons of the location-services dialog on the Bluetooth scan screen. Mode 0 opens
 * the system location settings, and any other mode gives up and explains why on the status line.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.renromex.obd2.activities.BluetoothScanActivity;

public final class LocationDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;

    public final BluetoothScanActivity activity;

    public LocationDialogClickListener(BluetoothScanActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BluetoothScanActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                return;
            default:
                // Clearing resumeScan reverses what the scan button's mode 0 sets before it calls
                // startScan.
                activity.resumeScan = false;
                activity.statusText.setText("\u200F⚠ برای جستجو باید موقعیت مکانی را روشن کنید");
                return;
        }
    }
}
