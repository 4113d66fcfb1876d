/*
 * Shows a developer log viewer backed by ObdLogger. onCreate shows either the log file path or a
 * notice that file logging is off, builds a LogAdapter that starts on the "ALL" filter, and wires
 * six LogClickListener instances. It then posts a ComprehensiveDataRunnable to a main-looper
 * handler, and onDestroy removes that runnable again. refreshStats copies the logger's entries
 * into the adapter, reapplies its filter and shows the counts plus a colour-coded share of real
 * entries. shareLogs sends a given file out through FileProvider and a system chooser.
 */
package com.renromex.obd2.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.obd2.R;

import app.activity.BaseActivity;
import app.ui.LogAdapter;
import app.diagnostics.LogStats;
import app.diagnostics.ObdLogger;
import app.listeners.LogClickListener;
import app.tasks.ComprehensiveDataRunnable;
import app.wrapper.ThemeColors;

import java.io.File;
import java.util.ArrayList;

/**
 * Developer Logs Activity - Filter through logs
 * Shows: All Logs, Real Data Only, Errors Only
 * Supports: Filtering, Export, Share
 */
public class DeveloperLogsActivity extends BaseActivity {
    
    public RecyclerView logList;
    public TextView totalText, qualityText, logFileText;
    public Button allButton, realButton, errorButton;
    public Button shareButton, clearButton;
    
    public LogAdapter logAdapter;
    public Handler refreshHandler;
    /**
     * Kept in fields so onDestroy can remove exactly this runnable from exactly this handler.
     */
    public ComprehensiveDataRunnable refreshTask;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer_logs);
        
        // ✅ Setup ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Developer Logs");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        // Initialize views
        logList = findViewById(R.id.logList);
        totalText = findViewById(R.id.totalText);
        qualityText = findViewById(R.id.qualityText);
        logFileText = findViewById(R.id.logFileText);
        allButton = findViewById(R.id.allButton);
        realButton = findViewById(R.id.realButton);
        errorButton = findViewById(R.id.errorButton);
        shareButton = findViewById(R.id.shareButton);
        clearButton = findViewById(R.id.clearButton);
        
        // Show log file path
        ObdLogger logger = ObdLogger.getInstance(this);
        // A null logFile means no file is being written, and the text says so instead of showing a
        // path.
        if (logger.logFile != null) {
            logFileText.setText("Log file: " + logger.logFile.getAbsolutePath());
        } else {
            logFileText.setText("File logging disabled (Release mode)");
        }
        
        // Setup log list
        logAdapter = new LogAdapter(1);
        // The filter and both lists are set before the adapter is attached, so it never starts
        // with null lists.
        logAdapter.filter = "ALL";
        logAdapter.items = new ArrayList<>();
        logAdapter.entries = new ArrayList<>();
        logList.setLayoutManager(new LinearLayoutManager(this));
        logList.setAdapter(logAdapter);
        
        // Setup buttons
        allButton.setOnClickListener(new LogClickListener(this, 0));
        realButton.setOnClickListener(new LogClickListener(this, 1));
        errorButton.setOnClickListener(new LogClickListener(this, 2));
        shareButton.setOnClickListener(new LogClickListener(this, 3));
        clearButton.setOnClickListener(new LogClickListener(this, 4));
        logFileText.setOnClickListener(new LogClickListener(this, 5));
        
        // Default: show all
        updateFilter("ALL");
        
        // Update stats
        refreshStats();
        
        // Start the refresh task
        refreshHandler = new Handler(Looper.getMainLooper());
        refreshTask = new ComprehensiveDataRunnable(3, this);
        // post queues the task for a later pass of the main loop instead of running it inside
        // onCreate.
        refreshHandler.post(refreshTask);
    }
    
    /**
     * Only button states change: the button matching the filter is disabled and the others are
     * enabled, and an unrecognised value enables all three. The adapter's filter is not touched,
     * and a null filter throws at equals.
     */
    public final void updateFilter(String filter) {
        // Show visual feedback - change button states
        allButton.setEnabled(!filter.equals("ALL"));
        realButton.setEnabled(!filter.equals("REAL"));
        errorButton.setEnabled(!filter.equals("ERROR"));
    }
    
    public final void refreshStats() {
        // Copy the logger's current entries into the adapter
        ArrayList snapshot = new ArrayList<>(ObdLogger.entries);
        logAdapter.items = new ArrayList<>(snapshot);
        logAdapter.applyFilter();
        
        LogStats stats = ObdLogger.getStats();
        totalText.setText(String.format("Total: %d | Real: %d | Errors: %d",
            stats.total, stats.real, stats.errors));
        
        // Integer percentage, with an empty log giving 0 instead of dividing by zero. Examples: 45
        // real of 50 gives 4500/50 = 90 (success colour), 7 of 10 gives 70 (warning), and 2 of 3
        // truncates to 66 (error).
        int quality = stats.total == 0 ? 0 : (stats.real * 100) / stats.total;
        // %% prints a literal percent sign.
        qualityText.setText(String.format("Real Data Quality: %d%%", quality));
        
        // Color based on quality
        if (quality >= 90) {
            qualityText.setTextColor(ThemeColors.getSuccessColor(this));
        } else if (quality >= 70) {
            qualityText.setTextColor(ThemeColors.getWarningColor(this));
        } else {
            qualityText.setTextColor(ThemeColors.getErrorColor(this));
        }
    }
    
    public final void shareLogs(File logFile) {
        try {
            // Get URI using FileProvider
            Uri uri = FileProvider.getUriForFile(
                this,
                getPackageName() + ".fileprovider",
                logFile
            );
            
            // Create share intent
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "RenroMex Debug Logs");
            shareIntent.putExtra(Intent.EXTRA_TEXT, 
                "RenroMex OBD2 debug logs attached.\n\n" +
                "Please review for troubleshooting Bluetooth connection issues.");
            // Lets whichever app is chosen read the content URI without any storage permission of
            // its own.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            
            startActivity(Intent.createChooser(shareIntent, "Share Debug Logs"));
            
            // Shown as soon as the chooser opens, whether or not the user completes the share.
            Toast.makeText(this, "✅ Logs exported: " + logFile.getName(), Toast.LENGTH_LONG).show();
            
        } catch (Exception e) {
            Toast.makeText(this, "❌ Share failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (refreshHandler != null && refreshTask != null) {
            refreshHandler.removeCallbacks(refreshTask);
        }
    }
    
    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation simply finishes this activity.
        finish();
        return true;
    }
}
