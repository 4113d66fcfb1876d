/*
 * Shows a splash screen that fades in the logo, title and subtitle one after another. After
 * DISPLAY_TIME it runs a DispatchRunnable built with tag 3 and this activity on the main thread.
 */
package com.renromex.obd2.activities;

import app.carousel.DispatchRunnable;

import app.activity.BaseActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.renromex.obd2.R;

public class SplashActivity extends BaseActivity {

    private static final int    DISPLAY_TIME = 3000; // 3 ثانیه
    /**
     * A main-looper handler owns the delayed runnable, so onDestroy can cancel it.
     */
    public final Handler        handler      = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // ── انیمیشن ظاهر شدن ───────────────────────────────────────────
        View logo     = findViewById(R.id.logoImageView);
        View title    = findViewById(R.id.titleTextView);
        View subtitle = findViewById(R.id.subtitleTextView);

        // Start delays of 200, 400 and 550 ms with 700 ms fades stagger the three views; the last
        // fade ends at 1250 ms, before the 3000 ms delay expires.
        logo.setAlpha(0f);
        logo.animate()
                .alpha(1f)
                .setDuration(700)
                .setStartDelay(200)
                .start();

        title.setAlpha(0f);
        title.animate()
                .alpha(1f)
                .setDuration(700)
                .setStartDelay(400)
                .start();

        subtitle.setAlpha(0f);
        subtitle.animate()
                .alpha(1f)
                .setDuration(700)
                .setStartDelay(550)
                .start();

        handler.postDelayed(new DispatchRunnable(3, this), DISPLAY_TIME);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, so the delayed runnable never
        // runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
