/*
 * Serves two dialogs of the log viewer. Kind 0 is the clear-confirm button: it empties the shared
 * log buffer, refreshes the screen and shows a toast. Any other kind is the filter chooser, where
 * the clicked item index picks which entries the viewer's adapter shows. Filtering never changes
 * the buffer; it hands the adapter a new list built from the buffer's entries and then updates the
 * count text. The three static tests classify an entry by its source, action, category and value
 * strings.
 */
package app.listeners;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import app.diagnostics.LogBuffer;
import app.diagnostics.LogEntry;

import com.renromex.obd2.activities.LogViewerActivity;

import java.util.ArrayList;
import java.util.Iterator;

/** Clears the logs or applies the chosen log filter, depending on {@code kind}. */
public final class LogDialogClickListener implements DialogInterface.OnClickListener {
    public LogDialogClickListener(LogViewerActivity logViewerActivity, int i) {
        this.kind = i;
        this.activity = logViewerActivity;
    }

    public final int kind;
    public final LogViewerActivity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // kind picks the dialog; i is the button or item index that dialog reports.
        switch (kind) {
            case 0:
                LogViewerActivity logViewerActivity = activity;
                // Entries are removed from the buffer itself, so they are gone for every later
                // filter, not just the current view.
                logViewerActivity.logStore.entries.clear();
                Log.i("LogManager", "All logs cleared");
                logViewerActivity.refreshLogs();
                Toast.makeText(
                                logViewerActivity,
                                "\u0644\u0627\u06af\u200c\u0647\u0627 \u067e\u0627\u06a9 \u0634\u062f\u0646\u062f",
                                Toast.LENGTH_SHORT)
                        .show();
                return;
            default:
                // 1 keeps errors, 2 warnings and errors, 3 the RPM and speed entries
                if (i != 0) {
                    if (i != 1) {
                        if (i != 2) {
                            if (i == 3) {
                                LogViewerActivity logViewerActivity2 = activity;
                                ArrayList arrayList = new ArrayList();
                                LogBuffer buffer4 = logViewerActivity2.logStore;
                                // This branch iterates a copy of the entry list, while the others
                                // iterate it directly; each hands setItems a new list.
                                Iterator it = new ArrayList(buffer4.entries).iterator();
                                while (it.hasNext()) {
                                    LogEntry entry = (LogEntry) it.next();
                                    if (isRpmOrSpeed(entry)) arrayList.add(entry);
                                }
                                logViewerActivity2.adapter.setItems(arrayList);
                            }
                        } else {
                            ObdListAdapter repository = activity.adapter;
                            LogBuffer buffer = activity.logStore;
                            ArrayList arrayList2 = new ArrayList();
                            Iterator it2 = buffer.entries.iterator();
                            while (it2.hasNext()) {
                                LogEntry entry = (LogEntry) it2.next();
                                if (isError(entry) || isWarning(entry)) arrayList2.add(entry);
                            }
                            repository.setItems(arrayList2);
                        }
                    } else {
                        ObdListAdapter repository2 = activity.adapter;
                        LogBuffer buffer2 = activity.logStore;
                        ArrayList arrayList3 = new ArrayList();
                        Iterator it3 = buffer2.entries.iterator();
                        while (it3.hasNext()) {
                            LogEntry entry = (LogEntry) it3.next();
                            if (isError(entry)) arrayList3.add(entry);
                        }
                        repository2.setItems(arrayList3);
                    }
                } else {
                    ObdListAdapter repository3 = activity.adapter;
                    LogBuffer buffer3 = activity.logStore;
                    // A copy is passed so the adapter never holds the buffer's own list object.
                    repository3.setItems(new ArrayList(buffer3.entries));
                }
                activity.updateCountText();
                return;
        }
    }

    // ObdLogger.logError stores source and action "ERROR".
    public static boolean isError(LogEntry entry) {
        return "ERROR".equals(entry.source) || "ERROR".equals(entry.action);
    }

    // Placeholder values stand in for a reading that did not come back.
    public static boolean isWarning(LogEntry entry) {
        // A null source is harmless because the constant is the receiver, and action is
        // null-checked before upper-casing. For example, action warning becomes WARNING and
        // matches.
        return "PLACEHOLDER".equals(entry.source)
                || (entry.action != null && entry.action.toUpperCase().contains("WARN"));
    }

    public static boolean isRpmOrSpeed(LogEntry entry) {
        // Null fields become the text null in the concatenation, which matches neither word. For
        // example, category Engine, action read and value RPM 820 give ENGINE READ RPM 820, which
        // matches.
        String text = (entry.category + " " + entry.action + " " + entry.value).toUpperCase();
        return text.contains("RPM") || text.contains("SPEED");
    }
}
