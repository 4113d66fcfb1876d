/*
 * Support screen that wires the toolbar, two cards and three social buttons to
 * SupportClickListener instances numbered 0 to 5, and the bottom tabs to a CallbackDispatcher
 * tagged 15. openUrl is the public helper for launching a URL in an external app.
 */
package com.renromex.obd2.activities;

import app.activity.BaseActivity;

import app.listeners.SupportClickListener;

import app.callbacks.CallbackDispatcher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renromex.obd2.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.card.MaterialCardView;

public class SupportActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        //پشتیبانی Toolbar

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new SupportClickListener(this, 0));

        MaterialCardView contactCard = findViewById(R.id.contactSupportCard);
        contactCard.setOnClickListener(new SupportClickListener(this, 1));

        MaterialCardView videoCard = findViewById(R.id.videoTutorialsCard);
        videoCard.setOnClickListener(new SupportClickListener(this, 2));

        // These results are used without a null check, so the three ids must exist in
        // activity_support.
        findViewById(R.id.socialButton1).setOnClickListener(new SupportClickListener(this, 3));
        findViewById(R.id.socialButton2).setOnClickListener(new SupportClickListener(this, 4));
        findViewById(R.id.socialButton3).setOnClickListener(new SupportClickListener(this, 5));

        // ── BottomNavigationView ──────────────────────────────────────────────────
        BottomNavigationView bottomNav = findViewById(R.id.bottomNav);
        // -1 is set before the listener is attached, so this call cannot trigger the dispatcher.
        bottomNav.setSelectedItemId(-1);
        bottomNav.setOnItemSelectedListener(new CallbackDispatcher(15, this));
    }

    /**
     * Opens url with ACTION_VIEW. Any exception, such as no app that handles the intent, is
     * caught, and the screen stays open without feedback.
     */
    public final void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            // بی‌صدا رد می‌شود اگر مرورگر یافت نشود
        }
    }
}
