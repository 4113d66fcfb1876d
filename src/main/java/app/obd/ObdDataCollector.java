/*
 * Polls an OBD-II adapter for mode 01 sensor readings one PID at a time and turns each reply into
 * a named value with a unit. startCollection fills pidQueue and calls requestNextPid, which sends
 * "01" plus the PID through ObdManager and arms a 2 s timeout on the main-looper handler.
 * handleResponse parses the "41" reply, decodes it with decodeValue, reports it to the listener
 * and cancels the timeout. When the reply matches pendingPid, it advances pidIndex and posts a
 * ScanTask. At the end of the queue, mode 2 stops after one pass, while other modes count a cycle
 * and begin the next.
 */
package app.obd;

import app.tasks.ComprehensiveDataRunnable;

import app.bluetooth.obd.ObdManager;

import app.ui.dialog.UiUpdateTask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class ObdDataCollector {
    /**
     * Candidate PIDs in request order; startCollection keeps only those with a PID_INFO entry, so
     * "01", "03" and "13" are dropped and 16 remain.
     */
    public static final String[] SUPPORTED_PIDS = {
        "04", "05", "06", "07", "0B", "0C", "0D", "0E", "0F", "11",
        "14", "15", "01", "21", "03", "10", "13", "1F", "2F"
    };
    /**
     * Gate for requestNextPid: while false it sends nothing, so clearing it ends the request
     * chain.
     */
    public boolean collecting = false;
    public final Context context;
    public int cycleCount = 0;
    public final ObdManager adapter;
    public final Handler handler;
    public ScanListener listener;
    /**
     * 1 repeats the queue in cycles and is the default; 2 reads it once. setMode logs these as
     * CONTINUOUS and ONE_TIME.
     */
    public int mode = 1;
    /**
     * PID whose reply is awaited, or null when none; with null, handleResponse still reports a
     * reply but does not advance pidIndex.
     */
    public String pendingPid = null;
    public final ArrayList pidQueue;
    /**
     * Position in pidQueue of the next PID to request; reset to 0 at start and after each
     * continuous cycle.
     */
    public int pidIndex = 0;
    public final ComprehensiveDataRunnable timeoutTask;
    /**
     * Display name and unit keyed by two-character uppercase PID; handleResponse ignores replies
     * for PIDs missing from this map.
     */
    public static final HashMap PID_INFO = new HashMap();
    /**
     * Target time from one cycle's start to the next in continuous mode; 0 starts the next cycle
     * right away.
     */
    public int intervalMs = 0;
    public long cycleStartTime = 0;
    public int reserved = 0;

    static {
        PID_INFO.put("04", new PidInfo("Engine Load", "%"));
        PID_INFO.put("05", new PidInfo("Coolant Temp", "°C"));
        PID_INFO.put("06", new PidInfo("Short Term Fuel Trim B1", "%"));
        PID_INFO.put("07", new PidInfo("Long Term Fuel Trim B1", "%"));
        PID_INFO.put("0B", new PidInfo("Intake Manifold Pressure", "kPa"));
        PID_INFO.put("0C", new PidInfo("Engine RPM", "rpm"));
        PID_INFO.put("0D", new PidInfo("Vehicle Speed", "km/h"));
        PID_INFO.put("0E", new PidInfo("Timing Advance", "°"));
        PID_INFO.put("0F", new PidInfo("Intake Air Temp", "°C"));
        PID_INFO.put("10", new PidInfo("MAF Air Flow", "g/s"));
        PID_INFO.put("11", new PidInfo("Throttle Position", "%"));
        PID_INFO.put("14", new PidInfo("O2 Sensor 1 Bank 1", "V"));
        PID_INFO.put("15", new PidInfo("O2 Sensor 2 Bank 1", "V"));
        PID_INFO.put("1F", new PidInfo("Runtime Since Start", "sec"));
        PID_INFO.put("21", new PidInfo("Distance with MIL", "km"));
        PID_INFO.put("2F", new PidInfo("Fuel Level", "%"));
        PID_INFO.put("30", new PidInfo("Warm-ups Since Clear", "count"));
        PID_INFO.put("31", new PidInfo("Distance Since Clear", "km"));
        PID_INFO.put("33", new PidInfo("Barometric Pressure", "kPa"));
        PID_INFO.put("3C", new PidInfo("Catalyst Temp B1S1", "°C"));
        PID_INFO.put("3D", new PidInfo("Catalyst Temp B2S1", "°C"));
        PID_INFO.put("3E", new PidInfo("Catalyst Temp B1S2", "°C"));
        PID_INFO.put("3F", new PidInfo("Catalyst Temp B2S2", "°C"));
        PID_INFO.put("42", new PidInfo("Control Module Voltage", "V"));
        PID_INFO.put("43", new PidInfo("Absolute Load", "%"));
        PID_INFO.put("45", new PidInfo("Relative Throttle", "%"));
        PID_INFO.put("46", new PidInfo("Ambient Air Temp", "°C"));
        PID_INFO.put("4D", new PidInfo("Time with MIL On", "min"));
        PID_INFO.put("4E", new PidInfo("Time Since Clear", "min"));
        PID_INFO.put("51", new PidInfo("Fuel Type", ""));
        PID_INFO.put("52", new PidInfo("Ethanol Fuel", "%"));
        PID_INFO.put("5C", new PidInfo("Engine Oil Temp", "°C"));
        PID_INFO.put("5E", new PidInfo("Fuel Rate", "L/h"));
        PID_INFO.put("66", new PidInfo("Mass Air Flow Sensor", ""));
        PID_INFO.put("67", new PidInfo("Engine Coolant Temp", "°C"));
        PID_INFO.put("6D", new PidInfo("Fuel Injection Timing", "°"));
    }

    public ObdDataCollector(Context context) {
        this.context = context;
        this.adapter = ObdManager.getInstance(context);
        // Timeouts, ScanTasks and UI updates posted here run on the main thread, whichever thread
        // calls in.
        this.handler = new Handler(Looper.getMainLooper());
        this.pidQueue = new ArrayList();
        this.timeoutTask = new ComprehensiveDataRunnable(16, this);
    }

    /**
     * Converts a reply's hex data bytes (A is the first byte, B the second) to display text with
     * per-PID formulas, truncating integer results. Returns "N/A" when the data is too short for
     * the PID, and also, after logging, when parsing throws on non-hex text or null data.
     */
    public static String decodeValue(String pid, String data) {
        try {
            switch (pid) {
                case "04":
                case "11":
                case "2F":
                case "45":
                case "52":
                    if (data.length() >= 2) {
                        int A = Integer.parseInt(data.substring(0, 2), 16);
                        // Percentage of 255: "FF" gives 100, and "80" gives 12800 / 255 = 50.
                        return String.valueOf((A * 100) / 255);
                    }
                    break;
                case "05":
                case "0F":
                case "46":
                case "5C":
                    if (data.length() >= 2) {
                        int A = Integer.parseInt(data.substring(0, 2), 16);
                        // Offset of 40: "5A" (90) gives 50.
                        return String.valueOf(A - 40);
                    }
                    break;
                case "06":
                case "07":
                    if (data.length() >= 2) {
                        int A = Integer.parseInt(data.substring(0, 2), 16);
                        // Centered on 128: "80" gives 0, "00" gives -100, and "FF" gives 12700 /
                        // 128 = 99.
                        return String.valueOf((((A - 128) * 100) / 128));
                    }
                    break;
                case "0B":
                case "33":
                    if (data.length() >= 2) return String.valueOf(Integer.parseInt(data.substring(0, 2), 16));
                    break;
                case "0C":
                    if (data.length() >= 4) {
                        int A = Integer.parseInt(data.substring(0, 2), 16);
                        int B = Integer.parseInt(data.substring(2, 4), 16);
                        // Quarter-rpm steps: "1AF8" gives (26 * 256 + 248) / 4 = 1726.
                        return String.valueOf((A * 256 + B) / 4);
                    }
                    break;
                case "0D":
                    if (data.length() >= 2) {
                        return String.valueOf(Integer.parseInt(data.substring(0, 2), 16));
                    }
                    break;
                // Timing advance is in half-degree steps offset by 64: 0x80 gives "0.0".
                // Formatted in Locale.US, so the text parses back as a number in any app language.
                case "0E":
                    if (data.length() >= 2) {
                        int A = Integer.parseInt(data.substring(0, 2), 16);
                        return String.format(Locale.US, "%.1f", (A / 2.0) - 64);
                    }
                    break;
                case "10":
                    if (data.length() >= 4) {
                        int A = Integer.parseInt(data.substring(0, 2), 16);
                        int B = Integer.parseInt(data.substring(2, 4), 16);
                        // "0190" gives 400 / 100.0 = "4.00"; Locale.US keeps a dot as the decimal
                        // separator.
                        return String.format(Locale.US, "%.2f", (A * 256 + B) / 100.0);
                    }
                    break;
                case "14":
                case "15":
                    if (data.length() >= 2) {
                        int A = Integer.parseInt(data.substring(0, 2), 16);
                        // "B4" (180) gives "0.90"; any second byte in the data is ignored.
                        return String.format(Locale.US, "%.2f", A / 200.0);
                    }
                    break;
                case "1F":
                case "4D":
                case "4E":
                case "21":
                case "31":
                    if (data.length() >= 4) {
                        int A = Integer.parseInt(data.substring(0, 2), 16);
                        int B = Integer.parseInt(data.substring(2, 4), 16);
                        // Plain 16-bit count: "0100" gives 256.
                        return String.valueOf(A * 256 + B);
                    }
                    break;
                case "42":
                    if (data.length() >= 4) {
                        int A = Integer.parseInt(data.substring(0, 2), 16);
                        int B = Integer.parseInt(data.substring(2, 4), 16);
                        // "3A98" gives 15000 / 1000.0 = "15.00".
                        return String.format(Locale.US, "%.2f", (A * 256 + B) / 1000.0);
                    }
                    break;
                case "3C":
                case "3D":
                case "3E":
                case "3F":
                    if (data.length() >= 4) {
                        int A = Integer.parseInt(data.substring(0, 2), 16);
                        int B = Integer.parseInt(data.substring(2, 4), 16);
                        // "0FA0" gives 4000 / 10 - 40 = 360.
                        return String.valueOf(((A * 256 + B) / 10) - 40);
                    }
                    break;
                case "5E":
                    if (data.length() >= 4) {
                        int A = Integer.parseInt(data.substring(0, 2), 16);
                        int B = Integer.parseInt(data.substring(2, 4), 16);
                        // "0064" gives 100 / 20.0 = "5.00".
                        return String.format(Locale.US, "%.2f", (A * 256 + B) / 20.0);
                    }
                    break;
                default:
                    // PIDs not listed above, such as "30" or "51", show their first byte as a
                    // plain number.
                    if (data.length() >= 2) return String.valueOf(Integer.parseInt(data.substring(0, 2), 16));
            }
        } catch (Exception ex) {
            Log.e("OBD2DataCollector", "Error parsing value for PID " + pid + ": " + ex.getMessage());
        }
        return "N/A";
    }

    /**
     * Requests the PID at pidIndex. When the queue is exhausted, it instead ends a one-time pass
     * or closes a continuous cycle. Each send arms timeoutTask for 2000 ms, which handleResponse
     * cancels once a reply decodes.
     */
    public final void requestNextPid() {
        ObdManager t = this.adapter;
        if (!this.collecting) return;
        if (this.pidIndex >= this.pidQueue.size()) {
            if (this.mode == 2) {
                Log.d("OBD2DataCollector", "One-time scan complete. Read " + this.pidQueue.size() + " PIDs");
                this.collecting = false;
                // collecting is cleared before the ScanTask is posted, so any later call here
                // returns at once.
                this.handler.post(new ScanTask(this, 1));
                return;
            } else {
                this.cycleCount++;
                Log.d("OBD2DataCollector", "Collection cycle " + this.cycleCount + " complete. Collected " + this.pidQueue.size() + " PIDs");
                final int currentCycle = this.cycleCount;
                final int pidCount = this.pidQueue.size();
                // The cycle number and PID count are captured as values for the UI task, which
                // runs later on the main thread.
                this.handler.post(new UiUpdateTask(this, currentCycle, pidCount, 2));
                this.pidIndex = 0;
                if (intervalMs > 0) {
                    long cycleEndTime = System.currentTimeMillis();
                    long cycleDuration = cycleEndTime - this.cycleStartTime;
                    // Waits only for the rest of the interval. With intervalMs 5000 and a 3200 ms
                    // cycle, the ScanTask runs after 1800 ms; a cycle longer than the interval
                    // gives 0. cycleStartTime is set in startCollection and only read here.
                    long waitTime = Math.max(0, intervalMs - cycleDuration);
                    Log.d("OBD2DataCollector", "Cycle took " + cycleDuration + "ms, waiting " + waitTime + "ms to next cycle");
                    handler.postDelayed(new ScanTask(this, 2), waitTime);
                    return;
                }
            }
        }
        // With intervalMs 0, a finished continuous cycle falls through to here with pidIndex 0 and
        // requests the first PID at once.
        final String pid = (String) this.pidQueue.get(this.pidIndex);
        // Set before sending, so handleResponse can tell this reply from replies for other PIDs.
        this.pendingPid = pid;
        try {
            t.flushInput();
            // Discards leftover input and blocks the calling thread for 50 ms; if either step
            // throws, the command is still sent.
            Thread.sleep(50);
        } catch (Exception ex) {
            Log.e("OBD2DataCollector", "Error flushing buffer: " + ex.getMessage());
        }
        final String command = "01" + pid;
        Log.d("OBD2DataCollector", "Sending PID request: " + command);
        t.sendCommand(command);
        this.handler.postDelayed(this.timeoutTask, 2000);
    }

    public final void setMode(int modeValue) {
        this.mode = modeValue;
        String modeName = modeValue == 1 ? "CONTINUOUS" : modeValue == 2 ? "ONE_TIME" : "null";
        Log.d("OBD2DataCollector", "Data collection mode set to: " + modeName);
    }

    public final void scanSupportedPids() {
        this.pidQueue.clear();
        // Empties the queue synchronously, then runs ScanTask code 0 on a new thread named
        // pid-scan-init.
        new Thread(new ScanTask(this, 0), "pid-scan-init").start();
    }

    public final ArrayList getPidList() {
        // Copy, so callers cannot change the queue through the returned list.
        return new ArrayList(this.pidQueue);
    }

    /**
     * Handles at most one mode 01 reply per call. For example, "41 0C 1A F8" cleans to "410C1AF8",
     * giving PID "0C" and data "1AF8", reported as Engine RPM 1726 rpm. Exceptions are logged, not
     * thrown.
     */
    public final void handleResponse(String response) {
        if (response == null || response.isEmpty()) return;
        try {
            // Removing whitespace makes substring offsets count hex digits only, and uppercasing
            // makes PIDs match the PID_INFO keys.
            String cleaned = response.replaceAll("\\s+", "").toUpperCase();
            int i = 0;
            while (i < cleaned.length()) {
                // "41" marks a mode 01 reply, followed by the PID and its data bytes
                int replyIdx = cleaned.indexOf("41", i);
                // The "41" marker plus a two-digit PID needs four characters; fewer means no
                // complete reply is left.
                if (replyIdx == -1 || replyIdx + 4 > cleaned.length()) break;
                final String pid = cleaned.substring(replyIdx + 2, replyIdx + 4);
                // A reply for another PID is skipped, and the search resumes just past its PID.
                if (this.pendingPid != null && !this.pendingPid.equalsIgnoreCase(pid)) {
                    Log.w("OBD2DataCollector", "Received PID " + pid + " but waiting for " + this.pendingPid + " - skipping");
                    i = replyIdx + 4;
                    continue;
                }
                i = replyIdx + 4;
                PidInfo info = (PidInfo) PID_INFO.get(pid);
                // A PID without an entry is skipped, and the search continues past it.
                if (info == null) continue;
                // Number of data bytes in the reply for this PID
                final int dataLen;
                // Byte count per PID; the default of 2 gives the 4 hex digits that decodeValue's
                // two-byte formulas need.
                switch (pid) {
                    case "04":
                    case "05":
                    case "06":
                    case "07":
                    case "0B":
                    case "0D":
                    case "0E":
                    case "0F":
                    case "11":
                    case "2F":
                    case "30":
                    case "33":
                    case "45":
                    case "46":
                    case "51":
                    case "52":
                    case "5C":
                        dataLen = 1;
                        break;
                    default:
                        dataLen = 2;
                        break;
                }
                final int dataStart = i;
                final int dataEnd = dataStart + dataLen * 2;
                if (dataEnd > cleaned.length()) {
                    // A truncated reply is skipped, and the search continues.
                    continue;
                }
                final String rawData = cleaned.substring(dataStart, dataEnd);
                final String decodedValue = decodeValue(pid, rawData);
                if (this.listener != null) {
                    this.listener.onDetail(info.name, decodedValue, info.unit);
                }
                final Handler h = this.handler;
                // The timeout is cancelled for any decoded reply, even while pendingPid is null.
                h.removeCallbacks(this.timeoutTask);
                // Only the awaited PID advances the queue, with the ScanTask posted 100 ms later.
                if (this.pendingPid != null && this.pendingPid.equals(pid)) {
                    this.pendingPid = null;
                    this.pidIndex++;
                    h.postDelayed(new ScanTask(this, 6), 100);
                }
                // Stops after the first reply that decodes, so any later replies in the same text
                // are not reported.
                break;
            }
        } catch (Exception ex) {
            Log.e("OBD2DataCollector", "Error processing response: " + ex.getMessage());
        }
    }

    /**
     * Fills an empty queue from SUPPORTED_PIDS filtered by PID_INFO and keeps an already filled
     * queue as it is. It then resets the index, records the cycle start and sends the first
     * request. If the queue is still empty, it reports a status and leaves collecting false.
     */
    public final void startCollection() {
        if (this.pidQueue.isEmpty()) {
            for (String pid : SUPPORTED_PIDS) {
                if (PID_INFO.containsKey(pid)) {
                    pidQueue.add(pid);
                }
            }
        }
        if (this.pidQueue.isEmpty()) {
            Log.e("OBD2DataCollector", "No supported PIDs!");
            if (this.listener != null) this.listener.onStatus("No supported PIDs found");
            return;
        }
        this.collecting = true;
        this.pidIndex = 0;
        this.cycleStartTime = System.currentTimeMillis();
        Log.d("OBD2DataCollector", "Starting data collection from " + this.pidQueue.size() + " PIDs");
        this.requestNextPid();
    }

    /**
     * Cancels the pending timeout and forgets pendingPid. Already queued ScanTask posts are not
     * removed, but requestNextPid returns at once while collecting is false. A late reply is still
     * decoded and reported, without advancing the queue.
     */
    public final void stop() {
        this.collecting = false;
        this.handler.removeCallbacks(this.timeoutTask);
        this.pendingPid = null;
        Log.d("OBD2DataCollector", "Data collection stopped");
    }
}
