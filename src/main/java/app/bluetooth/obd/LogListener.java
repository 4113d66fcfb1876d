package app.bluetooth.obd;

/**
 * Receives each raw reply from the adapter and each command sent to it.
 */
public interface LogListener {
    void onDataReceived(String data);

    void onCommandSent(String command);

}
