/*
 * Handles the start and stop buttons of the Bluetooth scan screen. Mode 0 marks the scan to resume
 * and starts it. Any other mode cancels discovery and returns the controls to their idle state.
 */
package app.listeners;

import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.renromex.obd2.activities.BluetoothScanActivity;

public final class ScanButtonClickListener implements View.OnClickListener {

    public final int mode;

    public final BluetoothScanActivity activity;

    public ScanButtonClickListener(BluetoothScanActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BluetoothScanActivity activity = this.activity;
        switch (mode) {
            case 0:
        activity.resumeScan = true;
        activity.startScan();
                return;
            default:
        // The adapter may be null, and cancelDiscovery can throw SecurityException without
        // Bluetooth permission; in either case the controls below are still reset.
        try {
            BluetoothAdapter adapter = activity.bluetoothAdapter;
            if (adapter != null && adapter.isDiscovering()) {
                activity.bluetoothAdapter.cancelDiscovery();
            }
        } catch (SecurityException ignored) {
        }
        activity.statusText.setText("جستجو متوقف شد");
        activity.scanProgress.setVisibility(View.GONE);
        activity.scanButton.setEnabled(true);
        activity.refreshButton.setEnabled(false);
                return;
        }
    }
}
