/*
 * Runs an on-demand OBD2 data-collection screen: the user starts, stops or resumes reading and the
 * values appear in a one-column list. onCreate builds the views, an ObdDataCollector whose
 * listener is an ObdDataListener holding this activity, and one ComprehensiveButtonListener per
 * control; nothing is read until a button is pressed. The fields are public, so the listener
 * objects, which each receive this activity, can reach the views, the shared items list, the
 * collecting flag and cycleCount. stopReading halts the collector, drops queued polling runnables
 * and returns the link to ConnectionManager by restoring its data callback and resuming its
 * polling. onPause calls it only while collecting, and onDestroy repeats the cleanup every time.
 */
package com.renromex.obd2.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.renromex.obd2.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import app.activity.BaseActivity;
import app.bluetooth.obd.ObdManager;
import app.callbacks.CallbackDispatcher;
import app.obd.ObdDataCollector;
import obd.connection.ConnectionManager;
import app.diagnostics.ObdLogger;
import app.ui.dialog.ScanProgressDialog;
import app.listeners.ComprehensiveButtonListener;
import app.listeners.ObdDataListener;
import app.listeners.ObdListAdapter;

import java.util.ArrayList;

/**
 * Comprehensive Data Collection - screen for real-time OBD2 data collection
 * and monitoring of vehicle parameters.
 */
