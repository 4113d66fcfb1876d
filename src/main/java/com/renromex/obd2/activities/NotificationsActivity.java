/*
 * Lists the user's notifications fetched from the server with the stored session token. onCreate
 * reads the token, builds the API from the shared Retrofit instance, sets up the toolbar, the list
 * with an empty adapter, the error-text click and the bottom navigation, then calls
 * loadNotifications. That method shows only the progress bar and enqueues the request.
 * NotificationsCallback receives the result later and decides which views to show. The static
 * showSnackbar takes the activity as a parameter and anchors the message to the list.
 */
package com.renromex.obd2.activities;

import app.activity.BaseActivity;

import app.callbacks.CallbackDispatcher;

import app.listeners.MarkAllReadClickListener;
import app.listeners.MultiListAdapter;
import app.listeners.NotificationsCallback;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.diagnostics.AuthHelper;

import obd.RetrofitClient;

import com.renromex.obd2.R;
import com.renromex.obd2.api.RenroMexAPI;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class NotificationsActivity extends BaseActivity {

    public static final int NO_EXTRA = 0;

    public MaterialToolbar toolbar;
    public RecyclerView notificationList;
    public ProgressBar progressBar;
    public LinearLayout emptyState;
    public TextView errorText;

    public RenroMexAPI api;
    public String sessionToken;
    public MultiListAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        // The token is read once at creation and reused for every request made by
        // loadNotifications.
        sessionToken = AuthHelper.getSessionToken(this);
        api = RetrofitClient.getRetrofit().create(RenroMexAPI.class);

        // Setup toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("اعلان\u200cها");
        }
        // The navigation icon gets listener variant 0, and errorText below gets variant 1 of the
        // same class.
        toolbar.setNavigationOnClickListener(new MarkAllReadClickListener(this, 0));

        // Init views
        progressBar   = findViewById(R.id.progressBar);
        notificationList = findViewById(R.id.notificationList);
        emptyState    = findViewById(R.id.emptyState);
        errorText     = findViewById(R.id.errorText);

        // Set up RecyclerView
        notificationList.setLayoutManager(new LinearLayoutManager(this));
        ArrayList<Object> items = new ArrayList<>();
        // The adapter starts with an empty list, which the request callback is left to fill.
        adapter = new MultiListAdapter();
        adapter.data = items;
        notificationList.setAdapter(adapter);

        errorText.setOnClickListener(new MarkAllReadClickListener(this, 1));

        // Bottom navigation
        BottomNavigationView bottomNav = findViewById(R.id.bottomNavigation);
        bottomNav.setSelectedItemId(-1);
        bottomNav.setOnItemSelectedListener(new CallbackDispatcher(12, this));

        // Load notifications
        loadNotifications();
    }

    private void loadNotifications() {
        // Hides the list, empty state and error text so that only the progress bar shows while the
        // request is in flight. Nothing here restores them; that is left to the callback.
        progressBar.setVisibility(View.VISIBLE);
        notificationList.setVisibility(View.GONE);
        emptyState.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);

        // enqueue returns at once and runs the call in the background. Retrofit on Android
        // delivers the result to NotificationsCallback on the main thread, where views can be
        // touched.
        api.getNotifications(sessionToken).enqueue(new NotificationsCallback(this, 0));
    }

    public static void showSnackbar(NotificationsActivity t, String msg) {
        Snackbar.make(t.notificationList, msg, Snackbar.LENGTH_LONG).show();
    }
}
