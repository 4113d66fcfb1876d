/*
 * Runs one of twenty-two tagged jobs, or a job-finishing default, so a single Runnable class can
 * be posted to handlers and threads across the app. Each case casts the stored target and payload
 * to the types it expects, then updates UI, logs, or starts more work, and returns. Several cases
 * chain: the bitmap PID scan (19) posts its result list to the collector's handler as a new
 * TaggedRunnable with tag 21, and the DTC scan-date update (13) posts tag 11 to the progress
 * dialog's handler. The class holds no state besides its three final fields, so all effects land
 * on the target objects.
 */
package app.runnables;

import app.listeners.ObdDataListener;
import app.listeners.StartChatCallback;

import app.ui.TripAdapter;
import app.ui.ChatAdapter;
import app.ui.LogAdapter;

import app.account.TripFragmentCallbacks;
import app.account.TripFragment;
import app.account.DtcHistoryFragment;
import app.account.DtcFragment;
import app.account.ScanCallback;

import app.ui.dialog.ScanProgressDialog;

import app.callbacks.CallbackDispatcher;

import app.activity.ActionTask;
import app.activity.SystemEventReceiver;

import app.bluetooth.obd.BluetoothReaderThread;
import app.bluetooth.obd.ObdManager;

import obd.connection.ConnectionListener;
import obd.connection.ConnectionManager;

import car.diag.db.RenroMexDatabase;
import car.diag.db.TripRecord;

import app.obd.PidBitmapParser;
import app.obd.ObdDataCollector;
import app.obd.ScanTask;
import app.obd.LongBitSet;
import app.obd.ScanListener;

import app.diagnostics.PdfReportGenerator;

import androidx.core.content.res.ResourcesCompat;


import android.app.job.JobParameters;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.profileinstaller.ProfileInstaller;
import androidx.profileinstaller.ProfileInstallerInitializer;

import com.renromex.obd2.MainActivity;
import com.renromex.obd2.activities.AIDiagnosisInputActivity;
import com.renromex.obd2.activities.ComprehensiveDataActivity;
import com.renromex.obd2.activities.TripHistoryActivity;
import com.renromex.obd2.models.VehicleProfile;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.material.datepicker.BitmapScanCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Single Runnable that picks its work by tag; each tag fixes what target and payload must be, and
 * a mismatch throws ClassCastException when run, not when built. Any tag without its own case
 * falls to the job-finishing default.
 */
