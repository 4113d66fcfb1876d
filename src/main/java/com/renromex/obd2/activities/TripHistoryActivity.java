/*
 * Shows a list screen for past trips whose rows are loaded off the main thread. onCreate binds the
 * list, progress bar and empty-state views, opens the shared database instance and shows the
 * progress bar. It then starts a background thread running a runnable that is given this activity.
 */
package com.renromex.obd2.activities;

import com.renromex.obd2.R;
import app.carousel.DispatchRunnable;

import app.activity.BaseActivity;

import car.diag.db.RenroMexDatabase;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class TripHistoryActivity extends BaseActivity {

    public RecyclerView  recyclerView;
    public ProgressBar   progressBar;
    public LinearLayout  linearLayout;
    public TextView      textView;
    public RenroMexDatabase database;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        setTitle("Trip History");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = findViewById(R.id.tripHistoryList);
        progressBar  = findViewById(R.id.progressBar);
        linearLayout = findViewById(R.id.emptyStateLayout);
        textView     = findViewById(R.id.emptyStateText);

        // A RecyclerView draws no rows until it has a layout manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        database = RenroMexDatabase.getInstance(this);

        progressBar.setVisibility(View.VISIBLE);
        // This is a plain new thread, so any view change made from its work has to be posted back
        // to the main thread.
        new Thread(new DispatchRunnable(5, this)).start();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up closes this screen directly; returning true marks the navigation as handled.
        finish();
        return true;
    }

}
