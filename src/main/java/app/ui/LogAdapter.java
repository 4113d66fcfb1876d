/*
 * Drives one RecyclerView in one of two modes fixed at construction. Mode 0 lists anomaly records
 * as expandable rows. It uses entries as the Context for inflation, items as the data, and filter
 * as the database from which each row counts its DTC definitions that carry a formula. Mode 1
 * lists log entries: items holds every entry, entries holds the subset shown, and applyFilter
 * rebuilds that subset from the filter string. The three untyped fields must be set to the types
 * of the chosen mode before the list is laid out.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.activity.ActionClickListener;
import app.diagnostics.LogEntry;
import car.diag.db.AnomalyRecord;
import car.diag.db.RenroMexDatabase;
import car.diag.db.ParameterDefinition;

import androidx.recyclerview.widget.RecyclerView;

import com.renromex.obd2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * آداپتر RecyclerView برای نمایش گزارش‌ها
 */
public final class LogAdapter extends RecyclerView.Adapter {

    /**
     * 0 selects the anomaly-record rows; any other value takes the log-entry path in every switch
     * below, not just 1.
     */
    public final int mode;
    public Object entries; // Context (mode 0) یا ArrayList<LogEntry> (mode 1)
    /**
     * Mode 0: the AnomalyRecord rows themselves. Mode 1: the unfiltered LogEntry source, which
     * applyFilter only reads.
     */
    public ArrayList items;
    public Object filter;  // RenroMexDatabase (mode 0) یا رشته فیلتر (mode 1)

