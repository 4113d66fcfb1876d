package com.renromex.obd2.activities;

import common.ScanSink;

import app.activity.BaseActivity;

import app.callbacks.CallbackDispatcher;

import app.listeners.MarkAllReadClickListener;
import app.listeners.MultiListAdapter;
import app.listeners.NotificationsCallback;

import messagebar.MessageBar;
import messagebar.MessageBarCallback;
import messagebar.MessageBarRecord;

import messagequeue.MessageBarManager;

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
import com.google.android.material.snackbar.SnackbarContentLayout;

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

        sessionToken = AuthHelper.getSessionToken(this);
        api = RetrofitClient.getRetrofit().create(RenroMexAPI.class);

        // Setup toolbar
        toolbar = findViewById(R.id.toolbar);
        h(toolbar);
        if (e() != null) {
            e().T0(true);
            e().d1("اعلان\u200cها");
        }
        toolbar.setNavigationOnClickListener(new MarkAllReadClickListener(this, 0));

        // Init views
        progressBar   = findViewById(R.id.progressBar);
        notificationList = findViewById(R.id.notificationList);
        emptyState    = findViewById(R.id.emptyState);
        errorText     = findViewById(R.id.errorText);

        // Set up RecyclerView
        notificationList.setLayoutManager(new LinearLayoutManager(this));
        ArrayList<Object> items = new ArrayList<>();
        adapter = new MultiListAdapter();
        adapter.items = items;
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
        progressBar.setVisibility(View.VISIBLE);
        notificationList.setVisibility(View.GONE);
        emptyState.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);

        api.getNotifications(sessionToken).enqueue(new NotificationsCallback(this, 0));
    }

    public static void showSnackbar(NotificationsActivity t, String msg) {
        View parentView = t.notificationList;
        ViewGroup p = null;
        View cr = parentView;
        outer: {
            while (true) {
                if (cr instanceof CoordinatorLayout) {
                    p = (ViewGroup) cr;
                    break outer;
                } else if (cr instanceof FrameLayout) {
                    if (cr.getId() == android.R.id.content) {
                        p = (ViewGroup) cr;
                        break outer;
                    }
                    p = (ViewGroup) cr;
                }
                if (cr != null) {
                    ViewParent vp = cr.getParent();
                    cr = vp instanceof View ? (View) vp : null;
                }
                if (cr == null) break outer;
            }
        }
        if (p == null) throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");

        Context ctx = p.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        TypedArray attrs = ctx.obtainStyledAttributes(MessageBar.STYLE_ATTRS);
        int resourceId = attrs.getResourceId(0, -1);
        int resourceId1 = attrs.getResourceId(1, -1);
        attrs.recycle();
        SnackbarContentLayout content = (SnackbarContentLayout) inflater.inflate(
                resourceId != -1 && resourceId1 != -1
                        ? R.layout.mtrl_layout_snackbar_include
                        : R.layout.design_layout_snackbar_include,
                p, false);
        MessageBar s = new MessageBar(ctx, p, content, content);

        ((SnackbarContentLayout) s.view.getChildAt(0))
                .getMessageView().setText(msg);

        MessageBarManager manager = MessageBarManager.getInstance();
        int flags = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
            flags = ScanSink.durationFor(s.durationSource);

        MessageBarCallback callback = s.callback;
        Object lock = manager.lock;
        synchronized (lock) {
            if (manager.isCurrent(callback)) {
                MessageBarRecord current = (MessageBarRecord) manager.currentRecord;
                current.duration = flags;
                ((Handler) manager.handler).removeCallbacksAndMessages(current);
                manager.scheduleTimeout((MessageBarRecord) manager.currentRecord);
            } else {
                MessageBarRecord next = (MessageBarRecord) manager.nextRecord;
                if (next != null && next.callback.get() == callback) {
                    ((MessageBarRecord) manager.nextRecord).duration = flags;
                } else {
                    manager.nextRecord = new MessageBarRecord(flags, callback);
                }
                MessageBarRecord current = (MessageBarRecord) manager.currentRecord;
                if (current == null || !manager.cancelRecord(current, 4)) {
                    manager.currentRecord = null;
                    manager.showNextRecord();
                }
            }
        }
    }
}
