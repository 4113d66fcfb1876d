/*
 * Builds a tabbed ECU diagnostics screen. onCreate inflates the layout, then findViews, which
 * throws if any of the four views is missing. It then sets up the toolbar, a ViewPager2 filled by
 * TabPagerAdapter mode 2 and labelled by TabConfigurator 1, and the bottom navigation. Last, it
 * opens the tab named by the "selected_tab" intent extra. Any exception during these steps is
 * caught in onCreate, logged and shown in a toast, and the activity finishes instead of staying
 * half built.
 */
package com.renromex.obd2.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.renromex.obd2.R;

import app.activity.BaseActivity;
import app.ui.TabPagerAdapter;
import app.callbacks.CallbackDispatcher;
import listeners.TabConfigurator;
import app.listeners.ToolbarClickListener;

import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Diagnostics screen with tabbed ECU diagnostics.
 */
public class DiagnosticsActivity extends BaseActivity {
        private static final String TAG = "DiagnosticsActivity";
        public com.google.android.material.appbar.MaterialToolbar toolbar;
        public com.google.android.material.tabs.TabLayout tabLayout;
        public androidx.viewpager2.widget.ViewPager2 viewPager;
        public com.google.android.material.bottomnavigation.BottomNavigationView bottomNavigationView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Covers the whole setup, so the exceptions that findViews and setupViewPager throw on
		// purpose all end up in this one handler.
		try {
                        Log.d(TAG, "DiagnosticsActivity onCreate started");
                        setContentView(R.layout.activity_diagnostics);
                        Log.d(TAG, "Layout inflated successfully");

                        // Initialize views
                        findViews();
                        Log.d(TAG, "Views initialized");

                        // Setup toolbar
                        setSupportActionBar(toolbar);
                        if (getSupportActionBar() != null) {
                                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                getSupportActionBar().setTitle("\u062e\u0637\u0627\u06cc\u0627\u0628\u06cc ECU");
                        }
                        // ToolbarClickListener is told apart by its integer: 0 here for
                        // navigation, 1 for the profile action view.
                        toolbar.setNavigationOnClickListener(new ToolbarClickListener(this, 0));
                        Log.d(TAG, "Toolbar setup complete");

                        // Setup ViewPager with tabs
                        setupViewPager();
                        Log.d(TAG, "ViewPager setup complete");

                        // Setup bottom navigation
                        setupBottomNav();
                        Log.d(TAG, "Bottom navigation setup complete");

                        // Open the requested tab, if any
                        int selectedTabPosition = getIntent().getIntExtra("selected_tab", 0);
                        // Position 0 is already the pager's starting page, so only positive values
                        // are applied; false jumps straight there without a scroll animation.
                        if (selectedTabPosition > 0) {
                                viewPager.setCurrentItem(selectedTabPosition, false);
                        }
                        Log.d(TAG, "DiagnosticsActivity onCreate completed successfully");
                } catch (Exception e) {
                        Log.e(TAG, "Error in onCreate", e);
			Toast.makeText(this, "\u062e\u0637\u0627 \u062f\u0631 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u0635\u0641\u062d\u0647: " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			finish();
		}
	}

        /**
         * Checks the views in order (toolbar, tabs, pager, bottom navigation) and throws on the
         * first one missing, which sends onCreate into its catch before anything dereferences a
         * null.
         */
        public final void findViews() {
                toolbar = findViewById(R.id.toolbar);
                tabLayout = findViewById(R.id.tabLayout);
                viewPager = findViewById(R.id.viewPager);
                bottomNavigationView = findViewById(R.id.bottomNavigationView);

                if (toolbar == null) {
                        Log.e(TAG, "toolbar is null!");
                        throw new RuntimeException("toolbar not found in layout");
                }
                if (tabLayout == null) {
                        Log.e(TAG, "tabLayout is null!");
                        throw new RuntimeException("tabLayout not found in layout");
                }
                if (viewPager == null) {
                        Log.e(TAG, "viewPager is null!");
                        throw new RuntimeException("viewPager not found in layout");
                }
                if (bottomNavigationView == null) {
                        Log.e(TAG, "bottomNavigationView is null!");
                        throw new RuntimeException("bottomNavigationView not found in layout");
                }
                Log.d(TAG, "All views found successfully");
        }

        @Override
        public final boolean onCreateOptionsMenu(Menu menu) {
                getMenuInflater().inflate(R.menu.top_menu, menu);

                // Setup profile action
                MenuItem profileItem = menu.findItem(R.id.action_profile);
                if (profileItem != null && profileItem.getActionView() != null) {
                        profileItem.getActionView().setOnClickListener(new ToolbarClickListener(this, 1));
                }


                return true;
        }
        public final void setupViewPager() {
                try {
                        // Mode 2 gives the trouble-code pages; FullScanActivity uses 1.
                        TabPagerAdapter adapter = new TabPagerAdapter(this, 2);
                        viewPager.setAdapter(adapter);
                        Log.d(TAG, "ViewPager adapter set successfully");

                        // Connect TabLayout with ViewPager
                        new TabLayoutMediator(tabLayout, viewPager, new TabConfigurator(1)).attach();
                        Log.d(TAG, "TabLayout mediator attached successfully");
                } catch (Exception e) {
                        Log.e(TAG, "Error setting up ViewPager", e);
                        // Rethrown after logging so onCreate's handler still closes the screen; a
                        // precise rethrow needs no throws clause because the try body throws no
                        // checked exceptions.
                        throw e;
                }
        }

	public final void setupBottomNav() {
		// Remove any previous checkable state
		bottomNavigationView.getMenu().setGroupCheckable(0, true, false);
		for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
			bottomNavigationView.getMenu().getItem(i).setChecked(false);
		}
		// Exclusivity is restored afterwards, so a later tap still checks one item at a time.
		bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
		// Dispatcher code 8 serves this screen; the other screens pass 7, 10 and 11.
		bottomNavigationView.setOnItemSelectedListener(new CallbackDispatcher(8, this));
	}
}
