/*
 * Lets the user see their AI credit status and buy one of three fixed credit packs. The
 * subscription status is requested with AICreditCallback mode 0 in onCreate and again in onResume.
 * Each request runs under a loading state that disables the three plan buttons. Each button opens
 * a confirmation dialog for its plan number, and the dialog's positive button passes that same
 * number to BuyCreditDialogListener.
 */
package com.renromex.obd2.activities;

import app.activity.BaseActivity;

import app.listeners.AICreditCallback;
import app.listeners.BuyCreditDialogListener;

import obd.RetrofitClient;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.renromex.obd2.R;
import com.renromex.obd2.api.RenroMexAPI;
import com.renromex.obd2.models.subscription.Subscription;

import app.diagnostics.AuthHelper;

/**
 * فروشگاه اعتبار AI
 *
 * سه بسته اعتبار: 5 تحلیل / 49,000 تومان، 11 تحلیل / 79,000 تومان، 20 تحلیل / 139,000 تومان
 */
public class AICreditShopActivity extends BaseActivity {

    public TextView balanceText;
    public LinearLayout contentLayout;
    public Button smallPlanButton, mediumPlanButton, largePlanButton;
    public ProgressBar progressBar;
    public RenroMexAPI api;
    public Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_credit_shop);

        api = obd.RetrofitClient.createApi();

        contentLayout = findViewById(R.id.contentLayout);
        balanceText = findViewById(R.id.balanceText);
        CardView smallPlanCard = findViewById(R.id.smallPlanCard);
        CardView mediumPlanCard = findViewById(R.id.mediumPlanCard);
        CardView largePlanCard = findViewById(R.id.largePlanCard);
        smallPlanButton = findViewById(R.id.smallPlanButton);
        mediumPlanButton = findViewById(R.id.mediumPlanButton);
        largePlanButton = findViewById(R.id.largePlanButton);
        progressBar = findViewById(R.id.progressBar);

        // Hidden until loading; nothing in this class makes it visible again.
        contentLayout.setVisibility(View.GONE);

        // Plan numbers 1 to 3 match the cases in showPurchaseConfirm.
        smallPlanButton.setOnClickListener(v -> showPurchaseConfirm(1));
        mediumPlanButton.setOnClickListener(v -> showPurchaseConfirm(2));
        largePlanButton.setOnClickListener(v -> showPurchaseConfirm(3));

        setLoadingState(true);

        // بارگذاری مشترک
        String token = AuthHelper.getToken(this);
        api.getSubscriptionStatus(token).enqueue(new AICreditCallback(this, 0));
    }

    @Override
    public void onResume() {
        // On first launch this runs right after onCreate, so the status is requested twice.
        super.onResume();
        // بروزرسانی مشترک هنگام برگشت به activity
        setLoadingState(true);
        String token = AuthHelper.getToken(this);
        api.getSubscriptionStatus(token).enqueue(new AICreditCallback(this, 0));
    }

    // ===== UI =====

    public final void showPurchaseConfirm(int defaultPlanNone) {
        int credits;
        int tomans;
        String planName;
        // Each plan fixes a credit count, a price in tomans and a display name, e.g. plan 2 gives
        // 11 credits for 79,000.
        switch (defaultPlanNone) {
            case 1: credits = 5;  tomans = 49000;  planName = "5 اعتباری"; break;
            case 2: credits = 11; tomans = 79000;  planName = "11 اعتباری"; break;
            case 3: credits = 20; tomans = 139000; planName = "20 اعتباری"; break;
            default: credits = 0; tomans = 0; planName = ""; break;
        }

        // %,d adds grouping separators for the default locale, and the per-analysis price uses
        // integer division: 79000 / 11 = 7181, dropping the remainder of 9.
        String msg = String.format("بسته %s:\n\n• اعتبار: %d تحلیل\n• قیمت: %,d تومان\n• قیمت هر تحلیل: %,d تومان\n\nآیا مطمئن هستید؟",
                planName, credits, tomans, tomans / credits);

        new AlertDialog.Builder(this)
                .setTitle("تایید خرید اعتبار")
                .setMessage(msg)
                .setPositiveButton("خرید", new BuyCreditDialogListener(this, defaultPlanNone))
                .setNegativeButton("انصراف", null)
                .show();
    }

    /**
     * The progress bar is shown exactly while the plan buttons are disabled, so no purchase can
     * start before the status arrives.
     */
    public final void setLoadingState(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        smallPlanButton.setEnabled(!loading);
        mediumPlanButton.setEnabled(!loading);
        largePlanButton.setEnabled(!loading);
    }
}
