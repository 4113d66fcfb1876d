/*
 * Polls the manager's input stream every 50 ms while both running and manager.connected hold. It
 * gathers bytes until a chunk contains the '>' prompt and then treats all the gathered text as one
 * reply. Each reply is logged and, when a log listener is set, posted to manager.handler as a
 * TaggedRunnable with mode 10. A read error while still running calls handleConnectionLost(); an
 * interrupt ends the loop quietly.
 */
package app.bluetooth.obd;

import app.diagnostics.ObdLogger;
import app.runnables.TaggedRunnable;

import android.util.Log;

import java.io.IOException;

public final class BluetoothReaderThread extends Thread {
  public final ObdManager manager;
  /**
   * Cleared from another thread to stop the loop; once it is false, a read error no longer reports
   * a lost connection.
   */
  public boolean running;

  public BluetoothReaderThread(ObdManager manager) {
    super();
    this.running = true;
    this.manager = manager;
  }

  @Override
  public void run() {
    byte[] buffer = new byte[1024];
    StringBuilder responseBuilder = new StringBuilder();
    
    while (this.running && this.manager.connected) {
      try {
        // Reading only when available() is positive keeps read() from blocking, so the loop can
        // notice running or connected turning false.
        if (this.manager.inputStream != null && this.manager.inputStream.available() > 0) {
          int bytes = this.manager.inputStream.read(buffer);
          // Only the bytes actually read are decoded; the 1024-byte buffer is reused on every
          // pass.
          String chunk = new String(buffer, 0, bytes);
          responseBuilder.append(chunk);
          
          // Check if response is complete (chunk contains the '>' prompt)
          if (chunk.contains(">")) {
            String response = responseBuilder.toString();
            responseBuilder.setLength(0); // Clear for next response
            
            Log.d("BluetoothManager", "Data received: " + response);
            ObdManager manager = this.manager;
            ObdLogger logger = manager.logger;
            logger.logReal("BluetoothManager", "Raw Response", response, response);
            if (manager.logListener != null)
            {
            	manager.handler.post(new TaggedRunnable(this, response, 10));
            }

          }
        }
        sleep(50);
      } catch (IOException e) {
        Log.e("BluetoothManager", "Error reading data", e);
        if (this.running)
          this.manager.handleConnectionLost(); 
        break;
      } catch (InterruptedException e) {
        Log.d("BluetoothManager", "Communication thread interrupted");
        break;
      } 
    } 
  }
}
