/*
 * Opens an RFCOMM connection to one Bluetooth device on its own thread, then hands the socket and
 * its streams to the owning ObdManager. run() checks the connect permission on Android 12 and
 * later, creates an insecure socket for ObdManager.SPP_UUID, cancels discovery, waits 300 ms and
 * connects. On an IOException it closes that socket and retries once with a socket from the
 * device's createRfcommSocket(int) on channel 1, looked up by reflection. Each thread carries the
 * generation it was started with. Only while that still equals manager.generation does it publish
 * the socket or report errors; otherwise it closes the socket it opened.
 */
package app.bluetooth.obd;

import app.diagnostics.ObdLogger;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BluetoothConnectThread extends Thread {
  public final ObdManager manager;

  /**
   * Value of manager.generation handed in by whoever starts this attempt; isCurrent() compares
   * against it to tell a live attempt from a superseded one.
   */
  public final int generation;
  public final BluetoothDevice device;

  /**
   * Socket of the attempt in progress. After a primary failure it is replaced by the fallback
   * socket, and this thread closes it on any failure or when the attempt is stale.
   */
  public BluetoothSocket socket;

  /**
   * True while no newer attempt has changed manager.generation. It is checked before every write
   * to the manager's socket and streams and before every error notice, so a stale thread stays
   * silent. Example: a thread started with generation 3, when the manager now holds 4, closes and
   * discards even a successful connect.
   */
  public final boolean isCurrent() {
    return (this.manager.generation == this.generation);
  }

  public BluetoothConnectThread(ObdManager manager, BluetoothDevice device, int generation) {
    super();
    this.manager = manager;
    this.device = device;
    this.generation = generation;
  }
  
  public void run() {
    boolean permissionCheckPassed = false;
    try {
      // Check the connect permission
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // From API 31 (S) on, BLUETOOTH_CONNECT is a runtime permission, and 0 is
        // PackageManager.PERMISSION_GRANTED; earlier versions need no runtime check here.
        permissionCheckPassed = ContextCompat.checkSelfPermission(this.manager.context,
            "android.permission.BLUETOOTH_CONNECT") == 0;
      } else {
        permissionCheckPassed = true;
      } 
      
      if (!permissionCheckPassed) {
        Log.e("BluetoothManager", "Permission check failed in ConnectThread");
        this.manager.logger.logError("BluetoothManager", "Permission denied in ConnectThread");
        if (isCurrent()) {
          this.manager.notifyError("Bluetooth permission required");
        }
        return;
      } 
      
      // Try to create socket with exception handling
      try {
        // Create an insecure RFCOMM socket for the SPP service record
        this.manager.logger.logReal("BluetoothManager", "Socket Creation", "Attempting...", "Creating RFCOMM socket");
        // The insecure variant does not require an authenticated link key. Without the permission
        // this can throw SecurityException, handled just below.
        socket = this.device.createInsecureRfcommSocketToServiceRecord(ObdManager.SPP_UUID);
        this.manager.logger.logReal("BluetoothManager", "Socket Creation", "SUCCESS", "RFCOMM socket created");
      } catch (SecurityException se) {
        Log.e("BluetoothManager", "SecurityException creating socket - permission denied", se);
        this.manager.logger.logError("BluetoothManager", "SecurityException creating socket: " + se.getMessage());
        if (isCurrent()) {
          this.manager.notifyError("Bluetooth permission denied");
        }
        return;
      }
      

      
      // Cancel discovery (with exception handling if permission denied)
      try {
        // An ongoing discovery slows a connection, so it is stopped first; a SecurityException
        // here is only logged and the attempt goes on.
        this.manager.bluetoothAdapter.cancelDiscovery();
      } catch (SecurityException exception) {
        Log.w("BluetoothManager", "Cannot cancel discovery - permission issue", exception);
        // Continue anyway - this is not critical
      } 
      
      // Fixed delay before connect() is called
      try {
        Thread.sleep(300);
      } catch (InterruptedException interruptedException) {
        // Restores the interrupt flag and ends the attempt without connecting or notifying anyone.
        Thread.currentThread().interrupt();
        return;
      }
      
      // Connect the socket
      Log.d("BluetoothManager", "Attempting to connect socket...");
      // Blocks until the link is up or throws IOException, which sends control to the fallback
      // path in the outer catch.
      this.socket.connect();
      
      // Get streams
      if (isCurrent()) {
        InputStream input = this.socket.getInputStream();
        OutputStream output = this.socket.getOutputStream();
        
        // The socket and streams are stored on the manager before notifyConnected runs, so they
        // are already set when the connected notice goes out.
        this.manager.socket = this.socket;
        this.manager.inputStream = input;
        this.manager.outputStream = output;
        ObdManager.notifyConnected(this.manager);
        return;  // SUCCESS — exit this thread
      } else {
        // Zombie thread: a newer connection attempt has started meanwhile
        Log.w("BluetoothManager", "ConnectThread gen=" + generation + " is zombie (current=" + manager.generation + "), discarding successful socket");
        // Only this thread's own socket is closed; the manager's fields are left untouched.
        try { socket.close(); } catch (IOException ignored) {}
        return;
      }
      
    } catch (IOException e) {
      // socket is still null here when createInsecureRfcommSocketToServiceRecord itself threw the
      // IOException.
      if (this.socket != null) {
        try { this.socket.close(); } catch (IOException ignored) {}
      }
      Log.e("BluetoothManager", "Connection failed: " + e.getMessage(), e);
      this.manager.logger.logError("BluetoothManager", "IOException: " + e.getMessage());

      try {
        Log.d("OBD_BT", "Primary connection failed, trying fallback method (reflection-based)...");
        long fallbackStart = System.currentTimeMillis();
        this.manager.logger.logError("BluetoothManager", "Trying fallback connection method...");
        
        // Try fallback method using reflection
        Class<?> clazz = this.device.getClass();
        Class<?>[] paramTypes = new Class<?>[1];
        paramTypes[0] = int.class;
        
        // Looks up public createRfcommSocket(int) on the device's runtime class and invokes it
        // with channel 1, so this socket targets a fixed channel rather than the SPP_UUID service
        // record. Any failure from here on, including a missing method or an interrupted sleep, is
        // caught by catch (Exception) below.
        java.lang.reflect.Method m = clazz.getMethod("createRfcommSocket", paramTypes);
        Object[] params = new Object[1];
        params[0] = Integer.valueOf(1);
        this.socket = (BluetoothSocket) m.invoke(this.device, params);
        Thread.sleep(200);
        this.socket.connect();
        
        if (isCurrent()) {
          // Get streams
          InputStream in = this.socket.getInputStream();
          OutputStream out = this.socket.getOutputStream();
          
          this.manager.socket = this.socket;
          this.manager.inputStream = in;
          this.manager.outputStream = out;
          // Measured from the start of the fallback, so the figure includes the reflection lookup
          // and the 200 ms pause.
          long fallbackDuration = System.currentTimeMillis() - fallbackStart;
          Log.d("OBD_BT", "✅ Fallback connection succeeded in " + fallbackDuration + "ms");
          this.manager.logger.logConnectTiming(fallbackDuration);
          ObdManager.notifyConnected(this.manager);
          this.manager.logger.logReal("BluetoothManager", "Fallback Connection", "SUCCESS", "Fallback method worked in " + fallbackDuration + "ms");
        } else {
          Log.w("BluetoothManager", "ConnectThread gen=" + generation + " fallback is zombie, discarding");
          try { socket.close(); } catch (IOException ignored) {}
        }
        
      } catch (Exception ex) {
        // If the fallback failed before replacing it, this.socket still holds the primary socket.
        if (this.socket != null) {
          try { this.socket.close(); } catch (IOException ignored) {}
        }
        Log.e("BluetoothManager", "Fallback connection failed: " + ex.getMessage(), ex);
        ObdLogger logger = this.manager.logger;
        Log.e("OBD_ERROR",
            "Operation=FallbackConnect | Error=BT_ALL_METHODS_FAILED | Expected=Fallback connection to work | Actual=Both primary and fallback failed | Fix=Verify adapter is ELM327 compatible, check adapter firmware, try different adapter");
        logger.logError("STRUCTURED_ERROR",
            "Operation=FallbackConnect | Error=BT_ALL_METHODS_FAILED | Expected=Fallback connection to work | Actual=Both primary and fallback failed | Fix=Verify adapter is ELM327 compatible, check adapter firmware, try different adapter");
        if (isCurrent()) {
          // Only the current attempt shows this user-facing message; a stale thread just logs.
          this.manager.notifyError("\u062f\u06cc\u0627\u06af \u0627\u062a\u0635\u0627\u0644 \u0631\u0627 \u0631\u062f \u06a9\u0631\u062f. \u0644\u0637\u0641\u0627\u064b \u062f\u06cc\u0627\u06af OBD2 \u0631\u0627 \u0627\u0632 \u0628\u0631\u0642 \u0628\u06a9\u0634\u06cc\u062f\u060c \u0686\u0646\u062f \u062b\u0627\u0646\u06cc\u0647 \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u0648\u0635\u0644 \u06a9\u0646\u06cc\u062f.");
        } else {
          Log.w("BluetoothManager", "ConnectThread gen=" + generation + " fallback failed but thread is zombie, ignoring");
        }
      }
    } catch (SecurityException se) {
      // Catches a SecurityException thrown by connect() or stream access on the primary path; the
      // fallback path catches its own under Exception.
      Log.e("BluetoothManager", "SecurityException during connection - permission denied", se);
      this.manager.logger.logError("BluetoothManager", "SecurityException: " + se.getMessage());
      if (isCurrent()) {
        this.manager.notifyError("Bluetooth permission denied");
      }
    }
  }
}
