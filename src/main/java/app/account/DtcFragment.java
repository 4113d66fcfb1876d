/*
 * Runs an OBD diagnostic trouble code scan for the active vehicle, stores the results and shows
 * the latest saved scan. A scan picks its stored and pending commands from the ECU name or
 * protocol that ConnectionManager reports, sends them on a single-thread executor, and falls back
 * to Mode 03 or Mode 07 when the first command yields no codes. Results are written as one
 * snapshot row plus one dtc_data row per code. They are then reloaded from the database and posted
 * to the main thread for display. The snapshotId field links the scan, reload and clear-all steps,
 * and -1 means no snapshot is known yet.
 */
package app.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth.obd.ObdManager;
import app.listeners.ActionClickListener;
import androidx.appcompat.app.AlertDialog;
import app.ui.ChatAdapter;
import app.ui.DtcListItem;
import app.ui.dialog.ScanProgressDialog;
import app.wrapper.TaggedHolder;
import car.diag.db.AnomalyRecord;
import car.diag.db.RenroMexDatabase;
import car.diag.db.ParameterDefinition;
import com.bumptech.glide.LanguageAndDtcHelper;
import com.renromex.obd2.R;
import com.renromex.obd2.models.VehicleProfile;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import obd.DtcInfo;
import obd.NetworkMonitor;
import obd.connection.ConnectionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DtcFragment extends Fragment {

    private static final String TAG = "DTCNewFragment";

    public ObdManager obdManager;
    public VehicleProfile activeVehicle;
    public RenroMexDatabase dbHelper;
    public ConnectionManager connectionManager;
    /**
     * Used in saveDtcs to resolve each code to a description, severity and manufacturer; when it
     * returns null, the defaults MEDIUM and GENERIC are used instead.
     */
    public NetworkMonitor dtcLookup;  // Local database for offline lookups
    /**
     * Created in initManagers. Every scan, save, reload and clear task runs on this one thread in
     * the order it was submitted, and onDestroy stops it with shutdownNow.
     */
    public ExecutorService executor;
    /**
     * Brings UI work back to the main looper from executor tasks; setLoading, showStatus and
     * showSuccess always post through it, so they may be called from either thread.
     */
    public Handler mainHandler;

    // UI Components
    public MaterialButton startButton, clearAllButton;
    public LinearLayout headerLayout, emptyStateLayout;
    public TextView scanDateView, scanDateText;
    public MaterialCardView summaryCard;
    public TextView storedCountView, pendingCountView, ecuInfoView;
    public RecyclerView dtcRecyclerView;
    public ScanProgressDialog progressDialog;

    // Data
    public ArrayList<ParameterDefinition> currentDtcs;
    /**
     * Id of the snapshot just saved or last loaded, with -1 meaning none. While it is -1,
     * startDTCScan skips the replace warning and confirmClearAll refuses to go on. Both the scan
     * task and loadLatestSnapshot update it.
     */
    public long snapshotId = -1;

    /**
     * Build a JSON array string of the DTC codes in the list
     */
    public static String buildDtcCodesJson(ArrayList<ParameterDefinition> list) {
        // Each name is wrapped in double quotes and the names are joined by commas; for example
        // P0300 and P0171 give ["P0300","P0171"], and an empty list gives [].
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append("\"");
            builder.append(list.get(i).name);
            builder.append("\"");
        }
        return builder.append("]").toString();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dtc_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: initManagers creates the dbHelper and executor that loadActiveVehicle
        // needs, and initViews must fill the view fields before setupListeners dereferences the
        // buttons and the recycler view.
        initManagers();
        initViews(view);
        setupListeners();
        loadActiveVehicle(); // Load active vehicle before operations
    }

    /**
     * Load the active vehicle from database
     */
    private void loadActiveVehicle() {
        // dbHelper stays null when initManagers returned early for lack of a context.
        if (dbHelper == null) {
            Log.e(TAG, "dbHelper is null in loadActiveVehicle");
            return;
        }

        // ✅ هشدار: در صورت عدم وجود خودروی فعال، کاربر را مطلع کنید.
        activeVehicle = dbHelper.getActiveVehicle();

        // With no active vehicle, the start button is disabled and no snapshot load is queued;
        // startDTCScan still retries the lookup later.
        if (activeVehicle == null) {
            if (getContext() != null) {
                Toast.makeText(getContext(),
                        "خودرویی فعال یافت نشد",
                        Toast.LENGTH_SHORT).show();
                // غیرفعال کردن دکمه شروع در صورت عدم وجود خودروی فعال
                if (startButton != null) {
                    startButton.setEnabled(false);
                }
            }
            return; // خروج
        }

        // ✅ بازیابی DTC‌های ذخیره شده بلافاصله پس از بارگذاری خودرو
        if (activeVehicle != null && dbHelper != null && executor != null) {
            // loadLatestSnapshot itself queues a second task on the same executor, so the actual
            // query runs after this wrapper task has finished.
            executor.execute(() -> loadLatestSnapshot());
        }
    }

    private void initManagers() {
        // Returning early here leaves every manager, the executor and the handler null.
        if (getContext() == null) {
            Log.e(TAG, "Context is null in initManagers");
            return;
        }

        obdManager = ObdManager.getInstance(getContext());
        connectionManager = ConnectionManager.getInstance(getContext());
        dbHelper = RenroMexDatabase.getInstance(getContext());
        dtcLookup = new NetworkMonitor(getContext());  // Local lookup service (offline)
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void initViews(View view) {
        startButton = view.findViewById(R.id.start_stop_button);
        clearAllButton = view.findViewById(R.id.clear_button);
        headerLayout = view.findViewById(R.id.header_layout);
        scanDateView = view.findViewById(R.id.scan_date);
        summaryCard = view.findViewById(R.id.summary_card);
        scanDateText = view.findViewById(R.id.scan_date_text);
        storedCountView = view.findViewById(R.id.stored_count);
        pendingCountView = view.findViewById(R.id.pending_count);
        ecuInfoView = view.findViewById(R.id.ecu_info);
        dtcRecyclerView = view.findViewById(R.id.dtc_recyclerview);
        emptyStateLayout = view.findViewById(R.id.empty_state_layout);
    }

    private void setupListeners() {
        startButton.setOnClickListener(v -> startDTCScan());
        clearAllButton.setOnClickListener(v -> confirmClearAll());

        // currentDtcs is created here, so showSnapshot and confirmClearAll rely on setupListeners
        // having run.
        currentDtcs = new ArrayList<>();
        dtcRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void startDTCScan() {
        // A vehicle may have been activated since the view was created, so the lookup is retried
        // once before the error is shown.
        if (activeVehicle == null) {
            // ✅ تلاش مجدد برای بارگذاری خودرو در صورت null بودن
            loadActiveVehicle();
            if (activeVehicle == null) {
                showError("خودرویی فعال یافت نشد");
                return;
            }
        }

        // When a previous snapshot exists, the new scan waits for a confirmation dialog; only the
        // positive button calls performDTCScan, and cancel does nothing.
        if (snapshotId != -1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle("⚠️ اسکن مجدد");
            builder.setMessage("‏یک اسکن DTC قبلی وجود دارد. اسکن جدید جایگزین آن می‌شود.\n\nآیا ادامه می‌دهید؟");
            builder.setPositiveButton("ادامه", (dialog, which) -> performDTCScan());
            builder.setNegativeButton("لغو", null);
            builder.show();
        } else {
            performDTCScan();
        }
    }

    private void performDTCScan() {
        // Both calls only post to the main handler, so the progress dialog appears after this
        // method has returned and queued the task.
        setLoading(true);
        showStatus("در حال شروع اسکن DTC...");

        executor.execute(() -> {
            try {
                // The ECU name and protocol may be null; they drive command selection below and
                // are saved as Unknown when missing.
                String ecuName = connectionManager.getCurrentEcu();
                String protocol = connectionManager.getCurrentProtocol();

                // 1. Request stored DTCs (Mode 03 or ECU-specific)
                mainHandler.post(() -> showStatus("در حال درخواست DTC های ذخیره شده..."));
                HashMap<String, String> storedDtcs = requestStoredDtcs(protocol, ecuName);

                // 2. Request pending DTCs (Mode 07)
                mainHandler.post(() -> showStatus("در حال بررسی DTC های معلق..."));
                HashMap<String, String> pendingDtcs = requestPendingDtcs(protocol, ecuName);

                // Loading ends before the database writes, so the progress dialog is dismissed
                // while rows are still being saved.
                int totalDtcs = storedDtcs.size() + pendingDtcs.size();
                mainHandler.post(() -> {
                    setLoading(false);
                    showStatus("‏تعداد کل: " + totalDtcs + " کد");
                });

                // 3. Save to database
                long newSnapshotId = dbHelper.saveDtcSnapshot(
                        activeVehicle.getId(),
                        ecuName != null ? ecuName : "Unknown",
                        protocol != null ? protocol : "Unknown",
                        storedDtcs.size(),
                        pendingDtcs.size()
                );

                // A -1 result is treated as failure: the task stops without saving any codes and
                // leaves snapshotId unchanged.
                if (newSnapshotId == -1) {
                    mainHandler.post(() -> showError("خطا در ذخیره‌سازی اسکن"));
                    return;
                }

                // Stored codes are saved before pending ones. A code present in both maps
                // therefore finds the stored row during the pending pass and bumps its count.
                saveDtcs(newSnapshotId, storedDtcs, "stored");
                saveDtcs(newSnapshotId, pendingDtcs, "pending");

                // 4. Show results
                snapshotId = newSnapshotId;
                // The display goes through loadLatestSnapshot so the screen shows what the
                // database holds, including lookup-filled fields, rather than the raw maps.
                mainHandler.post(() -> {
                    if (totalDtcs == 0) {
                        showSuccess("‏هیچ کد DTC یافت نشد - سیستم سالم است ✓");
                    } else {
                        showStatus("‏✓ اسکن کامل شد! " + storedDtcs.size() + " کد ذخیره + " + pendingDtcs.size() + " معلق");
                        showSuccess("‏اسکن با موفقیت انجام شد!");
                    }
                    loadLatestSnapshot();
                });

            } catch (Exception e) {
                // Any exception, including one from sendCommand or the database, ends loading and
                // shows its message; rows already written stay in the database.
                Log.e(TAG, "Error during DTC scan", e);
                mainHandler.post(() -> {
                    setLoading(false);
                    showError("خطا: " + e.getMessage());
                });
            }
        });
    }

    /**
     * Request stored DTCs using an ECU- or protocol-specific command
     */
    public final HashMap<String, String> requestStoredDtcs(String protocol, String ecuName) {
        // A recognised ECU name takes priority over the protocol, and the protocol decides only
        // when there is no ECU name. For example, a null name with protocol ISO 15765-4 CAN gives
        // 1902AF, while Bosch ME7.9 on a non-CAN protocol gives 03.
        String command;

        if (ecuName == null) {
            // Fallback for unknown ECU
            if (protocol != null) {
                String protUpper = protocol.toUpperCase();
                // 15765 or CAN is tested first, so a protocol string naming both CAN and KWP
                // selects 1902AF.
                if (protUpper.contains("15765") || protUpper.contains("CAN")) {
                    command = "1902AF";
                } else if (protUpper.contains("14230") || protUpper.contains("KWP")) {
                    command = "1902FF";
                } else if (protUpper.contains("9141")) {
                    command = "03";
                } else {
                    command = "03";
                }
            } else {
                command = "03";
            }
        } else {
            String ecuUpper = ecuName.toUpperCase();
            Log.d("OBD2Protocol", "Getting DTC command for ECU: " + ecuName + ", Protocol: " + protocol);

            // Matching uses substrings of the upper-cased name and the first match wins; a name
            // containing both RENAULT and SIEMENS SID gets 1902AF because SIEMENS SID is tested
            // earlier.
            if (ecuUpper.contains("SAGEM S2000")) {
                command = "1902FF";
            } else if (ecuUpper.contains("BOSCH ME7")) {
                command = (protocol != null && protocol.toUpperCase().contains("CAN")) ? "1902AF" : "03";
            } else if (ecuUpper.contains("VALEO J3") || ecuUpper.contains("VALEO VD46")) {
                command = "1902FF";
            } else if (ecuUpper.contains("SIEMENS SID")) {
                command = "1902AF";
            } else if (ecuUpper.contains("DELPHI MT")) {
                command = "03";
            } else if (ecuUpper.contains("RENAULT")) {
                command = "1902FF";
            } else {
                Log.d("OBD2Protocol", "Standard/Unknown ECU — using Mode 03 for: " + ecuName);
                command = "03"; // Standard OBD2 Mode 03
            }
        }

        Log.d(TAG, "Stored DTC command: " + command + " | ECU: " + ecuName);
        String response = connectionManager.sendCommand(command);
        // A null reply is treated as empty text so the parser always receives a string.
        if (response == null) response = "";
        HashMap<String, String> dtcs = LanguageAndDtcHelper.parseStoredDtcs(response);

        // Fallback: if manufacturer command returns nothing, try standard Mode 03
        if (dtcs.isEmpty() && !"03".equals(command)) {
            Log.d(TAG, "Primary DTC command '" + command + "' returned empty, falling back to Mode 03");
            // showStatus only posts to the main thread, so it may be called here on the executor.
            showStatus("تلاش مجدد با Mode 03 استاندارد...");
            String fallbackResponse = connectionManager.sendCommand("03");
            Log.d(TAG, "Mode 03 fallback response: " + fallbackResponse);
            if (fallbackResponse != null && !fallbackResponse.isEmpty()) {
                dtcs = LanguageAndDtcHelper.parseStoredDtcs(fallbackResponse);
            }
        }

        Log.d(TAG, "Stored DTCs found: " + dtcs.size() + " | " + dtcs);
        return dtcs;
    }

    /**
     * Request pending DTCs - Mode 07 or ECU-specific
     */
    public final HashMap<String, String> requestPendingDtcs(String protocol, String ecuName) {
        // Example: an ECU named Valeo J34 gives 190204, one named Standard OBD gives 07, and a
        // null or unmatched name uses the protocol default from LanguageAndDtcHelper.
        String command;

        if (ecuName == null) {
            command = LanguageAndDtcHelper.pendingDtcCommand(protocol);
        } else {
            String ecuUpper = ecuName.toUpperCase();
            // Brand names are checked before "STANDARD", so a name containing both gets 190204.
            if (ecuUpper.contains("BOSCH") || ecuUpper.contains("SIEMENS") ||
                    ecuUpper.contains("VALEO") || ecuUpper.contains("SAGEM")) {
                command = "190204"; // Bosch/Siemens/Valeo/Sagem pending DTC command
            } else if (ecuUpper.contains("STANDARD")) {
                command = "07";
            } else {
                command = LanguageAndDtcHelper.pendingDtcCommand(protocol); // Use protocol-based default
            }
        }

        Log.d(TAG, "Pending DTC command: " + command + " | ECU: " + ecuName);
        String response = connectionManager.sendCommand(command);
        // The same null-to-empty rule and single fallback apply as in requestStoredDtcs, but the
        // fallback is Mode 07 and no status text is shown.
        if (response == null) response = "";
        HashMap<String, String> dtcs = LanguageAndDtcHelper.parsePendingDtcs(response);

        // Fallback: if manufacturer command returns nothing, try Mode 07
        if (dtcs.isEmpty() && !"07".equals(command)) {
            Log.d(TAG, "Primary pending DTC command '" + command + "' returned empty, falling back to Mode 07");
            String fallbackResponse = connectionManager.sendCommand("07");
            Log.d(TAG, "Mode 07 fallback response: " + fallbackResponse);
            if (fallbackResponse != null && !fallbackResponse.isEmpty()) {
                dtcs = LanguageAndDtcHelper.parsePendingDtcs(fallbackResponse);
            }
        }

        Log.d(TAG, "Pending DTCs found: " + dtcs.size() + " | " + dtcs);
        return dtcs;
    }

    /**
     * Save DTCs to database with local lookups (NO API calls!)
     * Populates severity, manufacturer, and manufacturer_specific from the local lookup service
     */
    public final void saveDtcs(long snapshotId, HashMap<String, String> dtcs, String dtcType) {
        // Each map entry adds one new dtc_data row under snapshotId. The description parsed from
        // the ECU reply is kept only when the local lookup finds nothing.
        for (Map.Entry<String, String> entry : dtcs.entrySet()) {
            String code = entry.getKey();
            String description = entry.getValue();

            // Look up DTC info from local database (NEVER call external APIs!)
            DtcInfo dtcInfo = dtcLookup.getDtcInfo(code);
            if (dtcInfo != null) description = dtcInfo.description;

            // Use local lookup results, or defaults if not found
            String severity = dtcInfo != null ? dtcInfo.severity : "MEDIUM";
            String manufacturer = dtcInfo != null ? dtcInfo.manufacturer : "GENERIC";
            // When the lookup finds nothing, the row gets MEDIUM severity, GENERIC manufacturer
            // and is marked not manufacturer-specific.
            boolean isManufacturerSpecific = dtcInfo != null && dtcInfo.isManufacturerSpecific;

            // ✅ Check if this DTC already exists for this vehicle
            ParameterDefinition existingDtc = dbHelper.getLatestDtcForVehicle(code, activeVehicle.getId());

            // For a code this vehicle has logged before, the newest earlier row (by snapshot
            // timestamp) gets its count raised and last_detected refreshed before the new row is
            // inserted. For example, a row with occurrence_count 2 becomes 3, while the new row is
            // inserted with no occurrence_count value.
            if (existingDtc != null) {
                // DTC already logged - increment count and update last_detected
                SQLiteDatabase updateDb = dbHelper.getWritableDatabase();
                // The query repeats the lookup in SQL to get the row id and current count; when it
                // finds no row, the update is skipped.
                Cursor cursor = updateDb.rawQuery("SELECT d.id, d.occurrence_count FROM dtc_data d INNER JOIN dtc_snapshots s ON d.snapshot_id = s.id WHERE d.dtc_code = ? AND s.vehicle_id = ? ORDER BY s.timestamp DESC LIMIT 1",
                        new String[]{code, String.valueOf(activeVehicle.getId())});
                if (cursor.moveToFirst()) {
                    long dtcRowId = cursor.getLong(0);
                    int newCount = cursor.getInt(1) + 1;
                    ContentValues updateValues = new ContentValues();
                    updateValues.put("occurrence_count", newCount);
                    updateValues.put("last_detected", RenroMexDatabase.currentTimestamp());
                    updateDb.update("dtc_data", updateValues, "id = ?", new String[]{String.valueOf(dtcRowId)});
                    Log.d("DatabaseHelper", "Updated DTC " + code + " occurrence count to " + newCount);
                }
                cursor.close();
            }

            // Save DTC record with all metadata

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // first_detected and last_detected both receive the current timestamp on every insert,
            // including repeat codes.
            ContentValues values = new ContentValues();
            values.put("snapshot_id", snapshotId);
            values.put("dtc_code", code);
            values.put("description", description);
            values.put("dtc_type", dtcType);
            values.put("severity", severity);
            values.put("manufacturer", manufacturer);
            values.put("is_manufacturer_specific", isManufacturerSpecific ? 1 : 0);
            values.put("first_detected", RenroMexDatabase.currentTimestamp());
            values.put("last_detected", RenroMexDatabase.currentTimestamp());
            // SQLiteDatabase.insert returns -1 on failure; that case is simply not logged and the
            // loop moves on to the next code.
            long dtcId = db.insert("dtc_data", null, values);

            if (dtcId != -1) {
                Log.d("DatabaseHelper", "DTC data inserted: " + code + " (Type: " + dtcType + ", Severity: " + severity + ")");
            }
        }
    }

    /**
     * Load latest snapshot - loads DTCs from database (local lookups already populated)
     */
    private void loadLatestSnapshot() {
        // Once onDestroy has shut the executor down, nothing is queued, because execute on a
        // shut-down executor would throw RejectedExecutionException.
        if (executor.isShutdown()) return;
        executor.execute(() -> {
            // A null result means no snapshot has been saved for this vehicle, which hides the
            // summary card.
            AnomalyRecord snapshot = dbHelper.getLatestDtcSnapshot(activeVehicle.getId());

            if (snapshot == null) {
                mainHandler.post(() -> {
                    summaryCard.setVisibility(View.GONE);
                    showStatus("هیچ کد DTC ذخیره‌شده‌ای یافت نشد");
                });
                return;
            }

            // snapshotId follows whatever snapshot was loaded, so the clear-all check and the
            // rescan warning refer to it.
            snapshotId = snapshot.id;

            // Fetch DTCs - severity, manufacturer, manufacturer_specific already in database
            ArrayList<ParameterDefinition> dtcs = dbHelper.getDtcsForSnapshot(snapshotId);

            // The record and its code list are handed to the main thread together, so all of the
            // view update happens in one pass.
            mainHandler.post(() -> showSnapshot(snapshot, dtcs));
        });
    }

    /**
     * Display snapshot - severity, manufacturer, manufacturer_specific already populated in dtcs
     */
    public final void showSnapshot(AnomalyRecord snapshot, ArrayList<ParameterDefinition> dtcs) {
        // Show summary card
        summaryCard.setVisibility(View.VISIBLE);

        // Format scan date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        // The stored timestamp is parsed as yyyy-MM-dd HH:mm:ss and shown in slash-separated form
        // down to minutes, without seconds.
        scanDateText.setText("تاریخ اسکن: " + sdf.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(snapshot.timestamp, new java.text.ParsePosition(0))));

        // Stats
        storedCountView.setText(String.valueOf(snapshot.count));
        // This screen and confirmClearAll both present count as the stored total and severity as
        // the pending total.
        pendingCountView.setText(String.valueOf(snapshot.severity));

        // ECU info
        if (snapshot.ecuType != null || snapshot.protocol != null) {
            String ecuName = snapshot.ecuType != null ? snapshot.ecuType : "نامشخص";
            String protocol = snapshot.protocol != null ? snapshot.protocol : "نامشخص";
            String ecuText = "ECU: " + ecuName + " | پروتکل: " + protocol;
            ecuInfoView.setText(ecuText);
        }

        // Store for clear all
        currentDtcs.clear();
        // The list is cleared and refilled rather than replaced, keeping the one that
        // confirmClearAll checks in step with the screen.
        currentDtcs.addAll(dtcs);

        // Show/hide empty state
        if (dtcs.isEmpty()) {
            dtcRecyclerView.setVisibility(View.GONE);
            emptyStateLayout.setVisibility(View.VISIBLE);
            clearAllButton.setVisibility(View.GONE);
        } else {
            // Convert to DtcListItem and display
            ArrayList<DtcListItem> items = new ArrayList<>();
            for (ParameterDefinition dtc : dtcs) {
                // Each row is built from the name, pid and unit values that getDtcsForSnapshot
                // filled in.
                items.add(new DtcListItem(dtc.name, dtc.pid, dtc.unit));
            }

            // Click handler for the DTC list items
            TaggedHolder clickHandler = new TaggedHolder(26, this);
            // A new adapter is created on every display instead of updating the old one; item
            // clicks go through the TaggedHolder built with this fragment.
            ChatAdapter adapter = new ChatAdapter(items, clickHandler);
            dtcRecyclerView.setAdapter(adapter);
            dtcRecyclerView.setVisibility(View.VISIBLE);
            emptyStateLayout.setVisibility(View.GONE);
            clearAllButton.setVisibility(View.VISIBLE);
        }
    }

    public final void confirmClearAll() {
        // Both a known snapshot and a non-empty current list are required; otherwise only a short
        // toast is shown.
        if (snapshotId == -1 || currentDtcs.isEmpty()) {
            Toast.makeText(getContext(), "خطایی برای پاک کردن وجود ندارد", Toast.LENGTH_SHORT).show();
            return;
        }

        // The counts in the message come from a fresh database read of the snapshot, not from
        // currentDtcs.
        AnomalyRecord snapshot = dbHelper.getDtcSnapshot(snapshotId);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("پاک کردن همه خطاها");
        builder.setMessage("\u200f\u26a0\ufe0f هشدار مهم:\n\n• تمام خطاهای ذخیره شده: " + snapshot.count + " کد\n" +
                "• تمام خطاهای در انتظار: " + snapshot.severity + " کد\n\n" +
                "این عملیات همه کدهای خطا را از ECU پاک می\u200cکند.\n" +
                "این عملیات برگشت\u200cپذیر نیست!\n\n" +
                "آیا مطمئن هستید؟");
        // The positive button's listener is an ActionClickListener holding this fragment; the
        // cancel button has no listener.
        builder.setPositiveButton("پاک کن", new ActionClickListener(1, this));
        builder.setNegativeButton("انصراف", null);
        builder.show();
    }

    private void clearAllDtcsFromDevice() {
        setLoading(true);
        showStatus("در حال پاک کردن خطاها...");

        executor.execute(() -> {
            try {
                // Mode 04 asks the ECU to clear its codes; success is judged only by a non-null
                // reply that does not contain ERROR.
                String response = connectionManager.sendCommand("04");

                mainHandler.post(() -> {
                    setLoading(false);
                    if (response != null && !response.contains("ERROR")) {
                        showSuccess("‏خطاها با موفقیت پاک شدند");
                        // Only the ECU is cleared, so the reload still shows the codes saved in
                        // the database.
                        loadLatestSnapshot();
                    } else {
                        showError("خطا در پاک کردن کدهای خطا");
                    }
                });

            } catch (Exception e) {
                mainHandler.post(() -> {
                    setLoading(false);
                    showError("خطا: " + e.getMessage());
                });
            }
        });
    }

    // Utility methods
    public final void setLoading(boolean loading) {
        // Every UI change is posted, so this may be called from the executor. The dialog is
        // created on demand and set to null on dismiss, so the next load builds a fresh one.
        mainHandler.post(() -> {
            if (loading) {
                // Show loading progress dialog
                if (progressDialog == null) {
                    progressDialog = new ScanProgressDialog(requireContext(), "در حال اسکن و بازیابی اطلاعات...");
                }
                progressDialog.showDialog();
                // Both buttons stay disabled while loading, so no second scan or clear can be
                // started from the UI.
                startButton.setEnabled(false);
                clearAllButton.setEnabled(false);
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                startButton.setEnabled(true);
                clearAllButton.setEnabled(true);
            }
        });
    }

    public final void showStatus(String message) {
        // Messages are dropped when no dialog is showing. For example, the total-count status in
        // performDTCScan is posted right after setLoading(false) has queued the dismiss, so it
        // finds progressDialog already null.
        mainHandler.post(() -> {
            // Update loading progress dialog status
            if (progressDialog != null) {
                progressDialog.showStatus(message);
            }
        });
    }
    private void showSuccess(String message) {
        mainHandler.post(() -> {
            // The context is checked inside the posted runnable because the fragment can detach
            // between posting and running.
            if (getContext() == null) return;
            Toast.makeText(getContext(), "✓ " + message, Toast.LENGTH_SHORT).show();
        });
    }

    public final void showError(String message) {
        // Unlike showSuccess, this shows the toast directly, so it must run on the main thread;
        // every call site here is either UI code or inside a mainHandler post.
        if (getContext() == null) return;
        Toast.makeText(getContext(), "❌ " + message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            // shutdownNow interrupts a running scan and drops queued tasks; loadLatestSnapshot
            // checks isShutdown so it does not queue work afterwards.
            executor.shutdownNow();
        }
    }
}
