/*
 * Delivers one deferred result to one of several callback targets, picked by an integer code. The
 * constructor stores the target, an int value and the code, and run() casts the target to the type
 * that code expects. Codes 1, 3 and 4 end a supported-PID scan on three screens: each resets its
 * controls, rebuilds its row list from a PID list, refreshes the adapter, shows a toast and logs.
 * Code 0 forwards a font-loading failure, and every other code reports progress to a collector's
 * listener. Because run() changes views and adapters, it must execute on the Android main thread.
 */
package app.runnables;

import app.account.FullScanFragment;
import app.account.ScanCallback;
import app.account.TripFragment;
import app.account.TripFragmentCallbacks;
import app.listeners.ObdDataListener;
import app.obd.ObdDataCollector;
import app.obd.ScanListener;

import util.LogFormatter;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.renromex.obd2.activities.ComprehensiveDataActivity;
import com.renromex.obd2.models.ComprehensiveDataItem;
import com.renromex.obd2.models.PIDData;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

/**
 * Immutable carrier: all three fields are final and public and are only read inside run(), so one
 * instance always replays the same branch with the same value.
 */
public final class ScanResultTask implements Runnable {
    /**
     * Picks the branch in run(). Codes 0, 1, 3 and 4 have their own cases, and any other int,
     * including 2, takes the default branch.
     */
    public final int taskType;
    /**
     * Declared as Object and cast only when run() executes. A target whose class does not match
     * the branch throws ClassCastException then, not at construction, and a null target fails on
     * its first field access or call.
     */
    public final Object target;
    /**
     * Means something different per branch: the font failure reason for code 0, the supported-PID
     * count shown to the user for codes 1, 3 and 4, and the first progress argument in the default
     * branch.
     */
    public final int value;

    /**
     * The parameter order (target, value, taskType) differs from the field order. For example, new
     * ScanResultTask(listener, 12, 1) rebuilds the activity's list and reports 12 sensors, while
     * swapping the last two arguments would run the default branch with value 1.
     */
    public ScanResultTask(Object target, int value, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.value = value;
    }

