/*
 * Runs the home screen. The bottom navigation swaps a dashboard page and an account page in one
 * fragment container, and each intent can choose the page or open a one-time subscription offer;
 * intents arrive at creation or later through onNewIntent. A device picked in the scan screen
 * comes back through onActivityResult. connectToDevice then points ConnectionManager at this
 * activity, stops its old polling, records the adapter name and address, shows the progress dialog
 * and asks ObdManager to connect. The static helpers showStatus, updateDialogMessage,
 * dismissProgressDialog and showProtocolSelection take the activity as an argument, so they work
 * from code that only holds a reference to it. onDestroy drops pending handler work, the dialog
 * and ConnectionManager's reference to this instance.
 */
package com.renromex.obd2;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renromex.obd2.activities.SubscriptionActivity;
import com.renromex.obd2.activities.VehicleSetupActivity;

import java.util.List;

import app.account.DashboardFragment;
import app.account.DashboardFragment2;
import app.activity.BaseActivity;
import app.bluetooth.obd.ObdManager;
import app.carousel.DispatchRunnable;
import app.diagnostics.AuthHelper;
import app.diagnostics.LogBuffer;
import app.runnables.TaggedRunnable;
import app.ui.dialog.ProtocolSelectionDialog;
import app.wrapper.TaggedHolder;
import obd.connection.ConnectionManager;

/**
 * Home screen: hosts the dashboard (home) and the account page (more) in fragment_container,
 * receives the adapter picked in BluetoothScanActivity and runs the connection's progress dialog
 * and protocol picker for ConnectionManager.
 */
public class MainActivity extends BaseActivity {
    /**
     * The scan screen must be started with startActivityForResult and this code for its picked
     * device to reach connectToDevice.
     */
    public static final int REQUEST_SELECT_DEVICE = 1001;

    public FragmentManager fragmentManager;
    public ConnectionManager connectionManager;
    public BottomNavigationView bottomNav;
    /**
     * Created lazily by showStatus and reused for every later message; dialogMessage is the
     * TextView inside it, so both stay null until the first showStatus.
     */
    public AlertDialog progressDialog;
    public TextView dialogMessage;
    /**
     * Bound to the main looper, so posted work runs on the UI thread; onDestroy clears all of its
     * callbacks so delayed work can't run on a destroyed activity.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
        connectionManager = ConnectionManager.getInstance(this);
        // Points ConnectionManager's activity reference at this screen as soon as it exists;
        // onDestroy clears it only if it still points here.
        connectionManager.activityRef = new TaggedHolder(4, this);

        bottomNav = findViewById(R.id.bottomNavigationView);
        bottomNav.setOnItemSelectedListener(this::onNavigationItemSelected);
        // Only on a fresh start: after recreation the FragmentManager restores the shown page
        // itself, and adding a dashboard again would replace it.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.fragment_container, new DashboardFragment()).commit();
            // Posted only when notifications are off and the "closed" flag in the
            // notification_popup preferences is not set; the 1.5 s delay goes through handler, so
            // onDestroy cancels it if the screen closes first.
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()
                    && !getSharedPreferences("notification_popup", MODE_PRIVATE).getBoolean("closed", false)) {
                handler.postDelayed(new DispatchRunnable(2, this), 1500L);
            }
        }
        // Applies navigate_to and show_quarterly_promo from the launch intent; onNewIntent sends
        // later intents through the same method.
        handleIntent(getIntent());
        // First run: vehicle setup opens over the dashboard; once the first vehicle is saved it
        // comes back to a new MainActivity with show_quarterly_promo.
        if (savedInstanceState == null && !AuthHelper.isProfileComplete(this)) {
            startActivity(new Intent(this, VehicleSetupActivity.class));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest intent, since the existing activity is reused
        // instead of a new one being created.
        setIntent(intent);
        handleIntent(intent);
    }

    /** navigate_to picks the page; show_quarterly_promo comes once, after the first vehicle. */
    public final void handleIntent(Intent intent) {
        // Only "more" and "home" change the page; any other value or a missing extra leaves the
        // selection alone. setSelectedItemId runs the listener set in onCreate, so the page swap
        // goes through showPage.
        String target = intent.getStringExtra("navigate_to");
        if ("more".equals(target)) {
            bottomNav.setSelectedItemId(R.id.nav_more);
        } else if ("home".equals(target)) {
            bottomNav.setSelectedItemId(R.id.nav_home);
        }
        if (intent.getBooleanExtra("show_quarterly_promo", false)) {
            // Removed before the dialog is shown, so a later handleIntent call on the same Intent
            // object doesn't show the offer again.
            intent.removeExtra("show_quarterly_promo");
            showQuarterlyPromo();
        }
    }

