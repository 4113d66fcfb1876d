/*
 * Gates a screen of tabbed pages behind a login check and a server subscription check. onCreate
 * sends a user who is not logged in to the login screen and stops there. Otherwise it shows a
 * blocking progress dialog and enqueues a subscription-status request with the stored token,
 * handing this activity to the response callback. The static helpers setupViews, dismissProgress
 * and showSubscriptionDialog take the activity as an argument and act on its public fields.
 * onCreate never sets a layout, so the view fields stay null until setupViews runs.
 */
package com.renromex.obd2.activities;

import com.renromex.obd2.R;
import app.wrapper.TaggedHolder;

import app.activity.BaseActivity;

import app.listeners.TripClickListener;
import app.listeners.TripDialogListener;
import listeners.TabConfigurator;

import app.ui.TabPagerAdapter;

import obd.RetrofitClient;

import com.google.android.material.tabs.TabLayoutMediator;

import app.diagnostics.AuthHelper;

import app.callbacks.CallbackDispatcher;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager2.widget.ViewPager2;

import com.renromex.obd2.LoginActivity;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

public class TripActivity extends BaseActivity {
    /**
     * Created only in onCreate after the login check, so it stays null when the activity
     * redirected to login; dismissProgress checks for that.
     */
    public ProgressDialog progressDialog;

    public MaterialToolbar toolbar;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public BottomNavigationView bottomNav;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The return right after finish() is needed because finish() alone does not stop onCreate;
        // without it the dialog and network call would still run.
        if (!AuthHelper.isLoggedIn(this)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("\u062f\u0631 \u062d\u0627\u0644 \u0628\u0631\u0631\u0633\u06cc \u0627\u0634\u062a\u0631\u0627\u06a9...");
        // Not cancelable, so back presses and outside taps cannot close it; it stays up until
        // dismissProgress is called.
        progressDialog.setCancelable(false);
        progressDialog.show();

        String token = AuthHelper.getToken(this);

        // enqueue runs the request asynchronously, so onCreate returns with only the dialog
        // showing and no layout set; the callback object is given this activity.
        RetrofitClient.createApi()
                .getSubscriptionStatus(token)
                .enqueue(new TaggedHolder(20, this));
    }

    /**
     * Sets the layout and binds every view field; any code that reads toolbar, tabLayout,
     * viewPager or bottomNav must run after this.
     */
    public static void setupViews(TripActivity activity) {
        activity.setContentView(R.layout.activity_trip);

        activity.toolbar = activity.findViewById(R.id.toolbar);
        activity.tabLayout = activity.findViewById(R.id.tabLayout);
        activity.viewPager = activity.findViewById(R.id.viewPager);
        activity.bottomNav = activity.findViewById(R.id.bottomNavigationView);

        activity.setSupportActionBar(activity.toolbar);
        if (activity.getSupportActionBar() !=null){
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setTitle("\u0633\u0641\u0631");
        }

        activity.toolbar.setNavigationOnClickListener(new TripClickListener(activity, 1));

        TabPagerAdapter adapter = new TabPagerAdapter(activity, 0);
        activity.viewPager.setAdapter(adapter);
        // attach() is what creates the tabs and keeps them in step with pager swipes; without it
        // the tab strip stays empty.
        new TabLayoutMediator(activity.tabLayout, activity.viewPager,
                new TabConfigurator(3)).attach();

        activity.bottomNav.setSelectedItemId(-1);
        activity.bottomNav.setOnItemSelectedListener(new CallbackDispatcher(16, activity));

        // Reads an optional start page. A missing extra gives 0 and keeps the first page, and a
        // value of 2 jumps straight to the third page without a scroll animation; negative values
        // are ignored.
        int selectedTab = activity.getIntent().getIntExtra("selected_tab", 0);
        if (selectedTab > 0) {
            activity.viewPager.setCurrentItem(selectedTab, false);
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so repeated calls are
     * harmless.
     */
    public static void dismissProgress(TripActivity activity) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_menu, menu);

        MenuItem item = menu.findItem(R.id.action_profile);
        // The profile entry uses a custom action view, and clicks on such a view do not reach
        // onOptionsItemSelected, so the listener goes on the view itself; returning true lets the
        // menu show.
        if (item != null && item.getActionView() != null) {
            item.getActionView().setOnClickListener(new TripClickListener(this, 0));
        }
        return true;
    }

    public static void showSubscriptionDialog(TripActivity activity) {
        // Not cancelable, so the dialog closes only through its positive or negative button, each
        // handled by a listener given this activity.
        new AlertDialog.Builder(activity)
            .setTitle("\u0627\u0639\u062a\u0628\u0627\u0631 \u0646\u0627\u06a9\u0627\u0641\u06cc")
            .setMessage("\u0627\u0639\u062a\u0628\u0627\u0631 \u0634\u0645\u0627 \u062a\u0645\u0627\u0645 \u0634\u062f\u0647 \u0627\u0633\u062a.\n\u0628\u0631\u0627\u06cc \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u0628\u062e\u0634 \u0633\u0641\u0631\u060c \u0627\u0634\u062a\u0631\u0627\u06a9 \u062c\u062f\u06cc\u062f \u062e\u0631\u06cc\u062f\u0627\u0631\u06cc \u06a9\u0646\u06cc\u062f.")
            .setPositiveButton("\u062e\u0631\u06cc\u062f \u0627\u0634\u062a\u0631\u0627\u06a9",  new TripDialogListener(activity, 0))
            .setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641",       new TripDialogListener(activity, 1))
            .setCancelable(false)
            .show();
    }
}
