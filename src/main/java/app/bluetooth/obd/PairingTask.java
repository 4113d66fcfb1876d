package app.bluetooth.obd;

import app.activity.SystemEventReceiver;
import obd.connection.ConnectionListener;

import android.util.Log;

public final class PairingTask implements Runnable {
  public final int mode;
  public final SystemEventReceiver holder;

  public PairingTask(SystemEventReceiver holder, int mode) {
    this.mode = mode;
    this.holder = holder;
  }

  @Override
  public void run() {
    // Mode 0 reports a pairing failure. Any other value logs the PIN request and passes a fixed
    // message to the progress dialog through the listener's manager.
    switch (mode) {
      case 0: ((ConnectionListener) ((ObdManager) holder.target).connectionListener).onPairingFailed("Pairing failed"); break;
      default:
         ConnectionListener connectionListener = (ConnectionListener) ((ObdManager) holder.target).connectionListener;
        Log.d("ConnectionManager", "PIN request - trying default PINs");
        connectionListener.manager.postMessage("\u0648\u0627\u0631\u062f \u06a9\u0631\u062f\u0646 PIN...");
        break;
    }
  }
}
