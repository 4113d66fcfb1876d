/*
 * Shows an activation-code form: onCreate inflates the layout, creates the API client and wires
 * the toolbar navigation and the submit button to ActivationClickListener in modes 0 and 1, and
 * the bottom navigation to CallbackDispatcher in mode 5. setLoading is the switch the rest of the
 * code uses to show progress and lock the submit button during a request.
 */
package com.renromex.obd2.activities;

import app.activity.BaseActivity;

import app.listeners.ActivationClickListener;

import app.callbacks.CallbackDispatcher;

import obd.RetrofitClient;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.renromex.obd2.R;
import com.renromex.obd2.api.RenroMexAPI;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class ActivationCodeActivity extends BaseActivity {

    public MaterialToolbar toolbar;
    public EditText codeInput;
    public Button submitButton;
    public ProgressBar progressBar;
    public BottomNavigationView bottomNav;

    /**
     * Created in onCreate before any listener can run, so click handlers can use it.
     */
    public RenroMexAPI api;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_code);

        api = RetrofitClient.createApi();

        toolbar = findViewById(R.id.toolbar);
        codeInput = findViewById(R.id.input_code);
        submitButton = findViewById(R.id.btn_submit);
        progressBar = findViewById(R.id.progress_bar);
        bottomNav = findViewById(R.id.bottom_navigation);

        setSupportActionBar(toolbar);
        // Ensure the navigation (back) button is visible
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new ActivationClickListener(this, 0));

        submitButton.setOnClickListener(new ActivationClickListener(this, 1));

        // ── Bottom Navigation Setup ───────────────────────────────────────
        // Clear the selection
        bottomNav.setSelectedItemId(-1);
        // The selection is cleared before the listener is attached, so clearing it does not reach
        // the dispatcher.
        bottomNav.setOnItemSelectedListener(new CallbackDispatcher(5, this));
    }

    /**
     * Disables the submit button while loading so the code cannot be sent again from it, and shows
     * the progress bar only during that time.
     */
    public final void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        submitButton.setEnabled(!loading);
    }
}
