/*
 * Shows the ten most recent full-scan snapshot rows for the active vehicle in a RecyclerView, or
 * an empty-state view when there are none. onCreateView inflates the layout, looks up both views
 * and the database singleton, then calls loadHistory. onResume calls it again, so the list
 * reflects rows added while the screen was away. Each load that finds rows builds a new
 * SnapshotAdapter from the id, timestamp, PID total, successful reads and duration of each row.
 */
package app.account;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.SnapshotAdapter;
import car.diag.db.RenroMexDatabase;
import car.diag.db.SnapshotSession;

import com.renromex.obd2.R;
import com.renromex.obd2.models.VehicleProfile;

import java.util.ArrayList;

/**
 * Fragment نمایش تاریخچه اسکن‌ها
 * Display scan history for the active vehicle.
 */
public class ScanHistoryFragment extends Fragment {

    public RecyclerView recyclerView;
    /**
     * TextView نمایش پیام خالی بودن تاریخچه.
     * <p>
     * TextView view for the empty state.
     */
    public TextView emptyView;
    /**
     * Replaced on every load that finds rows. When a load finds none, the old adapter stays
     * attached but the RecyclerView is hidden.
     */
    public SnapshotAdapter adapter;
    /**
     * Set in onCreateView, and loadHistory uses it without a null check, so loadHistory must not
     * run before onCreateView.
     */
    public RenroMexDatabase dbHelper;

    // ─── Lifecycle ───

    /**
     * نقطه شروع ایجاد view. layout را inflate می‌کند و بازیابی view ها را انجام می‌دهد.
     * <p>
     * Entry point for view creation. Inflates layout and retrieves views.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_history, container, false);

        recyclerView = view.findViewById(R.id.history_recycler_view);
        emptyView = view.findViewById(R.id.empty_view);

        dbHelper = RenroMexDatabase.getInstance(requireContext());

        // onResume follows view creation in the fragment lifecycle, so the history is queried
        // twice when the screen first appears.
        loadHistory();

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        loadHistory();
    }

    /**
     * دریافت تاریخچه اسکن‌ها از دیتابیس و نمایش در RecyclerView.
     * در صورت خالی بودن، emptyView نمایش داده می‌شود.
     * <p>
     * Retrieve scan history from DB and display in RecyclerView.
     * Shows emptyView if the list is empty.
     */
    public final void loadHistory() {
        VehicleProfile activeVehicle = dbHelper.getActiveVehicle();
        // With no active vehicle the list is hidden and the empty view is shown, without any
        // query.
        if (activeVehicle == null) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        long vehicleId = activeVehicle.getId();
        ArrayList<SnapshotSession> snapshots = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Both arguments are bound as strings, so the limit is passed as "10". Rows come
            // newest first by the timestamp column.
            cursor = dbHelper.getReadableDatabase()
                    .rawQuery("SELECT * FROM full_scan_snapshots WHERE vehicle_id = ? ORDER BY timestamp DESC LIMIT ?",
                            new String[]{String.valueOf(vehicleId), String.valueOf(10)});
            while (cursor.moveToNext()) {
                SnapshotSession snapshot = new SnapshotSession();
                // getColumnIndexOrThrow throws if a column is missing. The catch below then
                // empties the list, so the screen shows the empty view.
                snapshot.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                cursor.getLong(cursor.getColumnIndexOrThrow("vehicle_id"));
                // The raw timestamp string becomes the row's label, and successful_reads is stored
                // in sampleCount.
                snapshot.label = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
                cursor.getString(cursor.getColumnIndexOrThrow("scan_trigger"));
                cursor.getString(cursor.getColumnIndexOrThrow("scan_status"));
                snapshot.totalPidsScanned = cursor.getInt(cursor.getColumnIndexOrThrow("total_pids_scanned"));
                snapshot.sampleCount = cursor.getInt(cursor.getColumnIndexOrThrow("successful_reads"));
                cursor.getInt(cursor.getColumnIndexOrThrow("failed_reads"));
                snapshot.scanDurationMs = cursor.getLong(cursor.getColumnIndexOrThrow("scan_duration_ms"));
                cursor.getString(cursor.getColumnIndexOrThrow("ecu_type"));
                cursor.getString(cursor.getColumnIndexOrThrow("protocol"));
                snapshots.add(snapshot);
            }
            Log.d("DatabaseHelper",
                    "Retrieved " + snapshots.size() + " Full Scan snapshots for vehicle " + vehicleId);
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Database error getting Full Scan history for vehicle " + vehicleId, e);
            // Rows read before the error are discarded, so the screen shows either the full result
            // or the empty view, never a partial list.
            snapshots = new ArrayList<>();
        } finally {
            // cursor is still null here if rawQuery itself threw, so only an opened cursor is
            // closed.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.e("DatabaseHelper", "Error closing cursor", e);
                }
            }
        }

        if (snapshots.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            // Each reload builds a new adapter with expandedPosition set to -1, which is not a
            // list position.
            adapter = new SnapshotAdapter();
            adapter.expandedPosition = -1;
            adapter.snapshots = snapshots;
            adapter.database = dbHelper;
            recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
            recyclerView.setAdapter(adapter);
        }
    }
}
