/*
 * Runs one of several actions on an ObdDataCollector, chosen by taskId. Task 0 resets the adapter
 * and starts a bitmap scan on a new thread. Task 3 probes the first 19 entries of SUPPORTED_PIDS
 * one by one, fills pidQueue, and then posts task 4 to the handler. Tasks 1, 4 and 5 report the
 * pidQueue size or probe progress to the listener when one is set. Task 2 and the default case
 * call requestNextPid, task 2 after stamping cycleStartTime. The tasks share the collector's
 * pidQueue, pidIndex, listener and handler.
 */
package app.obd;

import app.runnables.TaggedRunnable;

import app.bluetooth.obd.ObdManager;
import app.callbacks.CallbackDispatcher;
import com.google.android.material.datepicker.BitmapScanCallback;
import obd.connection.ConnectionManager;

import android.util.Log;

import java.util.HashMap;

public final class ScanTask implements Runnable {
    public final int taskId;
    public final ObdDataCollector collector;

    public ScanTask(ObdDataCollector obdDataCollector, int i) {
        this.taskId = i;
        this.collector = obdDataCollector;
    }

    @Override
    public final void run() {
        int i = this.taskId;
        ObdDataCollector obdDataCollector = this.collector;
        switch (i) {
            case 0:
                try {
                    Log.d("OBD2DataCollector", "Resetting adapter for scan...");

                    ConnectionManager obdConnManager =
                            ConnectionManager.getInstance(obdDataCollector.context);

                    // After the reset, headers are turned off (ATH0) and then spaces (ATS0), with
                    // a short pause after each. A failure here is only logged, and the scan still
                    // proceeds.
                    obdDataCollector.adapter.reset();
                    Thread.sleep(100L);

                    obdConnManager.sendCommand("ATH0");
                    Thread.sleep(150L);

                    obdConnManager.sendCommand("ATS0");
                    Thread.sleep(150L);
                } catch (Exception e) {
                    Log.e("OBD2DataCollector", "Error resetting adapter: " + e.getMessage());
                }

                Log.d("OBD2DataCollector", "Starting Bitmap PID scan (fast method)...");
                ConnectionManager scanConnManager =
                        ConnectionManager.getInstance(obdDataCollector.context);

                // The dispatcher carries the connection manager that PidBitmapParser.sendCommand
                // casts from its target.
                PidBitmapParser pidScanner =
                        new PidBitmapParser(
                                obdDataCollector.adapter, new CallbackDispatcher(22, scanConnManager));

                BitmapScanCallback scanCallback = new BitmapScanCallback(2, obdDataCollector);
                ObdManager obdManager = obdDataCollector.adapter;
                // The connection check comes after the reset. When disconnected, the error goes to
                // the callback and no thread starts.
                if (!obdManager.connected) {
                    scanCallback.onError("دستگاه متصل نیست");
                    return;
                } else {
                    // Returns at once without waiting for the scan thread.
                    new Thread(new TaggedRunnable(pidScanner, scanCallback, 19)).start();
                    return;
                }
            case 1:
                if (obdDataCollector.listener != null) {
                    obdDataCollector.listener.onPidsFound(obdDataCollector.pidQueue.size());
                    return;
                }

                return;
            case 2:
                // Records when a collection cycle starts, just before its first PID request.
                obdDataCollector.cycleStartTime = System.currentTimeMillis();
                obdDataCollector.requestNextPid();
                return;
            // Waits at least 400 ms per PID, so a full pass of 19 blocks its thread for at least
            // 7.6 seconds.
            case 3:
                // Probes each known PID with a mode 01 request, one at a time.
                for (int index = 0;
                        (obdDataCollector.pidIndex = index) < 19;
                        index = obdDataCollector.pidIndex + 1) {
                    // The loop condition stores each index into the shared pidIndex, which case 5
                    // reads. After a full pass it is left at 19; after an interrupt, at the PID
                    // being tested.
                    String pid = ObdDataCollector.SUPPORTED_PIDS[obdDataCollector.pidIndex];
                    Log.d(
                            "OBD2DataCollector",
                            "Testing PID "
                                    + pid
                                    + " ("
                                    + (obdDataCollector.pidIndex + 1)
                                    + "/19)");

                    try {
                        String testCommand = "01" + pid;
                        ConnectionManager testConnManager =
                                ConnectionManager.getInstance(obdDataCollector.context);

                        boolean supported = false;
                        String response = testConnManager.sendCommand(testCommand);
                        if (response != null && !response.isEmpty()) {
                            // Example: pid 0C with reply "41 0C 1A F8" becomes "410C1AF8". It
                            // contains 410C and no error marker, so it counts as supported.
                            String upperResponse = response.replaceAll("\\s+", "").toUpperCase();
                            if (!upperResponse.contains("NODATA")
                                    && !upperResponse.contains("ERROR")
                                    && !upperResponse.contains("?")
                                    && !upperResponse.contains("UNABLETOCONNECT")
                                    && !upperResponse.contains("CANERROR")
                                    && upperResponse.contains("41" + pid.toUpperCase())) {
                                supported = true;
                            }
                        }

                        HashMap pidInfo = ObdDataCollector.PID_INFO;
                        // A PID is queued only if it also has a PID_INFO entry, whose name the log
                        // line below reads.
                        if (supported && pidInfo.containsKey(pid)) {
                            obdDataCollector.pidQueue.add(pid);
                            Log.d(
                                    "OBD2DataCollector",
                                    "✓ PID "
                                            + pid
                                            + " ("
                                            + ((PidInfo) pidInfo.get(pid)).name
                                            + ") is supported");
                        } else {
                            Log.d("OBD2DataCollector", "✗ PID " + pid + " not supported or no response");
                        }

                        // Progress is posted only when no exception occurred for this PID.
                        // The count is taken now; pidIndex may have moved on when the post runs.
                        int progress = index + 1;
                        obdDataCollector.handler.post(() -> {
                            if (obdDataCollector.listener != null) {
                                obdDataCollector.listener.onProgress(progress, 19);
                            }
                        });
                    } catch (Exception e) {
                        // An exception skips this PID's progress post, but the loop continues with
                        // the pause and the next PID.
                        Log.e(
                                "OBD2DataCollector",
                                "Error testing PID " + pid + ": " + e.getMessage());
                    }

                    try {
                        Thread.sleep(400L);
                    } catch (InterruptedException interrupted) {
                        // An interrupt ends probing early, yet the found count is still posted
                        // below.
                        Log.e("OBD2DataCollector", "PID scan interrupted");
                        break;
                    }
                }

                Log.d(
                        "OBD2DataCollector",
                        "✅ PID scan complete! Found " + obdDataCollector.pidQueue.size() + " supported PIDs");
                // The count is delivered through the handler as task 4 rather than reported
                // directly from this loop.
                obdDataCollector.handler.post(new ScanTask(obdDataCollector, 4));
                return;
            case 4:
                if (obdDataCollector.listener != null) {
                    obdDataCollector.listener.onPidsFound(obdDataCollector.pidQueue.size());
                    return;
                }

                return;
            case 5:
                if (obdDataCollector.listener != null) {
                    // Reads the shared pidIndex, so the number shown depends on where the probe
                    // loop is when this runs.
                    obdDataCollector.listener.onProgress(obdDataCollector.pidIndex + 1, 19);
                    return;
                }

                return;
            default:
                // Any other taskId, including a negative one, requests the next PID.
                obdDataCollector.requestNextPid();
        }
    }
}
