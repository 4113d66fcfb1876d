package app.bluetooth.obd;

/**
 * Receives status text, device messages and the connected event.
 */
public interface ConnectionListener {
  void onStatusChanged(String message);
  
  void onMessage(String message);
  
  void onConnected();
}
