/*
 * Reacts to bond and pairing broadcasts for the device its ObdManager is pairing and turns them
 * into tasks on that manager's main-thread handler. A finished bond posts a notice and reconnects;
 * a bonding attempt that falls back to no bond unregisters the receiver and posts a failure task.
 */
package app.activity;

import app.bluetooth.obd.ObdManager;
import app.bluetooth.obd.PairingTask;
import app.runnables.TaggedRunnable;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by ObdManager while it pairs with an adapter that is not bonded yet. target is that
 * ObdManager; events of other devices are ignored.
 */
public final class SystemEventReceiver extends BroadcastReceiver {
    /**
     * Set right after construction; while it is null every broadcast is ignored.
     */
    public Object target;

    @Override
    public void onReceive(Context context, Intent intent) {
        ObdManager manager = (ObdManager) target;
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (manager == null || device == null || manager.device == null
                || !device.getAddress().equals(manager.device.getAddress())) {
            return;
        }
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            manager.handler.post(new PairingTask(this, 1));
            return;
        }
        if (!BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            return;
        }
        // ERROR as default means a missing extra matches neither branch below and is only logged.
        int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
        int previous = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
        Log.d("ConnectionManager", "Bond state " + previous + " -> " + state);
        if (state == BluetoothDevice.BOND_BONDED) {
            manager.handler.post(new TaggedRunnable(this, device, 9));
            // connect() sees the bond now and unregisters this receiver
            manager.connect(device);
        } else if (state == BluetoothDevice.BOND_NONE && previous == BluetoothDevice.BOND_BONDING) {
            // Only BOND_NONE reached from BONDING counts as a failed pairing; other moves to
            // BOND_NONE are ignored.
            manager.unregisterPairingReceiver();
            manager.handler.post(new PairingTask(this, 0));
        }
    }
}