public final class TaggedRunnable implements Runnable {
    /**
     * Argument for the chosen case, such as a message string, a result list, an Exception, a
     * BluetoothDevice or a Context; its required type depends on tag.
     */
    public final Object payload;
    /**
     * Object the case acts on; cases 7 and 8 need an ObdManager, case 19 a PidBitmapParser, and
     * most others an Activity, Fragment or callback that holds one.
     */
    public final Object target;
    /**
     * Selects the case in run(); 18, negative values and any value above 22 fall to the default
     * branch, which expects a JobInfoSchedulerService target.
     */
    public final int tag;
    /**
     * Stores the three values without checks, so a null or wrongly typed target or payload only
     * fails once run() reaches the case that uses it.
     */
    public TaggedRunnable(Object target, Object payload, int tag) {
        this.tag = tag;
        this.target = target;
        this.payload = payload;
    }
    @Override 
    public final void run() {
        // Set only by case 22, which picks the handler kind by API level.
        Handler handler;
        Object payload = this.payload;
        Object target = this.target;
        switch (this.tag) {
            case 0:
                ((ResourcesCompat.FontCallback) target).onFontRetrieved((Typeface) payload);
                return;
            case 1:
                ((MainActivity) target).dialogMessage.setText((String) payload);
                return;
            case 2:
                String chatError = (String) payload;
                StartChatCallback startChatCallback = (StartChatCallback) target;
                // The status layout is hidden and the results layout shown before the toast, so
                // the screen leaves its waiting state even when the chat failed to start.
                AIDiagnosisInputActivity aIDiagnosisInputActivity = startChatCallback.activity;
                aIDiagnosisInputActivity.hideStatusLayout();
                aIDiagnosisInputActivity.showResultsLayout();
                Toast.makeText(aIDiagnosisInputActivity, "خطا: " + chatError, Toast.LENGTH_LONG).show();
                return;
            case 3:
                String dataError = (String) payload;
                ComprehensiveDataActivity comprehensiveDataActivity = ((ObdDataListener) target).activity;
                // The same error goes to three places: the app logger, a short toast and logcat.
                comprehensiveDataActivity.appLogger.logError("ComprehensiveData", "DATA_COLLECTION_ERROR: " + dataError);
                Toast.makeText(comprehensiveDataActivity, "خطا: " + dataError, Toast.LENGTH_SHORT).show();
                Log.e("ComprehensiveDataActivity", "Error: " + dataError);
                return;
            case 4:
                TripHistoryActivity tripHistoryActivity = (TripHistoryActivity) target;
                // The loading bar is hidden on both paths.
                tripHistoryActivity.progressBar.setVisibility(View.GONE);
                // The payload list becomes the adapter's data as is; it is not copied.
                ArrayList trips = (ArrayList) payload;
                if (trips.isEmpty()) {
                    tripHistoryActivity.recyclerView.setVisibility(View.GONE);
                    tripHistoryActivity.linearLayout.setVisibility(View.VISIBLE);
                    tripHistoryActivity.textView.setText("No trips recorded yet.\n\nStart a new trip to begin tracking your vehicle's data.");
                    return;
                }
                tripHistoryActivity.linearLayout.setVisibility(View.GONE);
                tripHistoryActivity.recyclerView.setVisibility(View.VISIBLE);
                // The adapter built with 2 gets the trip list as messages and, as its renderer, a
                // CallbackDispatcher built with 17 for this activity.
                CallbackDispatcher callbackDispatcher = new CallbackDispatcher(17, tripHistoryActivity);
                ChatAdapter chatAdapter = new ChatAdapter(2);
                chatAdapter.messages = trips;
                chatAdapter.renderer = callbackDispatcher;
                tripHistoryActivity.recyclerView.setAdapter(chatAdapter);
                return;
            case 5:
                TripHistoryActivity historyActivity = (TripHistoryActivity) target;
                historyActivity.progressBar.setVisibility(View.GONE);
                // Shows the exception message after the prefix; a null message prints as "null".
                historyActivity.textView.setText("Error loading trips: " + ((Exception) payload).getMessage());
                historyActivity.linearLayout.setVisibility(View.VISIBLE);
                return;
            case 6:
                TripRecord tripRecord = (TripRecord) payload;
                TripAdapter tripAdapter = (TripAdapter) target;
                // On success pdfError is null; on any Exception pdfPath stays null and pdfError
                // holds the exception's message, which may itself be null.
                String pdfPath = null;
                String pdfError;
                try {
                    PdfReportGenerator pdfReportGenerator = new PdfReportGenerator(tripAdapter.context);
                    RenroMexDatabase renroMexDatabase = RenroMexDatabase.getInstance(tripAdapter.context);
                    pdfPath = pdfReportGenerator.generate(tripRecord, renroMexDatabase.getAiTripSnapshots(tripRecord.id), renroMexDatabase.getTripInsights(tripRecord.id));
                    pdfError = null;
                } catch (Exception e) {
                    Log.e("TripHistoryAdapter", "PDF generation failed", e);
                    pdfError = e.getMessage();
                }
                // The outcome goes to a new Handler on the main looper as an ActionTask with tag
                // 4, so generation can run on a worker thread while the adapter is updated on the
                // main thread.
                Looper mainLooper = Looper.getMainLooper();
                new Handler(mainLooper).post(new ActionTask(tripAdapter, pdfPath, pdfError, 4));
                return;
            case 7:
                // getName() may return null, which then appears as "null" in both the log and the
                // posted message.
                ConnectionListener connectionListener = (ConnectionListener) ((ObdManager) target).connectionListener;
                String deviceName = ((BluetoothDevice) payload).getName();
                Log.d("ConnectionManager", "Pairing started: " + deviceName);
                String pairingMessage = "در حال جفت\u200cشدن با " + deviceName + "...";
                connectionListener.manager.postMessage(pairingMessage);
                return;
            case 8:
                ((ConnectionListener) ((ObdManager) target).connectionListener).onPairingFailed(((Exception) payload).getMessage());
                return;
            case 9:
                // Here the target is a SystemEventReceiver whose own target must be the
                // ObdManager, one hop further than in cases 7 and 8.
                ConnectionListener pairedListener = (ConnectionListener) ((ObdManager) ((SystemEventReceiver) target).target).connectionListener;
                String pairedName = ((BluetoothDevice) payload).getName();
                Log.d("ConnectionManager", "Pairing successful: " + pairedName);
                pairedListener.manager.postMessage("جفت\u200cشدن موفق! در حال اتصال...");
                return;
            case 10:
                ((BluetoothReaderThread) target).manager.logListener.onDataReceived((String) payload);
                return;
            case 11:
                String status = (String) payload;
                ScanProgressDialog scanProgressDialog = (ScanProgressDialog) target;
                // A status sent to a dialog that is not showing is dropped; otherwise the text is
                // replaced and the animation restarts from step 0.
                if (scanProgressDialog.isShowing()) {
                    scanProgressDialog.statusText = status;
                    scanProgressDialog.animationStep = 0;
                    return;
                }
                return;
            case 12:
                ArrayList historyEntries = (ArrayList) payload;
                DtcHistoryFragment dtcHistoryFragment = (DtcHistoryFragment) target;
                // A load that finishes after the user left the screen has no context to show in.
                if (dtcHistoryFragment.getContext() == null) {
                    return;
                }
                // An empty list swaps the list for the empty view and builds no adapter.
                if (historyEntries.isEmpty()) {
                    dtcHistoryFragment.recyclerView.setVisibility(View.GONE);
                    dtcHistoryFragment.emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                dtcHistoryFragment.emptyView.setVisibility(View.GONE);
                dtcHistoryFragment.recyclerView.setVisibility(View.VISIBLE);
                Context context = dtcHistoryFragment.getContext();
                // A fresh adapter is built on every load and gets the context, the entry list and
                // the database singleton before it is attached.
                LogAdapter logAdapter = new LogAdapter(0);
                logAdapter.entries = context;
                logAdapter.items = historyEntries;
                logAdapter.filter = RenroMexDatabase.getInstance(context);
                dtcHistoryFragment.recyclerView.setAdapter(logAdapter);
                return;
            case 13:
                DtcFragment dtcFragment = (DtcFragment) target;
                // A fragment that is no longer attached ignores the update entirely.
                if (!dtcFragment.isAdded()) {
                    return;
                }
                String scanDate = (String) payload;
                dtcFragment.scanDateView.setText(scanDate);
                ScanProgressDialog progressDialog = dtcFragment.progressDialog;
                if (progressDialog != null) {
                    // The same date string is posted as a tag-11 runnable on the dialog's own
                    // handler, so it becomes the dialog's status text only if the dialog is
                    // showing when that runnable runs.
                    progressDialog.handler.post(new TaggedRunnable(progressDialog, scanDate, 11));
                    return;
                }
                return;
            case 14:
                String scanError = (String) payload;
                // A status that arrives after the user left the full-scan screen shows no toast.
                Context scanContext = ((ScanCallback) target).fragment.getContext();
                if (scanContext != null) {
                    Toast.makeText(scanContext, "خطا: " + scanError, Toast.LENGTH_SHORT).show();
                }
                // Logged even when no toast could be shown.
                Log.e("FullScanNewFragment", "Error: " + scanError);
                return;
            case 15:
                TripFragment tripFragment = (TripFragment) target;
                // A snapshotId of -1 marks a failed trip start; the payload's vehicle ID is read
                // only on this path, for the log.
                if (tripFragment.snapshotId == -1) {
                    Toast.makeText(tripFragment.requireContext(), "خطا در ذخیره\u200cسازی اطلاعات.\nلطفاً برنامه را ببندید و دوباره باز کنید.", Toast.LENGTH_LONG).show();
                    Log.e("TripNewFragment", "Failed to start trip for vehicle ID: " + ((VehicleProfile) payload).getId());
                    return;
                }
                Log.d("TripNewFragment", "Trip started with ID: " + tripFragment.snapshotId);
                tripFragment.eventLogger.logReal("Trip", "SNAPSHOT_CREATED", "Snapshot ID: " + tripFragment.snapshotId, "Ready to collect data continuously");
                return;
            case 16:
                TripFragmentCallbacks tripFragmentCallbacks = (TripFragmentCallbacks) target;
                // Either check failing drops the error silently, with no toast and no log.
                if (!tripFragmentCallbacks.fragment.isAdded() || tripFragmentCallbacks.fragment.getContext() == null) {
                    return;
                }
                String tripError = (String) payload;
                Toast.makeText(tripFragmentCallbacks.fragment.getContext(), "خطا: " + tripError, Toast.LENGTH_SHORT).show();
                Log.e("TripNewFragment", "Error: " + tripError);
                return;
            case 17:
                ConnectionManager connectionManager = (ConnectionManager) target;
                // The exception message is appended to the prefix and shown through the manager's
                // toast path.
                connectionManager.postToast("راه\u200cاندازی ناموفق: " + ((Exception) payload).getMessage());
                return;
            case 19:
                BitmapScanCallback callback = (BitmapScanCallback) payload;
                PidBitmapParser parser = (PidBitmapParser) target;
                try {
                    Log.d("BitmapPIDScanner", "Starting bitmap-based PID scan...");
                    ArrayList pids = parser.pids;
                    // The parser's PID list is reused and cleared at each scan start, so results
                    // never mix with those of an earlier scan.
                    pids.clear();
                    int index = 0;
                    // At most eight bitmap requests are sent, one per entry of pidBases, in order.
                    while (index < 8) {
                        ObdDataCollector collector = callback.collector;
                        int[] bases = PidBitmapParser.pidBases;
                        int pidBase = bases[index];
                        // index is raised before the progress post, so progress reports run from 1
                        // through 8.
                        index++;
                        collector.handler.post(new ScanResultTask(callback, index, 5));
                        // Builds a mode 01 request with the base as two hex digits; for example, a
                        // base of 32 gives "0120".
                        String response = parser.sendCommand(String.format("%s%02X", "01", Integer.valueOf(pidBase)));
                        // A null reply or one containing NO DATA ends the scan; on base 0 it
                        // becomes an error instead of a result.
                        if (response != null && !response.contains("NO DATA")) {
                            LongBitSet bitmap = PidBitmapParser.parseBitmap(pidBase, response);
                            long bits = bitmap.bits;
                            ArrayList bitmapPids = (ArrayList) bitmap.next;
                            if (bitmapPids.isEmpty()) {
                                Log.w("BitmapPIDScanner", "Failed to parse bitmap for PID " + String.format("%02X", Integer.valueOf(pidBase)));
                                // Failure on base 0 means no PIDs are known at all, so the scan
                                // reports an error; failure on a later base keeps what earlier
                                // bitmaps found and posts it.
                                if (pidBase == 0) {
                                    callback.onError("BITMAP_PARSE_FAILED");
                                    return;
                                }
                                break;
                            } else {
                                pids.addAll(bitmapPids);
                                Log.d("BitmapPIDScanner", "Found " + bitmapPids.size() + " PIDs from bitmap " + String.format("%02X", Integer.valueOf(pidBase)) + ", LSB=" + ((1 & bits) == 0 ? 0L : 1L));
                                // The lowest bit tells whether the next bitmap range is supported
                                if ((bits & 1) == 0) {
                                    Log.d("BitmapPIDScanner", "No more bitmap PIDs available (LSB = 0)");
                                    break;
                                }
                            }
                        } else {
                            Log.d("BitmapPIDScanner", "PID " + String.format("%02X", Integer.valueOf(pidBase)) + " returned NO DATA");
                            // Same rule as a failed parse: only base 0 turns a missing reply into
                            // an error, while later bases just stop the loop.
                            if (pidBase == 0) {
                                callback.onError("BITMAP_NOT_SUPPORTED");
                                return;
                            }
                            break;
                        }
                    }
                    Log.d("BitmapPIDScanner", "Bitmap scan complete. Found " + pids.size() + " PIDs");
                    // The list is copied before posting, so case 21 works on a snapshot that the
                    // next scan's clear() cannot change.
                    ArrayList scanResult = new ArrayList(pids);
                    callback.collector.handler.post(new TaggedRunnable(callback, scanResult, 21));
                    return;
                } catch (Exception scanException) {
                    Log.e("BitmapPIDScanner", "Error during bitmap scan", scanException);
                    callback.onError("خطا در اسکن: " + scanException.getMessage());
                    return;
                }
            case 20:
                BitmapScanCallback errorCallback = (BitmapScanCallback) target;
                String bitmapError = (String) payload;
                // These two codes are the ones case 19 raises when base 0 gives no usable bitmap;
                // here they start the slower one-by-one scan on a new thread instead of being
                // reported.
                if (bitmapError.equals("BITMAP_NOT_SUPPORTED") || bitmapError.equals("BITMAP_PARSE_FAILED")) {
                    Log.w("OBD2DataCollector", "⚠️ Bitmap scan failed (" + bitmapError + "), falling back to individual testing...");
                    ObdDataCollector fallbackCollector = errorCallback.collector;
                    Log.d("OBD2DataCollector", "Starting Individual PID scan for 19 PIDs...");
                    Log.w("OBD2DataCollector", "⚠️ This will take longer. Consider improving ECU bitmap support.");
                    // reserved is reset to 0 before the ScanTask built with 3 starts.
                    fallbackCollector.reserved = 0;
                    new Thread(new ScanTask(fallbackCollector, 3)).start();
                    return;
                }
                Log.e("OBD2DataCollector", "❌ Bitmap scan error: " + bitmapError);
                // Any other error goes to the collector's listener as a status, or is only logged
                // when no listener is set.
                ScanListener scanListener = errorCallback.collector.listener;
                if (scanListener != null) {
                    scanListener.onStatus(bitmapError);
                    return;
                }
                return;
            case 21:
                ObdDataCollector resultCollector = ((BitmapScanCallback) target).collector;
                // The queue is cleared first so only this scan's PIDs remain; then only PIDs with
                // an entry in PID_INFO are kept, in scan order.
                resultCollector.pidQueue.clear();
                ArrayList foundPids = (ArrayList) payload;
                Iterator it = foundPids.iterator();
                while (it.hasNext()) {
                    String pid = (String) it.next();
                    if (ObdDataCollector.PID_INFO.containsKey(pid)) {
                        resultCollector.pidQueue.add(pid);
                    }
                }
                // For example, 40 found PIDs of which 25 are known log "found 40 PIDs, 25 are in
                // our PID_MAP", and 25 is what the listener receives.
                Log.d("OBD2DataCollector", "✅ Bitmap scan found " + foundPids.size() + " PIDs, " + resultCollector.pidQueue.size() + " are in our PID_MAP");
                ScanListener resultListener = resultCollector.listener;
                if (resultListener != null) {
                    resultListener.onPidsFound(resultCollector.pidQueue.size());
                    return;
                }
                return;
            case 22:
                ((ProfileInstallerInitializer) target).getClass();
                // API 28 and later get an asynchronous handler, whose messages are not held back
                // by sync barriers; older versions use a plain main-looper handler.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    handler = Handler.createAsync(Looper.getMainLooper());
                } else {
                    Looper mainLooper2 = Looper.getMainLooper();
                    handler = new Handler(mainLooper2);
                }
                // The delay is 5000 plus a random value from 0 to 999, so the profile write starts
                // between 5000 and 5999 ms after this runs.
                int max = Math.max(1000, 1);
                int nextInt = new Random().nextInt(max) + 5000;
                Context appContext = (Context) payload;
                // The delayed callback only starts a new thread, so the write itself never runs on
                // the main looper.
                handler.postDelayed(() -> new Thread(() -> ProfileInstaller.writeProfile(appContext)).start(), nextInt);
                return;
            default:
                ((JobInfoSchedulerService) target).jobFinished((JobParameters) payload, false);
                return;
        }
    }
}
