/*
 * Full-screen, non-cancelable progress dialog that animates a car view and runs a status ticker on
 * the main thread. show starts two endless value animators on the car view and posts
 * progressTicker. dismiss clears the scanning flag, removes that ticker and stops the animators,
 * so every show needs a matching dismiss. Updates go through a main-looper handler, which lets
 * showStatus be called from background threads.
 */
package app.ui.dialog;

import app.tasks.ComprehensiveDataRunnable;
import app.runnables.TaggedRunnable;
import animation.CarAnimationUpdateListener;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renromex.obd2.R;
import com.renromex.obd2.views.ScanCarAnimationView;

/**
 * نمایش فول‌اسکرین پروگرس اسکن همراه با انیمیشن ماشین
 */
public final class ScanProgressDialog extends Dialog {

    public final TextView progressView;
    public final ScanCarAnimationView carAnimation;
    public final TextView titleView;
    /**
     * Bound to the main looper, so every posted runnable touches views on the UI thread, whichever
     * thread posts it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts with a default status; the two-argument constructor replaces it before show.
     */
    public String statusText = "در حال اسکن";
    /**
     * Reset to 0 on every show, so each showing starts its step count afresh.
     */
    public int animationStep = 0;
    /**
     * Built once per dialog with mode 8 and this dialog. The same instance is posted in show and
     * removed in dismiss, which is why removeCallbacks finds it.
     */
    public final ComprehensiveDataRunnable progressTicker = new ComprehensiveDataRunnable(8,this);
    /**
     * True from the end of show until dismiss begins.
     */
    public boolean scanning = false;

    public ScanProgressDialog(@NonNull Context context) {
        super(context, R.style.Theme_RenroMex_FullScreenDialog);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_scan_progress);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // A transparent background, full-size layout and no dim let the layout cover the whole
        // screen without the default dialog frame or shade.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        // Looked up after setContentView; a missing id leaves the field null, which show and
        // dismiss guard against for the car view.
        carAnimation = findViewById(R.id.scan_car_animation);
        titleView = findViewById(R.id.scan_progress_title);
        progressView = findViewById(R.id.scan_progress_percent);
    }

    /**
     * Starts with the given status text instead of the default one.
     */
    public ScanProgressDialog(@NonNull Context context, String status) {
        // statusText is assigned after the base constructor has built the views, so the new text
        // is in place before show.
        this(context);
        statusText = status;
    }

    public void showDialog() {
        show();
    }

    /**
     * Replaces the ticking status text; safe from any thread, the change runs on the dialog's
     * handler.
     */
    public void showStatus(String status) {
        // Posts a TaggedRunnable with mode 11 that carries this dialog and the text, deferring the
        // change to the UI thread instead of the caller's thread.
        handler.post(new TaggedRunnable(this, status, 11));
    }

    @Override
    public void dismiss() {
        // scanning is cleared first and removeCallbacks drops any pending ticker post; then the
        // car animators stop before the window closes.
        scanning = false;
        handler.removeCallbacks(progressTicker);
        if (carAnimation != null) {
            carAnimation.stopAnimations();
        }
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        if (carAnimation != null) {

           // Stops animators left from an earlier show before new ones replace the fields, so
           // repeated show calls do not stack animations.
           carAnimation.stopAnimations();
            // Pulse goes from 0 to 1 over 2200 ms at a linear rate and jumps back to 0 each cycle;
            // listener mode 0 applies each value to the car view.
            carAnimation.pulseAnimator = ValueAnimator.ofFloat(0f, 1f);
                    carAnimation.pulseAnimator.setDuration(2200);
                    carAnimation.pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    carAnimation.pulseAnimator.setRepeatMode(ValueAnimator.RESTART);
                    carAnimation.pulseAnimator.setInterpolator(new LinearInterpolator());
                    carAnimation.pulseAnimator.addUpdateListener(new CarAnimationUpdateListener(carAnimation, 0));
            carAnimation.pulseAnimator.start();
            // Scan goes from 0 to 1 and back, 1000 ms each way, so one sweep out and back takes
            // 2000 ms, eased at both ends; listener mode 1 applies it.
            carAnimation.scanAnimator = ValueAnimator.ofFloat(0f, 1f);
                    carAnimation.scanAnimator.setDuration(1000);
                    carAnimation.scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    carAnimation.scanAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    carAnimation.scanAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    carAnimation.scanAnimator.addUpdateListener(new CarAnimationUpdateListener(carAnimation, 1));
            carAnimation.scanAnimator.start();

        }
        // State is set after super.show and the animators, and the ticker is posted last, so its
        // first run sees scanning true and step 0.
        scanning = true;
        animationStep = 0;
        handler.post(progressTicker);
    }
}
