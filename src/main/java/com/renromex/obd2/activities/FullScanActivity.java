/*
 * Builds the full-scan screen: a toolbar whose navigation is handled by ClickDispatcher 1, a
 * ViewPager2 filled by TabPagerAdapter mode 1 and labelled by TabConfigurator 2, and bottom
 * navigation routed through CallbackDispatcher 10. Views are used without null checks, so a
 * missing view throws straight out of onCreate.
 */
package com.renromex.obd2.activities;

import android.os.Bundle;

import com.renromex.obd2.R;

import app.activity.BaseActivity;
import app.ui.TabPagerAdapter;
import app.callbacks.CallbackDispatcher;
import app.listeners.ClickDispatcher;
import listeners.TabConfigurator;

import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Full Scan Activity - tabbed full scan screen.
 */
public class FullScanActivity extends BaseActivity {
	public com.google.android.material.appbar.MaterialToolbar toolbar;
	public com.google.android.material.tabs.TabLayout tabLayout;
	public androidx.viewpager2.widget.ViewPager2 viewPager;
	public com.google.android.material.bottomnavigation.BottomNavigationView bottomNavigationView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_scan);

		toolbar = findViewById(R.id.toolbar);
		tabLayout = findViewById(R.id.tabLayout);
		viewPager = findViewById(R.id.viewPager);
		bottomNavigationView = findViewById(R.id.bottomNavigationView);

		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("Full Scan");
		}
		toolbar.setNavigationOnClickListener(new ClickDispatcher(1, this));

		// Mode 1 and TabConfigurator 2 set this screen's tabs apart from DiagnosticsActivity's 2
		// and 1.
		TabPagerAdapter adapter = new TabPagerAdapter(this, 1);
		viewPager.setAdapter(adapter);

		// attach creates one tab per adapter page and keeps the selected tab and the pager
		// position in step in both directions.
		new TabLayoutMediator(tabLayout, viewPager, new TabConfigurator(2)).attach();

		bottomNavigationView.setSelectedItemId(-1);
		bottomNavigationView.setOnItemSelectedListener(new CallbackDispatcher(10, this));
	}
}