    /**
     * The return value decides whether the tab becomes selected: true for home and more, false for
     * add, so the highlight stays on the page that is still shown.
     */
    public final boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.nav_home) {
            // A new fragment is built on each tap; showPage throws it away if a DashboardFragment
            // is already in the container.
            showPage(new DashboardFragment());
            return true;
        }
        if (itemId == R.id.nav_more) {
            showPage(new DashboardFragment2());
            return true;
        }
        if (itemId == R.id.nav_add) {
            // Opens setup in add mode; the selection stays on the current page.
            startActivity(new Intent(this, VehicleSetupActivity.class).putExtra("mode", "add"));
        }
        return false;
    }

    /** Replaces the page unless one of the same class is already shown; drops pages pushed on top. */
    public final void showPage(Fragment page) {
        // Compares exact classes, so DashboardFragment and DashboardFragment2 still replace each
        // other, while tapping the current tab does nothing.
        Fragment current = fragmentManager.findFragmentById(R.id.fragment_container);
        if (current != null && current.getClass() == page.getClass()) {
            return;
        }
        // A null name with INCLUSIVE pops every back-stack entry, so a page pushed over the old
        // one can't come back over the new page with Back.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.fragment_container, page).commit();
    }

    public final void showQuarterlyPromo() {
        new AlertDialog.Builder(this)
                .setTitle("\ud83c\udf81 \u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u0627\u0634\u062a\u0631\u0627\u06a9 \u0637\u0644\u0627\u06cc\u06cc")
                .setMessage("\u062e\u0648\u062f\u0631\u0648\u06cc \u0634\u0645\u0627 \u062b\u0628\u062a \u0634\u062f.\n\n\u0628\u0627 \u0627\u0634\u062a\u0631\u0627\u06a9 \u0637\u0644\u0627\u06cc\u06cc (\u0633\u0647\u200c\u0645\u0627\u0647\u0647) \u0627\u0639\u062a\u0628\u0627\u0631 \u062a\u062d\u0644\u06cc\u0644 \u0647\u0648\u0634 \u0645\u0635\u0646\u0648\u0639\u06cc \u0648 \u0633\u0641\u0631 \u0645\u06cc\u200c\u06af\u06cc\u0631\u06cc\u062f \u0648 \u06cc\u06a9 \u062f\u0633\u062a\u06af\u0627\u0647 \u062f\u06cc\u0627\u06af \u0628\u0644\u0648\u062a\u0648\u062b\u06cc \u0631\u0627\u06cc\u06af\u0627\u0646 \u0647\u0645 \u0628\u0631\u0627\u06cc\u062a\u0627\u0646 \u0627\u0631\u0633\u0627\u0644 \u0645\u06cc\u200c\u0634\u0648\u062f.")
                .setPositiveButton("\u0645\u0634\u0627\u0647\u062f\u0647 \u0627\u0634\u062a\u0631\u0627\u06a9\u200c\u0647\u0627", (dialog, which) -> {
                    // Logged-in users go straight to the subscription screen; others go to login
                    // with the extra destination set to "subscription".
                    if (AuthHelper.isLoggedIn(this)) {
                        startActivity(new Intent(this, SubscriptionActivity.class));
                    } else {
                        startActivity(new Intent(this, LoginActivity.class).putExtra("destination", "subscription"));
                    }
                })
                .setNegativeButton("\u0628\u0639\u062f\u0627\u064b", null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must pass; another request code, a cancelled pick or a result without
        // data just returns.
        if (requestCode == REQUEST_SELECT_DEVICE && resultCode == RESULT_OK && data != null) {
            // The scan screen puts the chosen device under "SELECTED_DEVICE"; when that extra is
            // missing the result is null and nothing connects.
            BluetoothDevice device = data.getParcelableExtra("SELECTED_DEVICE");
            if (device != null) {
                connectToDevice(device);
            }
        }
    }

    /** ConnectionManager reports progress, success and failure back through activityRef. */
    public final void connectToDevice(BluetoothDevice device) {
        String name;
        // getName can throw SecurityException when the Bluetooth connect permission is missing;
        // the name then counts as unknown.
        try {
            name = device.getName();
        } catch (SecurityException e) {
            name = null;
        }
        // Runs before the adapter fields are set and connect is called, so no old polling is still
        // running when the new attempt starts.
        prepareReconnect();
        // An unreadable name is stored as an empty string instead of null, while the status text
        // falls back to the device address.
        connectionManager.adapterName = name != null ? name : "";
        connectionManager.adapterAddress = device.getAddress();
        showStatus(this, "\u062f\u0631 \u062d\u0627\u0644 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 " + (name != null ? name : device.getAddress()) + "...");
        ObdManager.getInstance(this).connect(device);
    }

    /**
     * Before a new attempt: results go to this screen, the old polling stops so it can't take the
     * replies of the test commands, and the data callback is attached again.
     */
    public void prepareReconnect() {
        // A fresh holder on each attempt, so a reference cleared by an earlier onDestroy points at
        // this screen again.
        connectionManager.activityRef = new TaggedHolder(4, this);
        connectionManager.stopDataCollection();
        connectionManager.restoreDataCallback();
    }

    /** Shows the progress dialog with this text, creating it the first time. */
    public static void showStatus(MainActivity activity, String message) {
        // Skips a finishing or destroyed activity, where showing a dialog window would fail with a
        // bad-token error.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (activity.progressDialog == null) {
            // 24 dp in pixels, rounded; for example a density of 2.75 gives 66 px, used around the
            // content and between the spinner and the text.
            int padding = Math.round(24 * activity.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(activity);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(activity));
            TextView text = new TextView(activity);
            text.setPadding(padding, 0, 0, 0);
            layout.addView(text);
            activity.dialogMessage = text;
            activity.progressDialog = new AlertDialog.Builder(activity).setView(layout).create();
            // Only outside touches are blocked; Back can still cancel the dialog, since
            // setCancelable is left at its default.
            activity.progressDialog.setCanceledOnTouchOutside(false);
        }
        // Both fields are set together above, so dialogMessage is non-null whenever progressDialog
        // is.
        activity.dialogMessage.setText(message);
        activity.progressDialog.show();
    }

    /**
     * Callable off the main thread, because the message is handed to runOnUiThread through
     * TaggedRunnable; before the first showStatus dialogMessage is null and the call does nothing.
     */
    public static void updateDialogMessage(MainActivity activity, String message) {
        if (activity.dialogMessage != null) {
            activity.runOnUiThread(new TaggedRunnable(activity, message, 1));
        }
    }

    public static void dismissProgressDialog(MainActivity activity) {
        // The null and isShowing checks make repeated calls harmless, for example from onDestroy
        // after the dialog was already closed.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }

    /** The picker retries with the chosen protocol through DataUpdateTask 0 (see ProtocolRetryClickListener). */
    public static void showProtocolSelection(MainActivity activity, String vehicleModel, List protocols) {
        // isStateSaved guards DialogFragment.show, which commits a fragment transaction and would
        // throw after onSaveInstanceState; in that case the picker is not shown at all.
        if (activity.isFinishing() || activity.isDestroyed() || activity.fragmentManager.isStateSaved()) {
            return;
        }
        // Packs the activity, the raw vehicle model and the protocol list into the session handed
        // to the dialog; label keeps the value as given, even null or empty.
        LogBuffer session = new LogBuffer();
        session.activity = activity;
        session.label = vehicleModel;
        session.items = protocols;
        ProtocolSelectionDialog dialog = new ProtocolSelectionDialog();
        // A null or empty model falls back to a fixed label, for display only.
        dialog.vehicleLabel = vehicleModel != null && !vehicleModel.isEmpty() ? vehicleModel : "\u062e\u0648\u062f\u0631\u0648\u06cc \u0634\u0645\u0627";
        dialog.protocols = protocols;
        dialog.scanSession = session;
        dialog.show(activity.fragmentManager, "ProtocolSelection");
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message, including the delayed
        // notification prompt.
        handler.removeCallbacksAndMessages(null);
        dismissProgressDialog(this);
        // Cleared only while the reference still points at this instance; a newer MainActivity may
        // already have replaced it, and clearing that one would cut it off.
        if (connectionManager != null && connectionManager.activityRef != null
                && connectionManager.activityRef.value == this) {
            connectionManager.activityRef = null;
        }
        super.onDestroy();
    }
}
