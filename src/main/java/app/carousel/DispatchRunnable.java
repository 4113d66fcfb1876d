/*
 * Runs one posted task chosen by kind, with target as the object that task acts on. Each case
 * casts target to the type it needs, so a mismatched kind and target throws ClassCastException.
 * The UI tasks show the soft keyboard, a permission popup or a toast, leave the splash screen and
 * refresh a menu. Trip history is read from SQLite and handed back through runOnUiThread. DTC
 * codes are parsed from a CSV asset into the target. An OBD polling loop feeds SensorCache until
 * it is stopped, and queued connection logs are uploaded with blocking network calls.
 */
package app.carousel;


import app.runnables.TaggedRunnable;



import app.listeners.SupportMessagesCallback;

import car.diag.db.RenroMexDatabase;


import app.account.TripFragment;
import app.account.TripFragmentCallbacks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.view.MenuHost;
import androidx.fragment.app.Fragment;
import androidx.core.app.ActivityCompat;

import com.renromex.obd2.RenroMexApplication;
import com.renromex.obd2.MainActivity;
import com.renromex.obd2.R;
import com.renromex.obd2.activities.SplashActivity;
import com.renromex.obd2.activities.SupportChatActivity;
import com.renromex.obd2.activities.TripHistoryActivity;
import com.renromex.obd2.api.requests.ConnectionLogRequest;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.installations.FirebaseInstallations;

import androidx.appcompat.app.AlertDialog;


import app.activity.ActionClickListener;
import app.activity.DialogDismissListener;

import app.callbacks.CallbackDispatcher;

import app.diagnostics.AuthHelper;
import com.google.gson.Gson;
import app.diagnostics.SensorCache;




import obd.DtcInfo;
import obd.NetworkMonitor;
import obd.RetrofitClient;

import obd.connection.ConnectionManager;




import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runnable that performs one of several posted tasks, selected by its kind.
 */
public final class DispatchRunnable implements Runnable {

    /**
     * Selects the branch in run(): each listed kind has its own case, and any other value treats
     * target as an Activity to recreate.
     */
    public final int kind;
    /**
     * Its runtime type depends on kind, e.g. a View for 1, a ConnectionManager for 13, an Activity
     * for the default branch.
     */
    public final Object target;

