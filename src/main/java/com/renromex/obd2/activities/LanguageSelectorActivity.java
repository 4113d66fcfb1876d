/*
 * Lets the user pick the app language. onCreate preselects Persian when the stored language is
 * "fa" and English otherwise. Save and back clicks go to LanguageClickListener instances (1 and
 * 0), which receive this activity and can read the public languageGroup field.
 */
package com.renromex.obd2.activities;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.bumptech.glide.LanguageAndDtcHelper;
import com.renromex.obd2.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import app.activity.BaseActivity;
import app.callbacks.CallbackDispatcher;
import app.listeners.LanguageClickListener;

/**
 * Activity for selecting the app language.
 */
public class LanguageSelectorActivity extends BaseActivity {

    /**
     * Public so the click listeners handed this activity can read the checked radio button; the
     * save button stays a local variable.
     */
    public RadioGroup languageGroup;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selector);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new LanguageClickListener(this, 0));
        languageGroup = findViewById(R.id.languageGroup);
        MaterialButton btnSave = findViewById(R.id.btnSave);

        btnSave.setOnClickListener(new LanguageClickListener(this, 1));

		// Set current selection
		String currentLocale = LanguageAndDtcHelper.getLanguage(this);
		// Calling equals on the constant means a null language falls through to English instead of
		// throwing.
		if ("fa".equals(currentLocale)) {
			languageGroup.check(R.id.radioPersian);
		} else {
			languageGroup.check(R.id.radioEnglish);
		}

        // Setup bottom navigation
        com.google.android.material.bottomnavigation.BottomNavigationView bottomNav = 
            findViewById(R.id.bottomNavigationView);
        bottomNav.setSelectedItemId(-1);
        // Dispatcher code 11 routes this screen's bottom-navigation taps.
        bottomNav.setOnItemSelectedListener(new CallbackDispatcher(11, this));
    }
}