    /**
     * Each case ends in return, so exactly one branch runs per call. Nothing is cached between
     * calls, so running the same task twice repeats the whole update, including clearing and
     * refilling the list, the toast and the log entries.
     */
    @Override
    public final void run() {
        // Read once into a local. Every branch uses this copy, as a reason code, as a displayed
        // count or as a progress value.
        int i = this.value;
        // taskType selects which callback this task was posted for
        switch (this.taskType) {
            // The value goes through unchanged as the reason argument of
            // ResourcesCompat.FontCallback.onFontRetrievalFailed. This branch touches no scan
            // state.
            case 0:
                ((ResourcesCompat.FontCallback) this.target).onFontRetrievalFailed(i);
                return;
            // Scan completion for the activity screen. State is reset first, then the list is
            // rebuilt, the adapter is notified, and finally the toast and log entries go out. The
            // count shown comes from value, while the rows come from the controller's list, so the
            // two are independent.
            case 1: {
                ObdDataListener obdDataListener = (ObdDataListener) this.target;
                // The listener only holds the activity reference. All fields changed below belong
                // to the activity, so other code that reads them sees this new state after the
                // task runs.
                ComprehensiveDataActivity activity = obdDataListener.activity;
                // Marks data as ready and reenables the start button with a new escaped label,
                // with the resume button enabled as well, so the user can act again once the scan
                // has ended.
                activity.dataReady = true;
                activity.startButton.setEnabled(true);
                activity.startButton.setText("\u200f\ud83d\udd04 \u0627\u0633\u06a9\u0646 \u0645\u062c\u062f\u062f");
                activity.resumeButton.setEnabled(true);
                // GONE, so the bar and the status line stop taking layout space.
                activity.progressBar.setVisibility(View.GONE);
                activity.statusT.setVisibility(View.GONE);
                // The dialog is dismissed only when it exists and is still showing. The field is
                // then cleared, so a second run of this task finds null and skips the dismissal
                // instead of calling it again.
                Dialog dialog = activity.scanProgressDialog;
                if (dialog != null && dialog.isShowing()) {
                    activity.scanProgressDialog.dismiss();
                    activity.scanProgressDialog = null;
                }
                // Shows value, not the size of the list rebuilt below. For example, a value of 12
                // with a controller list of 10 codes still shows 12 here next to 10 rows.
                activity.cycleTxt.setText("\u200f\u2713 " + i
                        + " \u0633\u0646\u0633\u0648\u0631 \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u0634\u062f\u0647 \u06cc\u0627\u0641\u062a \u0634\u062f");
                activity.cycleTxt.setVisibility(View.VISIBLE);
                // Clearing before the loop makes each run replace the rows. Without it, a second
                // completion with the same 12 codes would leave 24 rows.
                activity.items.clear();
                // The controller's order becomes the row order. An empty list leaves items empty,
                // but the adapter is still notified and the toast and log still report value.
                ArrayList<String> supportedPids = activity.scanController.getPidList();
                for (String pid : supportedPids) {
                    // The upper-cased copy is only the lookup key, so "0c" and "0C" get the same
                    // labels while the row keeps the code exactly as the controller gave it. A
                    // null entry would throw NullPointerException here.
                    String upperCase = pid.toUpperCase();
                    String localName;
                    // Maps a code to the escaped label for the first name column. Case order has
                    // no effect in a String switch, so the entries placed after "46" behave the
                    // same as if they were sorted.
                    switch (upperCase) {
                        case "04":
                            localName = "\u0628\u0627\u0631 \u0645\u0648\u062a\u0648\u0631";
                            break;
                        case "05":
                            localName = "\u062f\u0645\u0627\u06cc \u062e\u0646\u06a9\u200c\u06a9\u0646\u0646\u062f\u0647";
                            break;
                        case "06":
                            localName = "\u06a9\u0648\u062a\u0627\u0647\u200c\u0645\u062f\u062a \u0633\u0648\u062e\u062a B1";
                            break;
                        case "07":
                            localName = "\u0628\u0644\u0646\u062f\u0645\u062f\u062a \u0633\u0648\u062e\u062a B1";
                            break;
                        case "0B":
                            localName = "\u0641\u0634\u0627\u0631 \u0645\u0646\u06cc\u0641\u0648\u0644\u062f";
                            break;
                        case "0C":
                            localName = "\u062f\u0648\u0631 \u0645\u0648\u062a\u0648\u0631";
                            break;
                        case "0D":
                            localName = "\u0633\u0631\u0639\u062a \u062e\u0648\u062f\u0631\u0648";
                            break;
                        case "0E":
                            localName = "\u067e\u06cc\u0634\u0631\u0641\u062a \u0632\u0645\u0627\u0646\u200c\u0628\u0646\u062f\u06cc";
                            break;
                        case "0F":
                            localName = "\u062f\u0645\u0627\u06cc \u0647\u0648\u0627\u06cc \u0648\u0631\u0648\u062f\u06cc";
                            break;
                        case "10":
                            localName = "\u062c\u0631\u06cc\u0627\u0646 \u0647\u0648\u0627\u06cc MAF";
                            break;
                        case "11":
                            localName = "\u0645\u0648\u0642\u0639\u06cc\u062a \u062f\u0631\u06cc\u0686\u0647 \u06af\u0627\u0632";
                            break;
                        case "14":
                            localName = "\u0633\u0646\u0633\u0648\u0631 \u0627\u06a9\u0633\u06cc\u0698\u0646 1-1";
                            break;
                        case "15":
                            localName = "\u0633\u0646\u0633\u0648\u0631 \u0627\u06a9\u0633\u06cc\u0698\u0646 1-2";
                            break;
                        case "1F":
                            localName = "\u0632\u0645\u0627\u0646 \u06a9\u0627\u0631 \u0645\u0648\u062a\u0648\u0631";
                            break;
                        case "21":
                            localName = "\u0645\u0633\u0627\u0641\u062a \u0628\u0627 MIL";
                            break;
                        case "2F":
                            localName = "\u0633\u0637\u062d \u0633\u0648\u062e\u062a";
                            break;
                        case "30":
                            localName = "\u062a\u0639\u062f\u0627\u062f \u06af\u0631\u0645 \u0634\u062f\u0646";
                            break;
                        case "31":
                            localName = "\u0645\u0633\u0627\u0641\u062a \u0627\u0632 \u067e\u0627\u06a9 \u0633\u0627\u0632\u06cc";
                            break;
                        case "33":
                            localName = "\u0641\u0634\u0627\u0631 \u0628\u0627\u0631\u0648\u0645\u062a\u0631\u06cc\u06a9";
                            break;
                        case "42":
                            localName = "\u0648\u0644\u062a\u0627\u0698 \u0645\u0627\u0698\u0648\u0644 \u06a9\u0646\u062a\u0631\u0644";
                            break;
                        case "43":
                            localName = "\u0628\u0627\u0631 \u0645\u0637\u0644\u0642";
                            break;
                        case "45":
                            localName = "\u062f\u0631\u06cc\u0686\u0647 \u06af\u0627\u0632 \u0646\u0633\u0628\u06cc";
                            break;
                        case "46":
                            localName = "\u062f\u0645\u0627\u06cc \u0647\u0648\u0627\u06cc \u0645\u062d\u06cc\u0637";
                            break;
                        case "5C":
                            localName = "\u062f\u0645\u0627\u06cc \u0631\u0648\u063a\u0646 \u0645\u0648\u062a\u0648\u0631";
                            break;
                        case "5E":
                            localName = "\u0646\u0631\u062e \u0633\u0648\u062e\u062a";
                            break;
                        case "3C":
                            localName = "\u062f\u0645\u0627\u06cc \u06a9\u0627\u062a\u0627\u0644\u06cc\u0633\u062a B1S1";
                            break;
                        case "3D":
                            localName = "\u062f\u0645\u0627\u06cc \u06a9\u0627\u062a\u0627\u0644\u06cc\u0633\u062a B2S1";
                            break;
                        case "3E":
                            localName = "\u062f\u0645\u0627\u06cc \u06a9\u0627\u062a\u0627\u0644\u06cc\u0633\u062a B1S2";
                            break;
                        case "3F":
                            localName = "\u062f\u0645\u0627\u06cc \u06a9\u0627\u062a\u0627\u0644\u06cc\u0633\u062a B2S2";
                            break;
                        case "4D":
                            localName = "\u0632\u0645\u0627\u0646 \u0628\u0627 MIL \u0631\u0648\u0634\u0646";
                            break;
                        case "4E":
                            localName = "\u0632\u0645\u0627\u0646 \u0627\u0632 \u067e\u0627\u06a9\u200c\u0633\u0627\u0632\u06cc";
                            break;
                        case "51":
                            localName = "\u0646\u0648\u0639 \u0633\u0648\u062e\u062a";
                            break;
                        case "52":
                            localName = "\u062f\u0631\u0635\u062f \u0627\u062a\u0627\u0646\u0648\u0644";
                            break;
                        case "66":
                            localName = "\u0633\u0646\u0633\u0648\u0631 \u062c\u0631\u06cc\u0627\u0646 \u0647\u0648\u0627";
                            break;
                        case "67":
                            localName = "\u062f\u0645\u0627\u06cc \u062e\u0646\u06a9\u200c\u06a9\u0646\u0646\u062f\u0647 \u0645\u0648\u062a\u0648\u0631";
                            break;
                        case "6D":
                            localName = "\u0632\u0645\u0627\u0646\u200c\u0628\u0646\u062f\u06cc \u062a\u0632\u0631\u06cc\u0642";
                            break;
                        // An unknown code becomes its own label as given, not upper-cased. For
                        // example, "7f" produces "7f" in both name columns of its row.
                        default:
                            localName = pid;
                            break;
                    }
                    // The same keys are looked up again for the English name. A code added to only
                    // one of the two switches falls back to the raw code in the other column.
                    String upperCaseKey = pid.toUpperCase();
                    String englishName;
                    switch (upperCaseKey) {
                        case "04":
                            englishName = "Engine Load";
                            break;
                        case "05":
                            englishName = "Coolant Temp";
                            break;
                        case "06":
                            englishName = "Short Term Fuel Trim B1";
                            break;
                        case "07":
                            englishName = "Long Term Fuel Trim B1";
                            break;
                        case "0B":
                            englishName = "Intake Manifold Pressure";
                            break;
                        case "0C":
                            englishName = "Engine RPM";
                            break;
                        case "0D":
                            englishName = "Vehicle Speed";
                            break;
                        case "0E":
                            englishName = "Timing Advance";
                            break;
                        case "0F":
                            englishName = "Intake Air Temp";
                            break;
                        case "10":
                            englishName = "MAF Air Flow";
                            break;
                        case "11":
                            englishName = "Throttle Position";
                            break;
                        case "14":
                            englishName = "O2 Sensor 1 Bank 1";
                            break;
                        case "15":
                            englishName = "O2 Sensor 2 Bank 1";
                            break;
                        case "1F":
                            englishName = "Runtime Since Start";
                            break;
                        case "21":
                            englishName = "Distance with MIL";
                            break;
                        case "2F":
                            englishName = "Fuel Level";
                            break;
                        case "30":
                            englishName = "Warm-ups Since Clear";
                            break;
                        case "31":
                            englishName = "Distance Since Clear";
                            break;
                        case "33":
                            englishName = "Barometric Pressure";
                            break;
                        case "42":
                            englishName = "Control Module Voltage";
                            break;
                        case "43":
                            englishName = "Absolute Load";
                            break;
                        case "45":
                            englishName = "Relative Throttle";
                            break;
                        case "46":
                            englishName = "Ambient Air Temp";
                            break;
                        case "5C":
                            englishName = "Engine Oil Temp";
                            break;
                        case "5E":
                            englishName = "Fuel Rate";
                            break;
                        case "3C":
                            englishName = "Catalyst Temp B1S1";
                            break;
                        case "3D":
                            englishName = "Catalyst Temp B2S1";
                            break;
                        case "3E":
                            englishName = "Catalyst Temp B1S2";
                            break;
                        case "3F":
                            englishName = "Catalyst Temp B2S2";
                            break;
                        case "4D":
                            englishName = "Time with MIL On";
                            break;
                        case "4E":
                            englishName = "Time Since Clear";
                            break;
                        case "51":
                            englishName = "Fuel Type";
                            break;
                        case "52":
                            englishName = "Ethanol Fuel";
                            break;
                        case "66":
                            englishName = "Mass Air Flow Sensor";
                            break;
                        case "67":
                            englishName = "Engine Coolant Temp";
                            break;
                        case "6D":
                            englishName = "Fuel Injection Timing";
                            break;
                        // Same fallback as the first table: the code itself, in its original case.
                        default:
                            englishName = pid;
                            break;
                    }
                    // Every row starts with "-" as the fourth argument and an empty string as the
                    // fifth, whatever the code, so a newly scanned row has the same placeholder
                    // content for each code.
                    ComprehensiveDataItem comprehensiveDataItem = new ComprehensiveDataItem(pid, localName, englishName, "-", "");
                    activity.items.add(comprehensiveDataItem);
                }
                // One notification after all adds. Without it, the adapter keeps showing the rows
                // from before the clear.
                activity.adapter.notifyDataSetChanged();
                // A second call to getPidList. The list that is logged is whatever this call
                // returns, which may differ from the one used to build the rows if the controller
                // changed it in between.
                ArrayList<String> foundPids = activity.scanController.getPidList();
                // Logs the count from value and the code list separately, so a mismatch between
                // the two shows up in the event record.
                activity.appLogger.logEvent("ComprehensiveData", "SCAN_COMPLETE", LogFormatter.surround(i, "Found ", " PIDs"), "PIDs: " + foundPids.toString());
                // Uses the activity itself as the toast context. The count in the message is value
                // again, not the row count.
                Toast.makeText(activity,
                        "\u0627\u0633\u06a9\u0646 \u0633\u0646\u0633\u0648\u0631\u0647\u0627 \u062a\u0645\u0627\u0645 \u0634\u062f! "
                        + i + " \u0633\u0646\u0633\u0648\u0631 \u06cc\u0627\u0641\u062a \u0634\u062f", Toast.LENGTH_SHORT).show();
                Log.d("ComprehensiveDataActivity", "PID scan complete. Found " + i + " supported PIDs");
                return;
            }
            // Scan completion for the full-scan fragment. A running scan is stopped first;
            // otherwise the same reset-rebuild-notify-log sequence as case 1 runs, with single
            // combined name strings.
            case 3: {
                FullScanFragment fullScanFragment = ((ScanCallback) this.target).fragment;
                // When a scan is still running, this path only logs and calls completeScan().
                // pidsScanned, totalPids, the buttons and the list stay untouched, and value is
                // not used.
                if (fullScanFragment.scanRunning) {
                    Log.d("FullScanNewFragment", "ONE_TIME data collection complete. Auto-stopping...");
                    // The detail text is built from readCount, the fragment's own counter, not
                    // from value.
                    fullScanFragment.analytics.logEvent("FullScan", "AUTO_COMPLETE", "ONE_TIME scan finished",
                            LogFormatter.appendAndBuild(new StringBuilder("Collected "), fullScanFragment.readCount, " PIDs, calling stopDataCollection()"));
                    fullScanFragment.completeScan();
                    return;
                }
                // pidsScanned and totalPids are set before the list is rebuilt. totalPids takes value,
                // e.g. 12 even if the list below ends up with a different number of rows.
                fullScanFragment.pidsScanned = true;
                fullScanFragment.totalPids = i;
                // The rescan button gets the same escaped label as case 1's start button, and the
                // start button is only reenabled, with its text kept.
                fullScanFragment.rescanButton.setEnabled(true);
                fullScanFragment.rescanButton.setText("\u200f\ud83d\udd04 \u0627\u0633\u06a9\u0646 \u0645\u062c\u062f\u062f");
                fullScanFragment.startButton.setEnabled(true);
                fullScanFragment.progressBar.setVisibility(View.GONE);
                fullScanFragment.statusText.setVisibility(View.GONE);
                // As in case 1, the number shown is value, not the size of the rebuilt list.
                fullScanFragment.progressText.setText("\u200f\u2713 " + i
                        + " \u067e\u06cc\u062f \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u0634\u062f\u0647 \u06cc\u0627\u0641\u062a \u0634\u062f");
                fullScanFragment.progressText.setVisibility(View.VISIBLE);
                // Cleared so that repeated completions replace the rows instead of adding to them.
                fullScanFragment.pidList.clear();
                // The rows come from the scan controller, and the count from value.
                ArrayList<String> supportedPids = fullScanFragment.scanController.getPidList();
                for (String pid : supportedPids) {
                    // The codes of the table in case 1, each with its English name. An unknown
                    // code falls back to "PID " plus the code as
                    // given, e.g. "7f" becomes "PID 7f".
                    String upperCase = pid.toUpperCase();
                    // One combined label per code. Entries "3C" through "3F" have no English part
                    // in parentheses, unlike the other named codes, so their rows show the escaped
                    // text alone.
                    String pidName;
                    switch (upperCase) {
                        case "04":
                            pidName = "\u0628\u0627\u0631 \u0645\u0648\u062a\u0648\u0631 (Engine Load)";
                            break;
                        case "05":
                            pidName = "\u062f\u0645\u0627\u06cc \u062e\u0646\u06a9\u200c\u06a9\u0646\u0646\u062f\u0647 (Coolant Temp)";
                            break;
                        case "06":
                            pidName = "\u06a9\u0648\u062a\u0627\u0647\u200c\u0645\u062f\u062a \u0633\u0648\u062e\u062a B1 (STFT B1)";
                            break;
                        case "07":
                            pidName = "\u0628\u0644\u0646\u062f\u0645\u062f\u062a \u0633\u0648\u062e\u062a B1 (LTFT B1)";
                            break;
                        case "0B":
                            pidName = "\u0641\u0634\u0627\u0631 \u0645\u0646\u06cc\u0641\u0648\u0644\u062f (MAP)";
                            break;
                        case "0C":
                            pidName = "\u062f\u0648\u0631 \u0645\u0648\u062a\u0648\u0631 (RPM)";
                            break;
                        case "0D":
                            pidName = "\u0633\u0631\u0639\u062a \u062e\u0648\u062f\u0631\u0648 (Speed)";
                            break;
                        case "0E":
                            pidName = "\u067e\u06cc\u0634\u0631\u0641\u062a \u0632\u0645\u0627\u0646\u200c\u0628\u0646\u062f\u06cc (Timing Advance)";
                            break;
                        case "0F":
                            pidName = "\u062f\u0645\u0627\u06cc \u0647\u0648\u0627\u06cc \u0648\u0631\u0648\u062f\u06cc (Intake Air Temp)";
                            break;
                        case "10":
                            pidName = "\u062c\u0631\u06cc\u0627\u0646 \u0647\u0648\u0627\u06cc MAF (MAF Air Flow)";
                            break;
                        case "11":
                            pidName = "\u0645\u0648\u0642\u0639\u06cc\u062a \u062f\u0631\u06cc\u0686\u0647 \u06af\u0627\u0632 (Throttle Position)";
                            break;
                        case "14":
                            pidName = "\u0633\u0646\u0633\u0648\u0631 \u0627\u06a9\u0633\u06cc\u0698\u0646 1-1 (O2 Sensor B1S1)";
                            break;
                        case "15":
                            pidName = "\u0633\u0646\u0633\u0648\u0631 \u0627\u06a9\u0633\u06cc\u0698\u0646 1-2 (O2 Sensor B1S2)";
                            break;
                        case "1F":
                            pidName = "\u0632\u0645\u0627\u0646 \u06a9\u0627\u0631 \u0645\u0648\u062a\u0648\u0631 (Runtime)";
                            break;
                        case "21":
                            pidName = "\u0645\u0633\u0627\u0641\u062a \u0628\u0627 MIL (Distance with MIL)";
                            break;
                        case "2F":
                            pidName = "\u0633\u0637\u062d \u0633\u0648\u062e\u062a (Fuel Level)";
                            break;
                        case "30":
                            pidName = "\u062a\u0639\u062f\u0627\u062f \u06af\u0631\u0645 \u0634\u062f\u0646 (Warm-ups)";
                            break;
                        case "31":
                            pidName = "\u0645\u0633\u0627\u0641\u062a \u0627\u0632 \u067e\u0627\u06a9\u200c\u0633\u0627\u0632\u06cc (Distance Since Clear)";
                            break;
                        case "33":
                            pidName = "\u0641\u0634\u0627\u0631 \u0647\u0648\u0627 (Barometric Pressure)";
                            break;
                        case "3C":
                            pidName = "\u062f\u0645\u0627\u06cc \u06a9\u0627\u062a\u0627\u0644\u06cc\u0633\u062a B1S1";
                            break;
                        case "3D":
                            pidName = "\u062f\u0645\u0627\u06cc \u06a9\u0627\u062a\u0627\u0644\u06cc\u0633\u062a B2S1";
                            break;
                        case "3E":
                            pidName = "\u062f\u0645\u0627\u06cc \u06a9\u0627\u062a\u0627\u0644\u06cc\u0633\u062a B1S2";
                            break;
                        case "3F":
                            pidName = "\u062f\u0645\u0627\u06cc \u06a9\u0627\u062a\u0627\u0644\u06cc\u0633\u062a B2S2";
                            break;
                        case "42":
                            pidName = "\u0648\u0644\u062a\u0627\u0698 \u0645\u0627\u0698\u0648\u0644 \u06a9\u0646\u062a\u0631\u0644 (Control Module Voltage)";
                            break;
                        case "43":
                            pidName = "\u0628\u0627\u0631 \u0645\u0637\u0644\u0642 (Absolute Load)";
                            break;
                        case "45":
                            pidName = "\u062f\u0631\u06cc\u0686\u0647 \u06af\u0627\u0632 \u0646\u0633\u0628\u06cc (Relative Throttle)";
                            break;
                        case "46":
                            pidName = "\u062f\u0645\u0627\u06cc \u0647\u0648\u0627\u06cc \u0645\u062d\u06cc\u0637 (Ambient Air Temp)";
                            break;
                        case "4D":
                            pidName = "\u0632\u0645\u0627\u0646 \u0628\u0627 MIL \u0631\u0648\u0634\u0646 (Time with MIL)";
                            break;
                        case "4E":
                            pidName = "\u0632\u0645\u0627\u0646 \u0627\u0632 \u067e\u0627\u06a9\u200c\u0633\u0627\u0632\u06cc (Time Since Clear)";
                            break;
                        case "51":
                            pidName = "\u0646\u0648\u0639 \u0633\u0648\u062e\u062a (Fuel Type)";
                            break;
                        case "52":
                            pidName = "\u062f\u0631\u0635\u062f \u0627\u062a\u0627\u0646\u0648\u0644 (Ethanol %)";
                            break;
                        case "5C":
                            pidName = "\u062f\u0645\u0627\u06cc \u0631\u0648\u063a\u0646 \u0645\u0648\u062a\u0648\u0631 (Oil Temp)";
                            break;
                        case "5E":
                            pidName = "\u0646\u0631\u062e \u0645\u0635\u0631\u0641 \u0633\u0648\u062e\u062a (Fuel Rate)";
                            break;
                        case "66":
                            pidName = "\u0633\u0646\u0633\u0648\u0631 \u062c\u0631\u06cc\u0627\u0646 \u0647\u0648\u0627 (Mass Air Flow Sensor)";
                            break;
                        case "67":
                            pidName = "\u062f\u0645\u0627\u06cc \u062e\u0646\u06a9\u200c\u06a9\u0646\u0646\u062f\u0647 \u0645\u0648\u062a\u0648\u0631 (Engine Coolant)";
                            break;
                        case "6D":
                            pidName = "\u0632\u0645\u0627\u0646\u200c\u0628\u0646\u062f\u06cc \u062a\u0632\u0631\u06cc\u0642 (Fuel Injection Timing)";
                            break;
                        default:
                            pidName = "PID ".concat(pid);
                            break;
                    }
                    // Every row gets the same escaped status string, so the status does not vary
                    // by code.
                    PIDData pidData = new PIDData(pid, pidName, "\u0634\u0646\u0627\u0633\u0627\u06cc\u06cc \u0634\u062f \u2713");
                    fullScanFragment.pidList.add(pidData);
                }
                // Notifies once after the loop, so the adapter sees the full rebuilt list.
                fullScanFragment.adapter.notifyDataSetChanged();
                // Only the toast needs a context, so only it is guarded. The analytics event and
                // both debug lines still run when the fragment has no context.
                if (fullScanFragment.getContext() != null) {
                    Toast.makeText(fullScanFragment.getContext(),
                            "\u0627\u0633\u06a9\u0646 \u067e\u06cc\u062f\u0632\u0647\u0627 \u062a\u0645\u0627\u0645 \u0634\u062f! "
                            + i + " \u067e\u06cc\u062f \u06cc\u0627\u0641\u062a \u0634\u062f", Toast.LENGTH_SHORT).show();
                }
                // Fetched again for logging. The logged list is this call's result, and it is
                // printed twice: once in the event and once in the last debug line.
                ArrayList<String> foundPids = fullScanFragment.scanController.getPidList();
                fullScanFragment.analytics.logEvent("FullScan", "SCAN_COMPLETE", LogFormatter.surround(i, "Found ", " PIDs"), "PIDs: " + foundPids.toString());
                Log.d("FullScanNewFragment", "PID scan complete. Found " + i + " supported PIDs");
                Log.d("FullScanNewFragment", "Supported PIDs: " + foundPids.toString());
                return;
            }
            // Scan completion for the trip fragment. Unlike case 3, there is no running-scan
            // check, but the whole update is guarded by the fragment's attachment.
            case 4: {
                TripFragment tripFragment = ((TripFragmentCallbacks) this.target).fragment;
                // When the fragment is detached or has no context, nothing happens: no state
                // change, no toast and no log. The branch still returns, so it never falls through
                // to the default branch.
                if (tripFragment.isAdded() && tripFragment.getContext() != null) {
                    // Set before the list is rebuilt. The value here is fixed at true and does not
                    // depend on how many codes are found.
                    tripFragment.started = true;
                    tripFragment.startButton.setEnabled(true);
                    tripFragment.startButton.setText("\u200f\ud83d\udd04 \u0627\u0633\u06a9\u0646 \u0645\u062c\u062f\u062f");
                    tripFragment.stopButton.setEnabled(true);
                    tripFragment.progressBar.setVisibility(View.GONE);
                    tripFragment.statusText.setVisibility(View.GONE);
                    // Same pattern as case 1: dismiss only a showing dialog, then drop the
                    // reference so a repeated run skips it.
                    Dialog dialog = tripFragment.dialog;
                    if (dialog != null && dialog.isShowing()) {
                        tripFragment.dialog.dismiss();
                        tripFragment.dialog = null;
                    }
                    // Shows value, which can differ from the number of rows added below.
                    tripFragment.detailText.setText("\u200f\u2713 " + i
                            + " \u0633\u0646\u0633\u0648\u0631 \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u0634\u062f\u0647 \u06cc\u0627\u0641\u062a \u0634\u062f");
                    tripFragment.detailText.setVisibility(View.VISIBLE);
                    // Cleared before refilling, so each completion replaces the rows.
                    tripFragment.itemList.clear();
                    // This screen reads its codes from obdConnection, not from a scan controller,
                    // so its rows can differ from the other two screens' rows for the same scan.
                    ArrayList<String> supportedPids = tripFragment.obdConnection.getPidList();
                    for (String pid : supportedPids) {
                        String upperCase = pid.toUpperCase();
                        String pidName;
                        // The same table as case 3, entry for entry. A change to a label has to be
                        // made in both places, and in case 1's two tables, or the screens will
                        // show different names for the same code.
                        switch (upperCase) {
                            case "04":
                                pidName = "\u0628\u0627\u0631 \u0645\u0648\u062a\u0648\u0631 (Engine Load)";
                                break;
                            case "05":
                                pidName = "\u062f\u0645\u0627\u06cc \u062e\u0646\u06a9\u200c\u06a9\u0646\u0646\u062f\u0647 (Coolant Temp)";
                                break;
                            case "06":
                                pidName = "\u06a9\u0648\u062a\u0627\u0647\u200c\u0645\u062f\u062a \u0633\u0648\u062e\u062a B1 (STFT B1)";
                                break;
                            case "07":
                                pidName = "\u0628\u0644\u0646\u062f\u0645\u062f\u062a \u0633\u0648\u062e\u062a B1 (LTFT B1)";
                                break;
                            case "0B":
                                pidName = "\u0641\u0634\u0627\u0631 \u0645\u0646\u06cc\u0641\u0648\u0644\u062f (MAP)";
                                break;
                            case "0C":
                                pidName = "\u062f\u0648\u0631 \u0645\u0648\u062a\u0648\u0631 (RPM)";
                                break;
                            case "0D":
                                pidName = "\u0633\u0631\u0639\u062a \u062e\u0648\u062f\u0631\u0648 (Speed)";
                                break;
                            case "0E":
                                pidName = "\u067e\u06cc\u0634\u0631\u0641\u062a \u0632\u0645\u0627\u0646\u200c\u0628\u0646\u062f\u06cc (Timing Advance)";
                                break;
                            case "0F":
                                pidName = "\u062f\u0645\u0627\u06cc \u0647\u0648\u0627\u06cc \u0648\u0631\u0648\u062f\u06cc (Intake Air Temp)";
                                break;
                            case "10":
                                pidName = "\u062c\u0631\u06cc\u0627\u0646 \u0647\u0648\u0627\u06cc MAF (MAF Air Flow)";
                                break;
                            case "11":
                                pidName = "\u0645\u0648\u0642\u0639\u06cc\u062a \u062f\u0631\u06cc\u0686\u0647 \u06af\u0627\u0632 (Throttle Position)";
                                break;
                            case "14":
                                pidName = "\u0633\u0646\u0633\u0648\u0631 \u0627\u06a9\u0633\u06cc\u0698\u0646 1-1 (O2 Sensor B1S1)";
                                break;
                            case "15":
                                pidName = "\u0633\u0646\u0633\u0648\u0631 \u0627\u06a9\u0633\u06cc\u0698\u0646 1-2 (O2 Sensor B1S2)";
                                break;
                            case "1F":
                                pidName = "\u0632\u0645\u0627\u0646 \u06a9\u0627\u0631 \u0645\u0648\u062a\u0648\u0631 (Runtime)";
                                break;
                            case "21":
                                pidName = "\u0645\u0633\u0627\u0641\u062a \u0628\u0627 MIL (Distance with MIL)";
                                break;
                            case "2F":
                                pidName = "\u0633\u0637\u062d \u0633\u0648\u062e\u062a (Fuel Level)";
                                break;
                            case "30":
                                pidName = "\u062a\u0639\u062f\u0627\u062f \u06af\u0631\u0645 \u0634\u062f\u0646 (Warm-ups)";
                                break;
                            case "31":
                                pidName = "\u0645\u0633\u0627\u0641\u062a \u0627\u0632 \u067e\u0627\u06a9\u200c\u0633\u0627\u0632\u06cc (Distance Since Clear)";
                                break;
                            case "33":
                                pidName = "\u0641\u0634\u0627\u0631 \u0647\u0648\u0627 (Barometric Pressure)";
                                break;
                            case "3C":
                                pidName = "\u062f\u0645\u0627\u06cc \u06a9\u0627\u062a\u0627\u0644\u06cc\u0633\u062a B1S1";
                                break;
                            case "3D":
                                pidName = "\u062f\u0645\u0627\u06cc \u06a9\u0627\u062a\u0627\u0644\u06cc\u0633\u062a B2S1";
                                break;
                            case "3E":
                                pidName = "\u062f\u0645\u0627\u06cc \u06a9\u0627\u062a\u0627\u0644\u06cc\u0633\u062a B1S2";
                                break;
                            case "3F":
                                pidName = "\u062f\u0645\u0627\u06cc \u06a9\u0627\u062a\u0627\u0644\u06cc\u0633\u062a B2S2";
                                break;
                            case "42":
                                pidName = "\u0648\u0644\u062a\u0627\u0698 \u0645\u0627\u0698\u0648\u0644 \u06a9\u0646\u062a\u0631\u0644 (Control Module Voltage)";
                                break;
                            case "43":
                                pidName = "\u0628\u0627\u0631 \u0645\u0637\u0644\u0642 (Absolute Load)";
                                break;
                            case "45":
                                pidName = "\u062f\u0631\u06cc\u0686\u0647 \u06af\u0627\u0632 \u0646\u0633\u0628\u06cc (Relative Throttle)";
                                break;
                            case "46":
                                pidName = "\u062f\u0645\u0627\u06cc \u0647\u0648\u0627\u06cc \u0645\u062d\u06cc\u0637 (Ambient Air Temp)";
                                break;
                            case "4D":
                                pidName = "\u0632\u0645\u0627\u0646 \u0628\u0627 MIL \u0631\u0648\u0634\u0646 (Time with MIL)";
                                break;
                            case "4E":
                                pidName = "\u0632\u0645\u0627\u0646 \u0627\u0632 \u067e\u0627\u06a9\u200c\u0633\u0627\u0632\u06cc (Time Since Clear)";
                                break;
                            case "51":
                                pidName = "\u0646\u0648\u0639 \u0633\u0648\u062e\u062a (Fuel Type)";
                                break;
                            case "52":
                                pidName = "\u062f\u0631\u0635\u062f \u0627\u062a\u0627\u0646\u0648\u0644 (Ethanol %)";
                                break;
                            case "5C":
                                pidName = "\u062f\u0645\u0627\u06cc \u0631\u0648\u063a\u0646 \u0645\u0648\u062a\u0648\u0631 (Oil Temp)";
                                break;
                            case "5E":
                                pidName = "\u0646\u0631\u062e \u0645\u0635\u0631\u0641 \u0633\u0648\u062e\u062a (Fuel Rate)";
                                break;
                            case "66":
                                pidName = "\u0633\u0646\u0633\u0648\u0631 \u062c\u0631\u06cc\u0627\u0646 \u0647\u0648\u0627 (Mass Air Flow Sensor)";
                                break;
                            case "67":
                                pidName = "\u062f\u0645\u0627\u06cc \u062e\u0646\u06a9\u200c\u06a9\u0646\u0646\u062f\u0647 \u0645\u0648\u062a\u0648\u0631 (Engine Coolant)";
                                break;
                            case "6D":
                                pidName = "\u0632\u0645\u0627\u0646\u200c\u0628\u0646\u062f\u06cc \u062a\u0632\u0631\u06cc\u0642 (Fuel Injection Timing)";
                                break;
                            // Unknown codes get "PID " plus the code as given, the same as case 3.
                            default:
                                pidName = "PID ".concat(pid);
                                break;
                        }
                        // Every row gets the same escaped status string as in case 3.
                        tripFragment.itemList.add(new PIDData(pid, pidName, "\u0634\u0646\u0627\u0633\u0627\u06cc\u06cc \u0634\u062f \u2713"));
                    }
                    // One notification after the loop, so the adapter redraws from the rebuilt
                    // list.
                    tripFragment.adapter.notifyDataSetChanged();
                    // getContext() was checked as non-null in the guard above, and nothing between
                    // that check and here detaches the fragment.
                    Toast.makeText(tripFragment.getContext(),
                            "\u0627\u0633\u06a9\u0646 \u0633\u0646\u0633\u0648\u0631\u0647\u0627 \u062a\u0645\u0627\u0645 \u0634\u062f! "
                            + i + " \u0633\u0646\u0633\u0648\u0631 \u06cc\u0627\u0641\u062a \u0634\u062f", Toast.LENGTH_SHORT).show();
                    // Fetched again from obdConnection just for the log record, so the logged list
                    // is this call's result.
                    ArrayList<String> foundPids = tripFragment.obdConnection.getPidList();
                    tripFragment.eventLogger.logEvent("Trip", "SCAN_COMPLETE", LogFormatter.surround(i, "Found ", " PIDs"), "PIDs: " + foundPids.toString());
                    Log.d("TripNewFragment", "PID scan complete. Found " + i + " supported PIDs");
                }
                return;
            }
            // Every taskType without its own case lands here. A new code without its own case is cast
            // to this target type and throws ClassCastException.
            default: {
                ObdDataCollector obdDataCollector = ((com.google.android.material.datepicker.BitmapScanCallback) this.target).collector;
                ScanListener scanListener = obdDataCollector.listener;
                if (scanListener != null) {
                    // Passes value as the first argument and the fixed constant 8 as the second,
                    // so every default-branch task reports against the same second argument
                    // whatever its value.
                    scanListener.onProgress(i, 8);
                }
                return;
            }
        }
    }
}
