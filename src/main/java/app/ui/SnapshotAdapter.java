/*
 * Lists scan snapshots as collapsible rows, with at most one open at a time. Binding formats each
 * session's label, PID counts and duration. For the row at expandedPosition, it also queries that
 * snapshot's full_scan_data rows, maps each into a VehicleInfo and hands them to a nested list
 * adapter. The click listener attached on each bind changes expandedPosition and rebinds both
 * affected rows, which loads or hides the nested list. snapshots and database must be set before
 * binding.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ObdListAdapter;
import car.diag.db.RenroMexDatabase;
import car.diag.db.SnapshotSession;
import car.diag.db.VehicleInfo;

import com.renromex.obd2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * آداپتر RecyclerView برای نمایش اسنپ‌شات‌های اسکن
 */
public final class SnapshotAdapter extends RecyclerView.Adapter {

    public ArrayList snapshots; // ArrayList<SnapshotSession>
    /**
     * Index of the open row, or -1 for none; as an int field it starts at 0, so row 0 binds
     * expanded unless this is assigned first.
     */
    public int expandedPosition;
    public RenroMexDatabase database;

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_snapshot, parent, false);
        SnapshotViewHolder holder = new SnapshotViewHolder(itemView);
        holder.timeText = itemView.findViewById(R.id.itemTime);
        holder.pidsText = itemView.findViewById(R.id.itemSnapshotPids);
        holder.durationText = itemView.findViewById(R.id.itemSnapshotDuration);
        holder.arrowIcon = itemView.findViewById(R.id.snapshotArrow);
        holder.detailsLayout = itemView.findViewById(R.id.snapshotDetails);
        holder.pidList = itemView.findViewById(R.id.snapshotPidList);
        return holder;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SnapshotViewHolder vh = (SnapshotViewHolder) holder;
        SnapshotSession session = (SnapshotSession) snapshots.get(position);
        boolean isExpanded = (position == expandedPosition);

        // تنظیم تاریخ
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // label is expected as yyyy-MM-dd HH:mm:ss and is reshown with a month name in the Persian
        // locale; any parse failure falls back to the raw label.
        SimpleDateFormat outputFormat = new SimpleDateFormat("d MMM yyyy - HH:mm", new Locale("fa", "IR"));
        try {
            Date date = inputFormat.parse(session.label);
            vh.timeText.setText(date != null ? outputFormat.format(date) : session.label);
        } catch (Exception e) {
            e.printStackTrace();
            vh.timeText.setText(session.label);
        }

        // Shows sampleCount over totalPidsScanned; for example, 18 and 40 give "18/40 PIDs".
        vh.pidsText.setText(String.format(Locale.getDefault(), "%d/%d PIDs",
                session.sampleCount, session.totalPidsScanned));

        // scanDurationMs is divided by 1000 and shown to one decimal, e.g. 12345 gives "12.3s".
        vh.durationText.setText(String.format(Locale.getDefault(), "%.1fs",
                session.scanDurationMs / 1000.0));

        vh.arrowIcon.setRotation(isExpanded ? 180f : 0f);
        vh.detailsLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

        if (isExpanded) {
            // بارگزاری داده‌های خام از دیتابیس
            long snapshotId = session.id;
            ArrayList data = new ArrayList<>();
            SQLiteDatabase db = database.getReadableDatabase();
            // The query runs on every bind of the open row, ordered by pid_code, so the nested
            // list is rebuilt from the database each time that row is rebound.
            Cursor cursor = db.rawQuery("SELECT * FROM full_scan_data WHERE snapshot_id = ? ORDER BY pid_code",
                    new String[]{String.valueOf(snapshotId)});
            while (cursor.moveToNext()) {
                VehicleInfo entry = new VehicleInfo();
                // برخی ستون‌ها خوانده می‌شوند ولی مقدارشان استفاده نمی‌شود
                cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                cursor.getLong(cursor.getColumnIndexOrThrow("snapshot_id"));
                // Columns go into VehicleInfo fields as they stand: pid_code in make, pid_name in
                // model, value_numeric in engineVolume, value_text in vin, and unit in fuelType.
                entry.make = cursor.getString(cursor.getColumnIndexOrThrow("pid_code"));
                entry.model = cursor.getString(cursor.getColumnIndexOrThrow("pid_name"));
                int numericIndex = cursor.getColumnIndexOrThrow("value_numeric");
                // When value_numeric is NULL, engineVolume is left unset rather than read as 0.
                if (!cursor.isNull(numericIndex)) {
                    entry.engineVolume = cursor.getDouble(numericIndex);
                }
                entry.vin = cursor.getString(cursor.getColumnIndexOrThrow("value_text"));
                entry.fuelType = cursor.getString(cursor.getColumnIndexOrThrow("unit"));
                cursor.getInt(cursor.getColumnIndexOrThrow("is_valid"));
                cursor.getString(cursor.getColumnIndexOrThrow("error_message"));
                int responseTimeIndex = cursor.getColumnIndexOrThrow("response_time_ms");
                if (!cursor.isNull(responseTimeIndex)) {
                    cursor.getLong(responseTimeIndex);
                }
                data.add(entry);
            }
            cursor.close();
            Log.d("DatabaseHelper", "Retrieved " + data.size() + " PID data entries for snapshot " + snapshotId);
            // A new adapter and layout manager are attached on each expanded bind; collapsed rows
            // leave the old ones in place and only hide detailsLayout.
            ObdListAdapter adapter = new ObdListAdapter(4);
            adapter.items = data;
            Context itemContext = vh.itemView.getContext();
            LinearLayoutManager llm = new LinearLayoutManager(itemContext);
            RecyclerView recyclerView = vh.pidList;
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(adapter);
        }

        // isExpanded is passed as deselect, so clicking the open row closes it and clicking any
        // other row opens that one.
        vh.itemView.setOnClickListener(new SelectionClickListener(this, isExpanded, position, 0));
    }

    /**
     * A null list counts as empty instead of failing.
     */
    @Override public int getItemCount() { return snapshots != null ? snapshots.size() : 0; }
}
