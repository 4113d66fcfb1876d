package app.bluetooth.obd;

public final class ManagerCallbackTask implements Runnable {
  public final int mode;
  public final ObdManager manager;
  public final String message;

  /**
   * Mode selects the callback: 0 is onConnectFailed, 1 is onConnected, and any other value is a
   * notice to the log listener.
   */
  public ManagerCallbackTask(ObdManager manager, String message, int mode) {
    this.mode = mode;
    this.manager = manager;
    this.message = message;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0: manager.connectionListener.onConnectFailed(message); break;
      case 1: manager.connectionListener.onConnected(message); break;
      default: manager.logListener.onCommandSent(message); break;
    }
  }
}
