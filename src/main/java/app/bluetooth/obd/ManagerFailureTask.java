/*
 * Runnable built with a manager and a mode, which it later turns into a call on the manager's
 * connection listener. The mode-0 path needs that listener to be an
 * obd.connection.ConnectionListener, since it is cast to one.
 */
package app.bluetooth.obd;

public final class ManagerFailureTask implements Runnable {
  public final int mode;
  public final ObdManager manager;

  public ManagerFailureTask(ObdManager manager, int mode) {
    this.mode = mode;
    this.manager = manager;
  }

  @Override
  public void run() {
    // Mode 0 reports a pairing failure, and any other value calls onConnectionLost.
    switch (mode) {
      case 0: ((obd.connection.ConnectionListener) manager.connectionListener).onPairingFailed("Failed to start pairing"); break;
      default: manager.connectionListener.onConnectionLost(); break;
    }
  }
}