public class ComprehensiveDataActivity extends BaseActivity {
    private static final String TAG = "ComprehensiveDataActivity";
    public MaterialToolbar toolbar;
    public MaterialButton startButton, resumeButton, stopButton;
    public ProgressBar progressBar;
    public TextView statusT, cycleTxt, elapsedT, summaryT;
    public RecyclerView dataList;
    public ObdListAdapter adapter;
    /**
     * The same list object is handed to the adapter, so whatever is added here is what the list
     * shows once the adapter is told to refresh.
     */
    public ArrayList items;
    public ObdManager obdManager;
    public BottomNavigationView bottomNav;
    public ObdDataCollector scanController;
    public boolean dataReady = false;
    public ScanProgressDialog scanProgressDialog;
    /**
     * Cleared in stopReading, and onPause checks it to decide whether stopping is needed at all.
     */
    public boolean collecting = false;
    public MaterialCardView infoCard;
    public ObdLogger appLogger;
    /**
     * Reported in the READING_STOPPED log entry, so it holds whatever count was reached when
     * reading stopped.
     */
    public int cycleCount = 0;
    public int retryLimit = 3;
    /**
     * Both handlers post to the main looper, so their runnables run on the UI thread; stopReading
     * clears only pollHandler, while onDestroy clears both.
     */
    public android.os.Handler pollHandler;
    public android.os.Handler mainHandler;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comprehensive_data);

        // Initialize components
        obdManager = ObdManager.getInstance(this);
        scanController = new ObdDataCollector(this);
    appLogger = ObdLogger.getInstance(this);
    // Handlers to post UI updates on the main thread
    mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    // Handler scheduled on main looper is convenient for posting polling runnables
    pollHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    appLogger.logEvent("ComprehensiveData", "ACTIVITY_CREATED", "Initialization", "ComprehensiveDataActivity started");

        // Initialize UI components
        toolbar = findViewById(R.id.toolbar);
        startButton = findViewById(R.id.startButton);
        resumeButton = findViewById(R.id.resumeButton);
        stopButton = findViewById(R.id.stopButton);
        progressBar = findViewById(R.id.progressBar);
        statusT = findViewById(R.id.statusText);
        cycleTxt = findViewById(R.id.cycleText);
        elapsedT = findViewById(R.id.elapsedText);
        summaryT = findViewById(R.id.summaryText);
        dataList = findViewById(R.id.dataList);
    infoCard = findViewById(R.id.infoCard);

        // Setup toolbar
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // One listener class serves every click on this screen, and the integer tells the
        // instances apart: 0 profile action, 1 toolbar navigation, 2 Start, 3 Resume, 4 Stop.
        toolbar.setNavigationOnClickListener(new ComprehensiveButtonListener(this, 1));

        // Setup RecyclerView
        items = new ArrayList<>();
                adapter = new ObdListAdapter(3);
        // Shares the list instead of copying it, so the activity and the adapter always see the
        // same items.
        adapter.items = items;
        // A GridLayoutManager with a span count of 1 gives a single column, laid out like a
        // vertical list.
        dataList.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(this, 1));
        dataList.setAdapter(adapter);

        // Setup button listeners
        startButton.setOnClickListener(new ComprehensiveButtonListener(this, 2));
        resumeButton.setOnClickListener(new ComprehensiveButtonListener(this, 3));
        stopButton.setOnClickListener(new ComprehensiveButtonListener(this, 4));

        // Setup bottom navigation
        bottomNav = findViewById(R.id.bottomNavigationView);
    bottomNav.setSelectedItemId(-1); // Deselect all bottom nav items
    bottomNav.setOnItemSelectedListener(new CallbackDispatcher(7, this));
    appLogger.logEvent("ComprehensiveData", "BOTTOM_NAV_SETUP", "UI", "Bottom navigation initialized successfully");

        // Initialize data collection
        scanController.listener = new ObdDataListener(this);

    appLogger.logEvent("ComprehensiveData", "INIT_COMPLETE", "Ready", "All components initialized successfully");

        // No automatic data collection on launch - user must press Start button
    }
    
    /**
     * The flag is cleared and the collector stopped before the queued runnables are removed, so a
     * poll already waiting on pollHandler cannot run after collection has ended.
     */
    public final void stopReading() {
    appLogger.logEvent("ComprehensiveData", "STOP_READING_REQUESTED", "Button Click / Lifecycle", "User clicked Stop or activity paused");
        collecting = false;
        scanController.stop();
        // Remove any pending polling callbacks
        pollHandler.removeCallbacksAndMessages(null);
        // Re-register the connection callback
        ConnectionManager cm = ConnectionManager.getInstance(this);
        // The same restore-then-resume pair runs in onDestroy, which hands the connection back to
        // ConnectionManager whichever way the screen is left.
        cm.restoreDataCallback();
        // Resume essential polling after stopping data collection
        cm.resumePolling();
        // Show resume button and hide stop button
        resumeButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
        startButton.setEnabled(true);
        elapsedT.setVisibility(View.GONE);
        summaryT.setVisibility(View.GONE);
    infoCard.setVisibility(View.VISIBLE);
    appLogger.logEvent("ComprehensiveData", "READING_STOPPED", "Cycles: " + cycleCount, "Data collection stopped successfully");
    Toast.makeText(this, "\u062e\u0648\u0627\u0646\u062f\u0646 \u062f\u0627\u062f\u0647\u200c\u0647\u0627 \u0645\u062a\u0648\u0642\u0641 \u0634\u062f", Toast.LENGTH_SHORT).show();
        Log.d(TAG, "Stopped reading data");
    }
    
    @Override
    public final void onPause() {
        super.onPause();
        // Stop everything when activity goes to background
    appLogger.logEvent("ComprehensiveData", "ACTIVITY_PAUSED", "Lifecycle", "Activity pausing - stopping all operations");
        
        // When collection is idle, pausing leaves the buttons and ConnectionManager as they are.
        if (collecting) {
            stopReading();
        }
        
        Log.d(TAG, "Activity paused - all data collection stopped");
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
    appLogger.logEvent("ComprehensiveData", "ACTIVITY_DESTROYED", "Lifecycle", "Activity destroying - cleaning up resources");

        // Stops the collector and clears both handlers even when nothing was collecting; the null
        // checks cover a destroy that comes before these fields were assigned.
        if (scanController != null) {
            scanController.stop();
        }
        if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
        if (pollHandler != null) pollHandler.removeCallbacksAndMessages(null);

        // Restore the connection callback and resume essential polling
        ConnectionManager cm = ConnectionManager.getInstance(this);
        // If onPause already ran stopReading, these two calls run a second time during this
        // sequence.
        cm.restoreDataCallback();
        cm.resumePolling();
    appLogger.logEvent("ComprehensiveData", "BLUETOOTH_CALLBACK_RESTORED", "Cleanup", "ConnectionManager callback re-registered");

    appLogger.logEvent("ComprehensiveData", "CLEANUP_COMPLETE", "Lifecycle", "All resources cleaned up successfully");
        Log.d(TAG, "Activity destroyed - all resources cleaned up");
    }
    
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_menu, menu);
        
        MenuItem profileItem = menu.findItem(R.id.action_profile);
        // The action view can be absent, so the listener is attached only when both the item and
        // its view exist.
        if (profileItem != null && profileItem.getActionView() != null) {
            profileItem.getActionView().setOnClickListener(new ComprehensiveButtonListener(this, 0));
        }
        
        return true;
    }

}