    public LogAdapter(int mode) {
        this.mode = mode;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (mode) {
            case 0: {
                Context context = (Context) entries;
                View itemView = LayoutInflater.from(context)
                        .inflate(R.layout.item_expandable_dtc, parent, false);
                // The adapter is handed to the holder so the bind code can reach the database
                // through vh.owner.filter.
                return new ExpandableViewHolder(this, itemView);
            }
            default: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_log, parent, false);
                LogViewHolder holder = new LogViewHolder(view);
                holder.timeText = view.findViewById(R.id.itemTime);
                holder.tagText = view.findViewById(R.id.logTag);
                holder.levelText = view.findViewById(R.id.logLevel);
                holder.messageText = view.findViewById(R.id.logMessage);
                holder.extraText = view.findViewById(R.id.logData);
                holder.rawText = view.findViewById(R.id.logFormula);
                return holder;
            }
        }
    }

    @Override public int getItemCount() {
        switch (mode) {
            // Mode 0 counts the records in items; mode 1 counts the entries list, so in mode 1 the
            // count follows the last applyFilter.
            case 0: return items.size();
            default: return ((ArrayList) entries).size();
        }
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (mode) {
            case 0: {
                ExpandableViewHolder vh = (ExpandableViewHolder) holder;
                AnomalyRecord record = (AnomalyRecord) items.get(position);

                // record.timestamp is parsed as "yyyy-MM-dd HH:mm:ss" and shown as "yyyy/MM/dd -
                // HH:mm", dropping seconds. If parsing fails, the raw text is shown unchanged.
                String dateStr = record.timestamp;
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date date = inputFormat.parse(dateStr);
                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy/MM/dd - HH:mm", Locale.getDefault());
                    dateStr = outputFormat.format(date);
                } catch (ParseException e) { /* keep original */ }

                vh.titleText.setText(dateStr);
                vh.subtitleText.setText(String.valueOf(record.count));
                vh.detailText.setText(String.valueOf(record.severity));
                // A null ECU type or protocol is shown as the placeholder word instead of "null".
                vh.statusText.setText("ECU: " + (record.ecuType != null ? record.ecuType : "نامشخص") + " | پروتکل: " + (record.protocol != null ? record.protocol : "نامشخص"));

                // Count photos
                List<ParameterDefinition> dtcs = ((RenroMexDatabase) vh.owner.filter).getDtcsForSnapshot(record.id);
                // A definition counts when its formula is non-null and non-empty. For example,
                // three DTCs with formulas set on two show "📷 ×2", and a count of zero hides the
                // badge.
                int photoCount = 0;
                for (ParameterDefinition dtc : dtcs) {
                    if (dtc.formula != null && !dtc.formula.isEmpty()) photoCount++;
                }
                if (photoCount > 0) {
                    vh.countText.setText("📷 ×" + photoCount);
                    vh.countText.setVisibility(View.VISIBLE);
                } else {
                    vh.countText.setVisibility(View.GONE);
                }

                // Every bind resets the row to collapsed, so a recycled holder that was expanded
                // for another record does not carry that state over.
                vh.expanded = false;
                vh.childList.setVisibility(View.GONE);
                vh.arrowIcon.setRotation(0f);
                break;
            }
            default: {
                LogViewHolder vh = (LogViewHolder) holder;
                LogEntry entry = (LogEntry) ((ArrayList) entries).get(position);

                // Only the time of day with milliseconds is shown, in the device's default time
                // zone; the date part of timestampMillis is dropped.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
                String timeStr = sdf.format(new Date(entry.timestampMillis));

                vh.timeText.setText(timeStr);
                vh.tagText.setText(entry.category);
                vh.levelText.setText(entry.source);
                vh.messageText.setText(entry.action);
                vh.extraText.setText(entry.value);
                String level = entry.source;
                // entry.source decides the level badge colors: each of the three known sources
                // gets its own text and background color, and any other value leaves both colors
                // as they were.
                switch (level) {
                    case "REAL":
                        vh.levelText.setTextColor(Color.parseColor("#4CAF50"));
                        vh.levelText.setBackgroundColor(Color.parseColor("#E8F5E9"));
                        break;
                    case "PLACEHOLDER":
                        vh.levelText.setTextColor(Color.parseColor("#FF9800"));
                        vh.levelText.setBackgroundColor(Color.parseColor("#FFF3E0"));
                        break;
                    case "ERROR":
                        vh.levelText.setTextColor(Color.parseColor("#F44336"));
                        vh.levelText.setBackgroundColor(Color.parseColor("#FFEBEE"));
                        break;
                }

                // نمایش رشته خام (raw) اگر وجود دارد
                if (entry.raw != null && !entry.raw.isEmpty()) {
                    vh.rawText.setText("Raw: " + entry.raw);
                    vh.rawText.setVisibility(View.VISIBLE);
                } else {
                    vh.rawText.setVisibility(View.GONE);
                }

                // The listener is built on each bind with the holder, the entry and mode 2, so a
                // recycled row always acts on the entry it currently shows.
                View.OnClickListener listener = new ActionClickListener(vh, entry, 2);
                vh.itemView.setOnClickListener(listener);
                break;
            }
        }
    }

    /**
     * اعمال فیلتر بر روی لاگ‌ها
     */
    public void applyFilter() {
        // entries is cleared in place and refilled, so the list object the adapter counts keeps
        // its identity; notifyDataSetChanged then rebinds every row.
        ArrayList target = (ArrayList) entries;
        target.clear();
        for (LogEntry entry : (ArrayList<LogEntry>) items) {
            String f = (String) filter;
            boolean include;
            // A filter of REAL, PLACEHOLDER or ERROR keeps only entries whose source matches, and
            // any other string keeps everything. For example, sources REAL, ERROR, ERROR with
            // filter ERROR leave two entries.
            switch (f) {
                case "REAL":
                    include = "REAL".equals(entry.source);
                    break;
                case "PLACEHOLDER":
                    include = "PLACEHOLDER".equals(entry.source);
                    break;
                case "ERROR":
                    include = "ERROR".equals(entry.source);
                    break;
                default:
                    include = true;
                    break;
            }
            if (include) {
                target.add(entry);
            }
        }
        notifyDataSetChanged();
    }
}
