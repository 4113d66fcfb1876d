package app.bluetooth.obd;

/**
 * Receives error and notice messages as plain strings.
 */
public interface LogListener {
    void onError(String msg);

    void onNotice(String msg);

}
