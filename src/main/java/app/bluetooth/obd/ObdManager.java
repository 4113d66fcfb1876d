package app.bluetooth.obd;

import app.activity.SystemEventReceiver;
import app.diagnostics.ObdLogger;
import app.runnables.TaggedRunnable;
import obd.connection.ConnectionManager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The app's link to an ELM327 adapter over Bluetooth SPP, one per process. Each connect attempt
 * runs on a BluetoothConnectThread stamped with the current generation; once connected, a
 * BluetoothReaderThread hands every complete reply (ending in '>') to logListener. Listener
 * callbacks always run on the main thread through handler.
 */
public final class ObdManager {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static ObdManager instance;

    public final Context context;
    public final ObdLogger logger;
    public final BluetoothAdapter bluetoothAdapter;
    public final Handler handler;
    public final Object writeLock = new Object();

    /** Bumped by every connect and disconnect, so older attempts see they are stale. */
    public volatile int generation = 0;
    public volatile boolean connected = false;

    public BluetoothDevice device;
    public BluetoothSocket socket;
    public InputStream inputStream;
    public OutputStream outputStream;
    public BluetoothReaderThread readerThread;
    public SystemEventReceiver pairingReceiver;

    /** Connection events: connected, connect failed, link lost. */
    public ConnectionListener connectionListener;
    /** Receives each raw reply and each sent command. */
    public LogListener logListener;

    public ObdManager(Context context) {
        this.context = context.getApplicationContext();
        this.logger = ObdLogger.getInstance(this.context);
        BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static synchronized ObdManager getInstance(Context context) {
        if (instance == null) {
            instance = new ObdManager(context);
        }
        return instance;
    }

    public final boolean isConnected() {
        return connected;
    }

    public final void setLogListener(LogListener listener) {
        this.logListener = listener;
    }

    /**
     * Drops any earlier link and connects to the device. A device that is not bonded yet is paired
     * first; SystemEventReceiver calls connect again once the bond is made.
     */
    public final synchronized void connect(BluetoothDevice device) {
        closeConnection();
        this.device = device;
        int attempt = ++generation;
        boolean bonded;
        try {
            bonded = device.getBondState() == BluetoothDevice.BOND_BONDED;
        } catch (SecurityException e) {
            // Without the connect permission the attempt itself reports the error.
            bonded = true;
        }
        if (bonded) {
            unregisterPairingReceiver();
            logger.logReal("BluetoothManager", "Connect", device.getAddress(), "generation " + attempt);
            new BluetoothConnectThread(this, device, attempt).start();
            return;
        }
        if (pairingReceiver == null) {
            SystemEventReceiver receiver = new SystemEventReceiver();
            receiver.target = this;
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            context.registerReceiver(receiver, filter);
            pairingReceiver = receiver;
        }
        handler.post(new TaggedRunnable(this, device, 7));
        try {
            if (!device.createBond()) {
                handler.post(new ManagerFailureTask(this, 0));
            }
        } catch (Exception e) {
            Log.e("BluetoothManager", "Cannot start pairing", e);
            handler.post(new TaggedRunnable(this, e, 8));
        }
    }

    public final synchronized void unregisterPairingReceiver() {
        if (pairingReceiver != null) {
            try {
                context.unregisterReceiver(pairingReceiver);
            } catch (IllegalArgumentException ignored) {
                // already unregistered
            }
            pairingReceiver = null;
        }
    }

    /** Called by the connect thread once the socket and streams are stored. */
    public static void notifyConnected(ObdManager manager) {
        String name = deviceName(manager.device);
        synchronized (manager) {
            manager.connected = true;
            manager.readerThread = new BluetoothReaderThread(manager);
            manager.readerThread.start();
        }
        Log.d("BluetoothManager", "Connected to " + name);
        manager.logger.logReal("BluetoothManager", "Connected", name, "");
        if (manager.connectionListener != null) {
            manager.handler.post(new ManagerCallbackTask(manager, name, 1));
        }
    }

    /** A connect attempt failed; the message is shown to the user. */
    public final void notifyError(String message) {
        logger.logError("BluetoothManager", message);
        if (connectionListener != null) {
            handler.post(new ManagerCallbackTask(this, message, 0));
        }
    }

    /** The reader lost the link. Reported once per connection. */
    public final void handleConnectionLost() {
        synchronized (this) {
            if (!connected) {
                return;
            }
            closeConnection();
        }
        logger.logError("BluetoothManager", "Connection lost");
        if (connectionListener != null) {
            handler.post(new ManagerFailureTask(this, 1));
        }
    }

    /** Closes the link on the user's request; listeners hear of it as a lost connection. */
    public final void disconnect() {
        boolean wasConnected;
        synchronized (this) {
            generation++;
            unregisterPairingReceiver();
            wasConnected = connected;
            closeConnection();
        }
        logger.logReal("BluetoothManager", "Disconnect", wasConnected ? "closed" : "not connected", "");
        if (wasConnected && connectionListener != null) {
            handler.post(new ManagerFailureTask(this, 1));
        }
    }

    public final synchronized void closeConnection() {
        connected = false;
        if (readerThread != null) {
            readerThread.running = false;
            readerThread.interrupt();
            readerThread = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.w("BluetoothManager", "Error closing socket", e);
            }
        }
        socket = null;
        inputStream = null;
        outputStream = null;
    }

    /** Writes one command, ended by the carriage return the ELM327 expects. */
    public final void send(String command) throws IOException {
        synchronized (writeLock) {
            OutputStream out = outputStream;
            if (!connected || out == null) {
                throw new IOException("Not connected");
            }
            out.write((command + "\r").getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
        if (logListener != null) {
            handler.post(new ManagerCallbackTask(this, command, 2));
        }
    }

    /** Like send, for callers that only log a failed write; returns whether it was written. */
    public final boolean sendCommand(String command) {
        try {
            send(command);
            return true;
        } catch (IOException e) {
            Log.e("BluetoothManager", "Error sending " + command, e);
            logger.logError("BluetoothManager", "Send failed (" + command + "): " + e.getMessage());
            return false;
        }
    }

    /** Discards whatever the adapter sent that nobody has read yet. */
    public final void flushInput() {
        InputStream in = inputStream;
        if (in == null) {
            return;
        }
        try {
            int available = in.available();
            if (available > 0) {
                byte[] stale = new byte[available];
                int read = in.read(stale);
                if (read > 0) {
                    logger.logFlush(read, new String(stale, 0, read, StandardCharsets.US_ASCII));
                }
            }
        } catch (IOException e) {
            Log.w("BluetoothManager", "Error flushing input", e);
        }
    }

    /**
     * Warm-starts the adapter (ATWS), which also turns echo back on, so echo is switched off
     * again. Blocks until both replies arrive: call it off the main thread.
     */
    public final void reset() {
        ConnectionManager commands = ConnectionManager.getInstance(context);
        commands.sendCommand("ATWS");
        commands.sendCommand("ATE0");
    }

    public static String deviceName(BluetoothDevice device) {
        if (device == null) {
            return "";
        }
        try {
            String name = device.getName();
            if (name != null && !name.isEmpty()) {
                return name;
            }
        } catch (SecurityException ignored) {
            // the address is shown instead
        }
        return device.getAddress();
    }
}
