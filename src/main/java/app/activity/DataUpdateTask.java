/*
 * Carries one of four jobs, chosen by kind, that apply a protocol test or a single name, value and
 * unit reading to the screen that asked for it. Kind 0 runs a protocol test and passes the outcome
 * to a ConnectResultTask on the UI thread. Kind 1 updates the matching row of the live data grid.
 * Kind 2 appends a full-scan row and saves it when a snapshot is open. Any other kind updates or
 * adds a trip row and, with a snapshot, saves it with a timestamp and feeds the trip manager.
 */
package app.activity;

import app.listeners.ObdDataListener;

import app.account.TripFragment;
import app.account.TripFragmentCallbacks;
import app.account.ScanCallback;
import app.account.FullScanFragment;

import android.util.Log;

import com.renromex.obd2.MainActivity;
import com.renromex.obd2.activities.ComprehensiveDataActivity;
import com.renromex.obd2.models.ComprehensiveDataItem;
import com.renromex.obd2.models.PIDData;

import car.diag.db.RenroMexDatabase;
import app.diagnostics.LogBuffer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DataUpdateTask implements Runnable {

    // Selects which task run() performs.
    public final int kind;

    public final Object target;
    public final String first;
    public final String second;
    /**
     * Cast differently per case: a List of protocol choices for kind 0, and the unit string
     * otherwise.
     */
    public final Object extra;
    public DataUpdateTask(Object obj, String str, String str2, Object obj2, int i) {
        this.kind = i;
        this.target = obj;
        this.first = str;
        this.second = str2;
        this.extra = obj2;
    }
    @Override // java.lang.Runnable
    public final void run() {
        int i2;
        switch (this.kind) {
            case 0:
                LogBuffer logBuffers = (LogBuffer) this.target;
                MainActivity activitys = (MainActivity) logBuffers.activity;
                // The test result is computed on the thread running this task. Only the result
                // task is posted to the UI thread.
                boolean zTestProtocol = activitys.connectionManager.testProtocol(this.first);
                String str = this.second;
                List list = (List) this.extra;
                // The tested value goes in as address and second as protocol, which matches the
                // order of ConnectResultTask's constructor.
                activitys.runOnUiThread(new ConnectResultTask(logBuffers, zTestProtocol, this.first, str, list));
                return;
            case 1:
                ObdDataListener obdDataListeners = (ObdDataListener) this.target;
                String str2 = this.first;
                String str3 = this.second;
                String str4 = (String) this.extra;
                Log.v("ComprehensiveDataActivity", "Data collected: " + str2 + " = " + str3 + " " + str4);
                int i3 = 0;
                ComprehensiveDataActivity comprehensiveDataActivitys;
                // Linear search by English PID name; only the first match is updated, and the task
                // returns right after it.
                while (true) {
                    comprehensiveDataActivitys = obdDataListeners.activity;
                    // items is read again through the listener on each pass, so an empty grid goes
                    // straight to the not-found log.
                    if (i3 >= comprehensiveDataActivitys.items.size()) {
                        break;
                    }
                    ComprehensiveDataItem comprehensiveDataItem = (ComprehensiveDataItem) comprehensiveDataActivitys.items.get(i3);
                    // The comparison is exact and case-sensitive, so any other spelling counts as
                    // not found.
                    if (comprehensiveDataItem.getPidNameEnglish().equals(str2)) {
                        comprehensiveDataItem.setValue(str3);
                        comprehensiveDataItem.setUnit(str4);
                        comprehensiveDataActivitys.adapter.notifyItemChanged(i3);
                        comprehensiveDataActivitys.appLogger.logData("ComprehensiveData", str2, str3 + " " + str4, "Real-time update in grid");
                        Log.d("ComprehensiveDataActivity", "Updated PID in grid: " + str2 + " = " + str3 + " " + str4);
                        return;
                    }
                    i3++;
                }
                comprehensiveDataActivitys.appLogger.d("ComprehensiveData", "PID NOT FOUND in grid: ".concat(str2));
                Log.w("ComprehensiveDataActivity", "PID not found in grid: ".concat(str2));
                return;
            case 2:
                ScanCallback scanCallbacks = (ScanCallback) this.target;

                String pidCode = this.second;
                String unitName = (String) this.extra;

                // The shown value joins the value text and the unit with a space; for example, 850
                // and rpm become "850 rpm".
                String floatValue = pidCode + " " + unitName;

                String pidName = this.first;
                PIDData pidData = new PIDData("", pidName, floatValue);
                FullScanFragment fullScanFragments = scanCallbacks.fragment;

                List list2 = fullScanFragments.pidList;
                // Every reading is appended, even one whose name is already listed, and the
                // adapter is told about the new last index.
                list2.add(pidData);
                fullScanFragments.adapter.notifyItemInserted(fullScanFragments.pidList.size() - 1);
                fullScanFragments.readCount++;
                // -1 means no snapshot: the row is still shown, but nothing is saved.
                if (fullScanFragments.snapshotId != -1) {
                    try {
                        // Non-numeric text skips both database writes, yet the row stays in the
                        // list and readCount has already been increased.
                        double value = Double.parseDouble(pidCode);
                        String pidCode2 = FullScanFragment.getPidCode(pidName);

                        fullScanFragments.dbHelper.saveFullScanPid(fullScanFragments.snapshotId, pidCode2, pidName, value, pidCode, unitName);
                        fullScanFragments.dbHelper.updateValidatedPid(value, pidCode2, pidName);
                        return;
                    } catch (NumberFormatException e2) {
                        Log.w("FullScanNewFragment", "Could not parse value for " + pidName + ": " + pidCode);
                        return;
                    }
                }
                return;
            default:
                TripFragmentCallbacks tripFragmentCallbackss = (TripFragmentCallbacks) this.target;
                TripFragment tripFragments;
                String str5;
                String str6;
                String floatValueS;
                i2 = 0;
                // Update the matching row, or append a new one when the PID is not listed yet.
                while (true) {
                    tripFragments = tripFragmentCallbackss.fragment;
                    // The size is read again on each pass. Reaching the end without a match
                    // appends one row holding the joined value and unit.
                    int size = tripFragments.itemList.size();
                    str5 = this.first;
                    str6 = (String) this.extra;
                    floatValueS = this.second;
                    if (i2 >= size) {
                        PIDData pidData3 = new PIDData("", str5, floatValueS + " " + str6);
                        tripFragments.itemList.add(pidData3);
                        tripFragments.adapter.notifyItemInserted(tripFragments.itemList.size() - 1);
                        break;
                    }
                    PIDData pidData2 = (PIDData) tripFragments.itemList.get(i2);
                    if (pidData2.description.equals(str5)) {
                        pidData2.value = floatValueS + " " + str6;
                        tripFragments.adapter.notifyItemChanged(i2);
                        break;
                    }
                    i2++;
                }
                // -1 means no snapshot: the row is updated, but nothing is saved or sent to the
                // trip manager.
                if (tripFragments.snapshotId != -1) {
                    try {
                        double value2 = Double.parseDouble(floatValueS);
                        String pidCode2 = TripFragment.getPidCode(str5);
                        RenroMexDatabase database = tripFragments.database;
                        long j = tripFragments.snapshotId;
                        int i4 = tripFragments.cycleCount;
                        Locale locale = Locale.getDefault();
                        // The timestamp uses the current time in the device locale, to the second.
                        String id = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale).format(new Date());
                        // cycleCount is stored as it is; this task never changes it.
                        database.saveTripData(j, i4, id, pidCode2, str5, value2, floatValueS, str6);
                    } catch (NumberFormatException e3) {
                        Log.w("TripNewFragment", "Could not parse value for " + str5 + ": " + floatValueS);
                    }
                    // The value is parsed a second time, so the trip manager call does not depend
                    // on the save. Non-numeric text skips both and logs two separate warnings.
                    try {
                        double value3 = Double.parseDouble(floatValueS);
                        tripFragments.tripManager.recordParameter(value3, str5, str6);
                        return;
                    } catch (NumberFormatException e4) {
                        Log.w("TripNewFragment", "Could not parse value for AI processing: " + str5 + "=" + floatValueS);
                        return;
                    }
                }
                return;
        }
    }
}
