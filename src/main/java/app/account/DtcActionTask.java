/*
 * Runs one step of the fault-code screen's scan or clear work on the shared DtcFragment, with the
 * step chosen by mode. Mode 3 creates a snapshot row, reads stored and pending codes through the
 * fragment, saves them, marks the snapshot COMPLETED and posts a DtcScanResultTask. The default
 * mode sends a clear command, tries one fallback, and posts mode 2 or mode 1. Modes 1, 2 and 4
 * only change views and are reached through fragment.mainHandler. The branches that talk to the
 * adapter restore the data callback and resume polling on each exit they take, so normal reads
 * come back whether the work succeeds or fails.
 */
package app.account;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.LanguageAndDtcHelper;

import java.util.ArrayList;
import java.util.HashMap;

import app.activity.ActionTask;
import car.diag.db.AnomalyRecord;
import obd.connection.ConnectionManager;

public final class DtcActionTask implements Runnable {
    private static final String TAG = "DTCNewFragment";

    /**
     * Selects the branch of run(): 0 restores the latest snapshot, 1 reports an unconfirmed clear,
     * 2 reports a finished clear, 3 scans, 4 reports a failed snapshot creation, and any other
     * value clears codes.
     */
    public final int mode;
    public final DtcFragment fragment;

    public DtcActionTask(DtcFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 : {
                // Get the most recent snapshot
                AnomalyRecord latestSnapshot = fragment.dbHelper.getLatestDtcSnapshot(fragment.activeVehicle.getId());
                // Only a snapshot whose description is exactly COMPLETED is restored. A missing
                // snapshot, or one marked FAILED by an aborted scan, leaves the screen as it is.
                if (latestSnapshot == null || !latestSnapshot.description.equals("COMPLETED")) {
                    return;
                }
                // Set snapshot ID
                fragment.snapshotId = latestSnapshot.id;

                // Load DTCs for this snapshot
                ArrayList errors = fragment.dbHelper.getDtcsForSnapshot(latestSnapshot.id);
                // Views are changed only by the posted ActionTask, which receives the snapshot and
                // its codes under code 5.
                fragment.mainHandler.post(new ActionTask(fragment, latestSnapshot, errors, 5));
                break;
            }

            case 1 :
                // This task is posted, so it can run after the fragment has been detached. Without
                // these checks, the view and Toast calls below would act on a fragment with no
                // host.
                if (!fragment.isAdded() || fragment.getContext() == null) return;
                fragment.setLoading(false);
                // Re-enabling the button lets the user retry the clear.
                fragment.clearAllButton.setEnabled(true);
                fragment.showError("ECU پاک کردن را تایید نکرد. موتور را خاموش کنید و دوباره امتحان کنید.");
                break;

            case 2 :
                if (!fragment.isAdded() || fragment.getContext() == null) return;
                fragment.setLoading(false);
                fragment.clearAllButton.setEnabled(true);
                // Clear UI
                fragment.currentDtcs.clear();
                fragment.dtcRecyclerView.setAdapter(null);
                fragment.dtcRecyclerView.setVisibility(View.GONE);
                fragment.emptyStateLayout.setVisibility(View.VISIBLE);
                fragment.clearAllButton.setVisibility(View.GONE);
                fragment.summaryCard.setVisibility(View.GONE);
                Toast.makeText(fragment.getContext(), "\u200f\u2705 تمام خطاها پاک شدند", Toast.LENGTH_LONG).show();
                break;

            case 3 : {
                // startTime is taken before the snapshot is created, so the saved duration covers
                // the database writes and both OBD requests.
                long startTime = System.currentTimeMillis();
                // snapshotCreated stays false if createDtcSnapshot itself throws, so the catch
                // block does not mark a snapshot this scan never made. In that case
                // fragment.snapshotId may still hold the id from an earlier scan.
                boolean snapshotCreated = false;
                try {
                    fragment.showStatus("ایجاد snapshot در database...");
                    fragment.snapshotId = fragment.dbHelper.createDtcSnapshot(fragment.activeVehicle.getId());
                    snapshotCreated = true;
                    // A return value of -1 means no row was created. The scan stops here, polling
                    // is restored, and mode 4 reports the failure through the main handler.
                    if (fragment.snapshotId == -1) {
                        fragment.connectionManager.restoreDataCallback();
                        fragment.connectionManager.resumePolling();
                        fragment.mainHandler.post(new DtcActionTask(fragment, 4));
                        return;
                    }

                    // Detected protocol and ECU type are cached from the vehicle profile preferences
                    ConnectionManager manager = fragment.connectionManager;
                    // protocolName and ecuType are cached on the shared ConnectionManager. They
                    // are read from the vehicle_profile preferences only while null, defaulting to
                    // "Unknown" and "Standard OBD-II", and the clearing branch reuses the same
                    // values.
                    if (manager.protocolName == null) {
                        manager.protocolName = manager.context.getSharedPreferences("vehicle_profile", Context.MODE_PRIVATE)
                                .getString("detected_protocol", "Unknown");
                    }
                    String protocol = manager.protocolName;
                    if (manager.ecuType == null) {
                        manager.ecuType = manager.context.getSharedPreferences("vehicle_profile", Context.MODE_PRIVATE)
                                .getString("detected_ecu_type", "Standard OBD-II");
                    }
                    String ecuType = manager.ecuType;
                    // Update snapshot with ECU info
                    fragment.dbHelper.updateDtcSnapshotEcuInfo(ecuType, protocol, fragment.snapshotId);
                    fragment.showStatus("خواندن خطاهای ذخیره شده (Mode 03)...");
                    // The stored (Mode 03) and pending (Mode 07) requests run one after the other
                    // on this thread. An exception from either skips every later step and lands in
                    // the catch block.
                    HashMap storedDtcs = fragment.requestStoredDtcs(protocol, ecuType);
                    fragment.showStatus("خواندن خطاهای در انتظار (Mode 07)...");
                    HashMap pendingDtcs = fragment.requestPendingDtcs(protocol, ecuType);
                    fragment.showStatus("ذخیره در database...");
                    // Both maps are saved under the same snapshotId and are told apart only by the
                    // STORED or PENDING label.
                    fragment.saveDtcs(fragment.snapshotId, storedDtcs, "STORED");
                    fragment.saveDtcs(fragment.snapshotId, pendingDtcs, "PENDING");

                    // Update snapshot with status, duration and counts
                    long duration = System.currentTimeMillis() - startTime;
                    fragment.dbHelper.updateDtcSnapshotStatus(fragment.snapshotId, duration, "COMPLETED");
                    // The counts are the map sizes; for example, 3 stored and 1 pending entries
                    // record 3 and 1. The same maps are passed on to the summary Toast.
                    fragment.dbHelper.updateDtcSnapshotCounts(storedDtcs.size(), pendingDtcs.size(), fragment.snapshotId);

                    // Load the complete snapshot and errors
                    AnomalyRecord snapshot = fragment.dbHelper.getDtcSnapshot(fragment.snapshotId);
                    ArrayList errors = fragment.dbHelper.getDtcsForSnapshot(fragment.snapshotId);

                    // Polling resumes before the result is posted, so live data flows again even
                    // if the fragment has been detached by the time the result task runs.
                    fragment.connectionManager.restoreDataCallback();
                    fragment.connectionManager.resumePolling();
                    fragment.mainHandler.post(new DtcScanResultTask(fragment, snapshot, errors, storedDtcs, pendingDtcs));

                } catch (Exception e) {
                    Log.e(TAG, "Error during DTC scan", e);

                    // If this scan created a snapshot, it is marked FAILED with the elapsed time,
                    // so mode 0 skips it.
                    if (snapshotCreated && fragment.snapshotId != -1) {
                        // Mark snapshot as failed
                        long duration = System.currentTimeMillis() - startTime;
                        fragment.dbHelper.updateDtcSnapshotStatus(fragment.snapshotId, duration, "FAILED");
                    }
                    fragment.connectionManager.restoreDataCallback();
                    fragment.connectionManager.resumePolling();

                    // Error mode 1 stops the loading state, re-enables the start button and shows
                    // the exception message.
                    fragment.mainHandler.post(new DtcErrorTask(fragment, e, 1));
                }
                break;
            }

            case 4 :
                // This runs through mainHandler and re-enables startButton so another scan can be
                // started.
                fragment.showError("خطا در ایجاد snapshot");
                fragment.setLoading(false);
                fragment.startButton.setEnabled(true);
                break;

            default: {
                // fallbackCommand becomes "14FFFFFF" only when the primary command was "04". For
                // any other primary command the fallback is "04".
                String fallbackCommand = "04";
                try {
                    ConnectionManager manager = fragment.connectionManager;
                    if (manager.protocolName == null) {
                        manager.protocolName = manager.context.getSharedPreferences("vehicle_profile", Context.MODE_PRIVATE)
                                .getString("detected_protocol", "Unknown");
                    }
                    String protocol = manager.protocolName;
                    if (manager.ecuType == null) {
                        manager.ecuType = manager.context.getSharedPreferences("vehicle_profile", Context.MODE_PRIVATE)
                                .getString("detected_ecu_type", "Standard OBD-II");
                    }
                    // The command is picked from the cached protocol and ECU type. Success is
                    // judged by isClearConfirmed on the response, not by the send call returning.
                    String clearCommand = LanguageAndDtcHelper.clearDtcCommand(protocol, manager.ecuType);
                    String response = fragment.connectionManager.sendCommand(clearCommand);
                    Log.d(TAG, "Clear DTC cmd=" + clearCommand + " response=" + response);
                    boolean cleared = LanguageAndDtcHelper.isClearConfirmed(response);
                    if (!cleared) {
                        // Try the other clear command when the primary one is not confirmed
                        if ("04".equals(clearCommand)) {
                            fallbackCommand = "14FFFFFF";
                        }
                        Log.d(TAG, "Primary clear failed, trying fallback cmd=".concat(fallbackCommand));
                        // Only one fallback attempt is made, and its confirmation alone decides
                        // the outcome.
                        String fallbackResponse = fragment.connectionManager.sendCommand(fallbackCommand);
                        Log.d(TAG, "Fallback clear response=" + fallbackResponse);
                        cleared = LanguageAndDtcHelper.isClearConfirmed(fallbackResponse);
                    }
                    // On both outcomes the connection is restored before posting. Mode 1 shows the
                    // unconfirmed result and mode 2 clears the screen.
                    if (!cleared) {
                        fragment.connectionManager.restoreDataCallback();
                        fragment.connectionManager.resumePolling();
                        fragment.mainHandler.post(new DtcActionTask(fragment, 1));
                    } else {
                        // Give the ECU time to finish clearing, longer on KWP protocols
                        Thread.sleep(protocol != null && protocol.toUpperCase().contains("KWP") ? 3000 : 2000);
                        // The clear record lists the codes shown before the clear and uses the
                        // fragment's current snapshotId, which may come from a restored snapshot
                        // or from the latest scan.
                        String clearedCodes = DtcFragment.buildDtcCodesJson(fragment.currentDtcs);
                        fragment.dbHelper.recordDtcClear(fragment.activeVehicle.getId(), fragment.snapshotId, clearedCodes);
                        fragment.connectionManager.restoreDataCallback();
                        fragment.connectionManager.resumePolling();
                        fragment.mainHandler.post(new DtcActionTask(fragment, 2));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error clearing DTCs", e);
                    fragment.connectionManager.restoreDataCallback();
                    fragment.connectionManager.resumePolling();
                    // Error mode 0 re-enables clearAllButton and shows the message. An
                    // InterruptedException from the sleep also ends up here.
                    fragment.mainHandler.post(new DtcErrorTask(fragment, e, 0));
                }
                break;
            }
        }
    }

}