    public DispatchRunnable(int tag, Object target) {
        this.kind = tag;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                View view = (View) target;
                Context context = view.getContext();
                int sdk = Build.VERSION.SDK_INT;
                Object service;
                // On API 23 and above the service is looked up by class. Below that, the inner
                // check is false, so the lookup uses the INPUT_METHOD_SERVICE name.
                if (sdk >= 23) {
                    service = context.getSystemService(InputMethodManager.class);
                } else {
                    String name;
                    if (sdk >= 23) {
                        name = context.getSystemServiceName(InputMethodManager.class);
                    } else {
                        name = Context.INPUT_METHOD_SERVICE;
                    }
                    service = name != null ? context.getSystemService(name) : null;
                }
                InputMethodManager imm = (InputMethodManager) service;
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                imm.showSoftInput(view, 1);
                break;
            }
            case 2: {
                // Show the popup dialog while the activity is still alive
                MainActivity act = (MainActivity) target;
                // A dialog cannot attach to a finishing or destroyed activity's window, so the
                // popup is dropped in that case.
                if (act.isFinishing() || act.isDestroyed()) return;

                // The view is inflated without a parent, and the dialog supplies the container
                // when setView attaches it.
                View view = LayoutInflater.from(act)
                    .inflate(R.layout.popup_notification_permission, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setView(view);
                builder.setCancelable(true);

                AlertDialog dialog = builder.create();

                // The listeners are attached before show() and each receives the dialog, so each
                // button can act on it. The two dismiss listeners differ only in their mode
                // argument, 0 or 1.
                view.findViewById(R.id.btn_go_settings).setOnClickListener(
                    new ActionClickListener(act, dialog, 0)
                );
                view.findViewById(R.id.btn_close).setOnClickListener(
                    new DialogDismissListener(dialog, 0)
                );
                view.findViewById(R.id.btn_remind_later).setOnClickListener(
                    new DialogDismissListener(dialog, 1)
                );

                dialog.show();
                break;
            }
            case 3: {
                // Launch MainActivity from splash
                SplashActivity act = (SplashActivity) target;
                // The transition override must follow startActivity to apply to it. finish()
                // removes the splash, so Back does not return to it.
                act.startActivity(new Intent(act, MainActivity.class));
                act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                act.finish();
                break;
            }
            case 4: {
                // Support chat poll
                SupportChatActivity act = (SupportChatActivity) target;
                // A zero id skips the poll entirely. lastMessageId is sent so the request is
                // relative to what is already shown.
                if (act.ticketId != 0) {
                    Log.d("SupportChat", "poll lastMsgId=" + act.lastMessageId);
                    // enqueue does not block, and the reply is handled by SupportMessagesCallback
                    // in mode 1.
                    act.api.getSupportMessages(
                        act.sessionToken, act.ticketId, act.lastMessageId
                    ).enqueue(new SupportMessagesCallback(act, 1));
                }
                break;
            }
            case 5: {
                // Load trip history from DB
                TripHistoryActivity act = (TripHistoryActivity) target;
                try {
                    SQLiteOpenHelper helper = act.database;
                    ArrayList trips = new ArrayList<>();
                    // The query takes every column, newest trip first by start_time.
                    Cursor cursor = helper.getReadableDatabase()
                        .query("trips", null, null, null, null, null, "start_time DESC");
                    try {
                        // For an empty table moveToFirst is false, and the empty list is still
                        // delivered as a success.
                        if (cursor.moveToFirst()) {
                            do {
                                trips.add(RenroMexDatabase.readTrip(cursor));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        // The cursor is closed even if readTrip throws, and the outer catch then
                        // reports the failure.
                        cursor.close();
                    }
                    // Both outcomes reach the activity on its UI thread: tag 4 carries the list
                    // and tag 5 the exception.
                    act.runOnUiThread(new TaggedRunnable(act, trips, 4));
                } catch (Exception e) {
                    e.printStackTrace();
                    act.runOnUiThread(new TaggedRunnable(act, e, 5));
                }
                break;
            }
            case 6: {
                // Load DTC database from local CSV asset
                NetworkMonitor mon = (NetworkMonitor) target;
                try {
                    long start = System.currentTimeMillis();
                    InputStream is = mon.context.getAssets().open("dtc_database.csv");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    // The first line is discarded as a header. An empty file loads 0 codes and
                    // still marks the monitor loaded.
                    String line = reader.readLine(); // skip header
                    int count = 0;

                    while ((line = reader.readLine()) != null) {
                        // A limit of 6 keeps any further commas in the last field, e.g.
                        // "A,B,C,D,E,X,Y" gives a manufacturer of "X,Y".
                        String[] parts = line.split(",", 6);
                        // Rows with fewer than six fields are skipped and not counted.
                        if (parts.length >= 6) {
                            DtcInfo dtcInfo = new DtcInfo();
                            dtcInfo.code = parts[0].trim();
                            dtcInfo.description = parts[1].trim();
                            dtcInfo.causes = parts[2].trim();
                            dtcInfo.solutions = parts[3].trim();
                            dtcInfo.severity = parts[4].trim();
                            dtcInfo.manufacturer = parts[5].trim();
                            // Only an exact, case-sensitive "GENERIC" marks a code as not
                            // manufacturer-specific.
                            dtcInfo.isManufacturerSpecific = !dtcInfo.manufacturer.equals("GENERIC");
                            // A repeated code replaces the earlier entry but is still counted, so
                            // count can exceed the map's size.
                            mon.codes.put(dtcInfo.code, dtcInfo);
                            count++;
                        }
                    }

                    reader.close();
                    is.close();
                    // Set only after the whole file is read. An exception leaves it false, though
                    // rows read before the failure stay in codes, where lookups do not see them.
                    mon.loaded = true;
                    long elapsed = System.currentTimeMillis() - start;
                    Log.i("DTCLookupService", "✅ Local DTC database loaded: " + count + " codes in " + elapsed + "ms");
                } catch (Exception e) {
                    Log.e("DTCLookupService", "❌ Error loading local database", e);
                    mon.loaded = false;
                }
                break;
            }
            case 11: {
                // Stop the trip if the tripActive flag is still true
                TripFragment frag = ((TripFragmentCallbacks) target).fragment;
                if (frag.tripActive) frag.stopTrip();
                break;
            }
            case 12: {
                // Show toast + log that the trip could not be started
                Fragment frag = ((TripFragmentCallbacks) target).fragment;
                if (!frag.isAdded() || frag.getContext() == null) break;
                Toast.makeText(frag.getContext(), "خطا: Failed to start trip", Toast.LENGTH_SHORT).show();
                Log.e("TripNewFragment", "TripManager error: Failed to start trip");
                break;
            }
            case 13: {
                // Data collection with polling
                ConnectionManager mgr = (ConnectionManager) target;
                Log.d("ConnectionManager", "Data collection thread started");

                String[] liveDataPids = {"010C", "010D"};
                String coolantTempPid = "0105";
                int iterationMs = 200;
                int coolantIntervalMs = 15000;
                // 15000 / 200 = 75 iterations between coolant reads.
                int coolantIterations = coolantIntervalMs / iterationMs;
                int counter = 0;

                Log.d("ConnectionManager", "Live Data polling: RPM/Speed every " + iterationMs + "ms, Coolant every " + (coolantIntervalMs / 1000) + "s");

                // Both flags are checked before each iteration, so clearing pollingActive
                // elsewhere stops the loop after the current pass. The live-data loop also
                // rechecks it between commands.
                while (mgr.pollingActive && mgr.obdAdapter.connected) {
                    try {
                        // Build a fresh map for this iteration
                        HashMap batch = new HashMap<>();

                        // Poll Live Data PIDs with delay between each command
                        for (int i = 0; i < liveDataPids.length && mgr.pollingActive; i++) {
                            String pid = liveDataPids[i];
                            String resp = mgr.sendCommand(pid);
                            // A null or no-data reply adds nothing, so the batch may stay empty.
                            if (resp != null && !com.bumptech.glide.ElmReplyHelper.hasNoData(resp)) {
                                batch.putAll(com.bumptech.glide.ElmReplyHelper.parseRpmSpeedCoolant(resp));
                            }
                            // A 50 ms gap follows every command, including the last one.
                            Thread.sleep(50);
                        }

                        // Poll Coolant Temp every 15 seconds
                        if (counter % coolantIterations == 0 && mgr.pollingActive) {
                            // counter starts at 0, so coolant is read on the first pass and then
                            // on every 75th. Each pass takes at least 300 ms (2 × 50 + 200) plus
                            // command time, so 75 passes span at least 22.5 s.
                            String tempResp = mgr.sendCommand(coolantTempPid);
                            if (tempResp != null && !com.bumptech.glide.ElmReplyHelper.hasNoData(tempResp)) {
                                batch.putAll(com.bumptech.glide.ElmReplyHelper.parseRpmSpeedCoolant(tempResp));
                                Log.d("ConnectionManager", "Updated Coolant Temp (15s interval)");
                            }
                        }

                        // Store ALL collected data in cache via SensorCache
                        if (!batch.isEmpty()) {
                            // Empty batches are not written to the cache.
                            SensorCache.storeValues(batch);
                        }

                        counter++;
                        Thread.sleep(iterationMs);
                    } catch (InterruptedException e) {
                        // An interrupt during any sleep ends the loop cleanly.
                        Log.d("ConnectionManager", "Data collection interrupted");
                        break;
                    } catch (Exception e) {
                        Log.e("ConnectionManager", "Error in data collection", e);
                        // Other errors pause for 2 s before the next try, and an interrupt during
                        // that pause also exits.
                        try { Thread.sleep(2000); } catch (InterruptedException ex) { break; }
                    }
                }

                Log.d("ConnectionManager", "Data collection thread stopped");
                // Every exit path reaches this reset, so the flag shows no collection thread is
                // running.
                mgr.pollingActive = false;
                break;
            }
            case 14: {
                ((MenuHost) target).invalidateMenu();
                break;
            }
            case 21: {
                // Send pending connection logs to the server and delete the synced ones
                RenroMexApplication appCtx = (RenroMexApplication) target;
                // The shared helper instance for the application is used here.
                SQLiteOpenHelper helper = RenroMexDatabase.getInstance(appCtx);
                ArrayList<Pair<Long, String>> pending = new ArrayList<>();
                // At most the 50 oldest rows are read per run, and any beyond that wait for a
                // later run.
                Cursor cursor = helper.getReadableDatabase()
                    .query("pending_connection_logs", new String[]{"id", "payload"}, null, null, null, null,
                        "created_at ASC", "50");
                while (cursor.moveToNext()) {
                    pending.add(new Pair<>(cursor.getLong(0), cursor.getString(1)));
                }
                // The cursor is closed before any network call starts.
                cursor.close();
                if (!pending.isEmpty()) {
                    Log.d("ConnectionLogger", "Syncing " + pending.size() + " pending connection log(s)...");
                    String tok = AuthHelper.getToken(appCtx);
                    // A missing or empty token sends an empty Authorization header rather than
                    // "Bearer ".
                    String authHdr = (tok != null && !tok.isEmpty()) ? "Bearer " + tok : "";
                    for (Pair<Long, String> entry : pending) {
                        try {
                            ConnectionLogRequest logReq = new Gson().fromJson(
                                entry.second, ConnectionLogRequest.class);
                            // execute() blocks until the server replies. Android throws
                            // NetworkOnMainThreadException if this runs on the main thread, so
                            // this case must run off it.
                            var response = RetrofitClient.createApi()
                                .logConnectionAttempt(authHdr, logReq)
                                .execute();
                            // A row is deleted only after a successful response. Other responses
                            // keep it queued for the next run.
                            if (response.isSuccessful()) {
                                SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                                writableDatabase.delete("pending_connection_logs", "id=?",
                                    new String[]{String.valueOf((long) entry.first)});
                                Log.d("ConnectionLogger", "Synced pending log id=" + entry.first);
                            }
                        } catch (Exception e) {
                            // A failure on one entry is logged, and the loop moves on to the next.
                            Log.w("ConnectionLogger", "Cannot sync pending log id=" + entry.first
                                + ": " + e.getMessage());
                        }
                    }
                }
                break;
            }
            default: { // recreate activity with fallback on old API levels

                Activity activity = (Activity) target;
                // A finishing activity is not recreated.
                if (activity.isFinishing()) return;

                // API 28 and above call recreate() directly. Older levels go through
                // ActivityCompat.recreate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    activity.recreate();
                } else {
                    ActivityCompat.recreate(activity);
                }
            }
        }
    }
}
