/*
 * Shows diagnostic entries from a process-wide LogBuffer in a RecyclerView, with a search box that
 * narrows the list, a shown/total count and a toggle for periodic refresh. onCreate wires the
 * views, creates the shared buffer on first use and attaches listener objects built from an int
 * selector plus this activity. refreshLogs and applyFilter copy matching entries into the adapter
 * and then update the count. onResume posts refreshTask to the handler while autoRefresh is set,
 * and onPause removes it. The menu refreshes the list, asks before clearing, writes exportText to
 * a timestamped file, or shares that file through a FileProvider.
 */
package com.renromex.obd2.activities;

import app.wrapper.ThemeColors;

import app.tasks.ComprehensiveDataRunnable;
import androidx.appcompat.app.AlertDialog;

import app.diagnostics.LogEntry;

import app.activity.BaseActivity;

import app.listeners.ClickDispatcher;
import app.listeners.LogDialogClickListener;
import app.listeners.ObdListAdapter;
import app.listeners.SwitchingTextWatcher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.obd2.R;

import app.diagnostics.LogBuffer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class LogViewerActivity extends BaseActivity {
    public RecyclerView logList;
    public EditText searchField;
    public TextView countText;
    public TextView pauseToggleText;

    /**
     * Shared buffer; its entries collection is read directly for display, filtering and counting.
     */
    public LogBuffer logStore;
    public ObdListAdapter adapter;

    /**
     * Read by onResume to decide whether to post refreshTask, and by updatePauseToggle to pick the
     * label and colour.
     */
    public boolean autoRefresh = true;      // auto-refresh on by default
    public Handler handler;
    public ComprehensiveDataRunnable refreshTask;

    public static final int INITIAL_FILTER = 0;
    // ═══════════════════════════════════════
    //  LIFECYCLE
    // ═══════════════════════════════════════

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_log_viewer);
        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("لاگ تشخیصی");
        }
        
        logList = findViewById(R.id.logList);
        searchField = findViewById(R.id.searchField);
        countText = findViewById(R.id.countText);
        pauseToggleText = findViewById(R.id.pauseToggleText);
        
        LogBuffer store;
        // Creates the shared LogBuffer on first use; the class lock makes the null check and the
        // assignment one step for any code that locks the same object.
        synchronized (LogBuffer.class) {
            if (LogBuffer.instance == null) {
                LogBuffer.instance = new LogBuffer();
            }
            store = LogBuffer.instance;
        }
        logStore = store;
        logList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list, and refreshLogs at the end of onCreate fills it.
        ArrayList<Object> items = new ArrayList<>();
        adapter = new ObdListAdapter(0);
        adapter.items = items;
        logList.setAdapter(adapter);
        
        searchField.addTextChangedListener(new SwitchingTextWatcher(this, 0));
        
        // The no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so posted runnables run on the UI thread.
        handler = new Handler();
        refreshTask = new ComprehensiveDataRunnable(4, this);
        
        pauseToggleText.setOnClickListener(new ClickDispatcher(2, this));
        
        // Fills the list and sets the toggle label to match the default autoRefresh of true.
        refreshLogs();
        updatePauseToggle();
    }
    @Override
    public final void onResume() {
        super.onResume();
        // Posting only while autoRefresh is set, and removing callbacks in onPause, keeps
        // refreshTask from running while the activity is paused.
        if (autoRefresh) handler.post(refreshTask);
    }

    @Override
    public final void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshTask);
    }

    // ═══════════════════════════════════════
    //  REFRESH
    // ═══════════════════════════════════════

    public final void refreshLogs() {
        // Reads the search box so that a refresh keeps the current filter; an empty box shows
        // every entry.
        String filter = searchField.getText().toString();
        if (filter.isEmpty()) {
            // Copies the entries into a new list, so the adapter holds a snapshot rather than the
            // buffer's own collection.
            ArrayList<Object> display = new ArrayList<>(logStore.entries);
            adapter.setItems(display);
        } else {
            applyFilter(filter);
        }
        updateCountText();
        // Scrolls to the last row; on an empty list the position would be -1, so the scroll is
        // skipped.
        if (adapter.items.size() > 0) {
            logList.smoothScrollToPosition(adapter.items.size() - 1);
        }
    }

    public final void applyFilter(String filter) {
        if (filter.isEmpty()) {
            ArrayList<Object> display = new ArrayList<>(logStore.entries);
            adapter.setItems(display);
        } else {
            ArrayList<Object> display = new ArrayList<>();
            // The query is lowercased once and matches lowercases each field, so the comparison
            // ignores case: "RPM" becomes "rpm" and matches a field "Engine Rpm".
            String query = filter.toLowerCase();
            Iterator iterator = logStore.entries.iterator();
            // An entry matches when its category, action, value, reply or source holds the text.
            while (iterator.hasNext()) {
                LogEntry entry = (LogEntry) iterator.next();
                // The || chain stops at the first matching field, so each entry is added at most
                // once.
                if (matches(entry.category, query) || matches(entry.action, query)
                        || matches(entry.value, query) || matches(entry.raw, query)
                        || matches(entry.source, query)) {
                    display.add(entry);
                }
            }
            adapter.setItems(display);
        }
        updateCountText();
    }

    /**
     * A null field never matches. An empty query would match any non-null field, but callers reach
     * this only with non-empty text.
     */
    public static boolean matches(String field, String query) {
        return field != null && field.toLowerCase().contains(query);
    }

    public final void updatePauseToggle() {
        pauseToggleText.setText(autoRefresh ? "\u200f🔄 فعال" : "\u200f⏸ متوقف");
        int color = autoRefresh ? ThemeColors.activeColor(this) : ThemeColors.inactiveColor(this);
        pauseToggleText.setTextColor(color);
    }

    public final void updateCountText() {
        // Shown count first, then total: 3 matches out of 10 entries gives "3 / 10" followed by a
        // label.
        int total = logStore.entries.size();
        int filtered = adapter.items.size();
        countText.setText(filtered + " / " + total + " لاگ");
    }

    // ═══════════════════════════════════════
    //  OPTIONS MENU
    // ═══════════════════════════════════════

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_log_viewer, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow in the action bar closes the activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.action_refresh) {
            refreshLogs();
            Toast.makeText(this, "لاگ\u200cها به\u200cروز شدند", Toast.LENGTH_SHORT).show();
            return true;
        }

        // Nothing is cleared here; the work happens only in the positive-button listener, and the
        // null negative listener just dismisses the dialog.
        if (id == R.id.action_clear) {
            AlertDialog.Builder clearDialog = new AlertDialog.Builder(this);
            clearDialog.setTitle("پاک کردن لاگ\u200cها");
            clearDialog.setMessage("آیا مطمئن هستید که می\u200cخواهید تمام لاگ\u200cها را پاک کنید؟");
            LogDialogClickListener confirmListener = new LogDialogClickListener(this, 0);
            clearDialog.setPositiveButton("بله", confirmListener);
            clearDialog.setNegativeButton("خیر", null);
            clearDialog.show();
            return true;
        }
        if (id == R.id.action_save) {
            try {
                // Saved copies go to the app-specific external files directory, under a "logs"
                // subfolder created on first save.
                File logsDir = new File(getExternalFilesDir(null), "logs");
                if (!logsDir.exists()) logsDir.mkdirs();

                // A millisecond timestamp gives each save its own file name.
                String ts = String.valueOf(System.currentTimeMillis());
                String fileName = "renromex_log_" + ts + ".txt";
                File logFile = new File(logsDir, fileName);

                // try-with-resources closes the writer even when the write fails; any IOException
                // ends in the error toast below.
                try (FileWriter writer = new FileWriter(logFile)) {
                    writer.write(logStore.exportText());
                }

                Toast.makeText(this, "لاگ ذخیره شد: " + fileName, Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                Toast.makeText(this, "خطا در ذخیره لاگ: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return true;
        }
        if (id == R.id.action_share) {
            try {
                // Shared copies go to the cache directory, not the external directory used by
                // save.
                File logsDir = new File(getCacheDir(), "logs");
                if (!logsDir.exists()) logsDir.mkdirs();

                String ts = String.valueOf(System.currentTimeMillis());
                String fileName = "renromex_log_" + ts + ".txt";
                File logFile = new File(logsDir, fileName);

                try (FileWriter writer = new FileWriter(logFile)) {
                    writer.write(logStore.exportText());
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "RenroMex Diagnostic Logs");
                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared for the app. A missing or mismatched provider throws, which the broad
                // catch turns into a toast.
                Uri uri = FileProvider.getUriForFile(
                        this,
                        getApplicationContext().getPackageName() + ".provider",
                        logFile
                );
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the receiving app read the content URI without any storage permission of
                // its own.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(Intent.createChooser(share, "اشتراک\u200cگذاری لاگ"));
            } catch (Exception e) {
                Toast.makeText(this, "خطا در اشتراک\u200cگذاری: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return true;
        }

        if (id == R.id.action_filter) {
            // The order of these labels sets the index that the dialog passes to the listener, 0
            // through 3.
            String[] options = {"همه", "خطاها فقط", "هشدارها و خطاها", "RPM/Speed فقط"};
            AlertDialog.Builder filterDialog = new AlertDialog.Builder(this);
            filterDialog.setTitle("فیلتر لاگ\u200cها");
            LogDialogClickListener filterListener = new LogDialogClickListener(this, 1);
            filterDialog.setItems(options, filterListener);
            filterDialog.show();
            return true;
        }

        // Any other menu id is handled by the superclass.
        return super.onOptionsItemSelected(item);
    }
}
