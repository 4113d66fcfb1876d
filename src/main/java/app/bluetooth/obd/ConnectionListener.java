package app.bluetooth.obd;

/**
 * Receives a new connection with the device's name, a failed connect's message, and a lost
 * connection.
 */
public interface ConnectionListener {
  void onConnected(String deviceName);
  
  void onConnectFailed(String message);
  
  void onConnectionLost();
}
