/*
 * Shows the user's active subscription and offers purchase or renewal of the SILVER, BRONZE or
 * GOLD plan. loadSubscription runs in both onCreate and onResume: it turns on the loading state
 * and queries the subscription status with the session token, handing the response to a
 * TaggedHolder built with tag 19. showSubscription fills the active-plan card from a Subscription
 * and may show a one-time GOLD gift dialog. Each plan button's listener receives this activity.
 * showPlanDialog builds the purchase dialog and passes its views and shared mutable state to a
 * DiscountDialogShowListener.
 */
package com.renromex.obd2.activities;

import app.wrapper.TaggedHolder;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.activity.BaseActivity;

import app.listeners.SubscriptionPlanClickListener;
import app.listeners.SubscriptionDialogClickListener;
import app.listeners.DiscountDialogShowListener;

import app.callbacks.CallbackDispatcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renromex.obd2.R;
import com.renromex.obd2.api.RenroMexAPI;
import com.renromex.obd2.models.subscription.Subscription;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AlertDialog;

import app.diagnostics.AuthHelper;

import obd.RetrofitClient;

public class SubscriptionActivity extends BaseActivity {

    // UI
    public MaterialToolbar toolbar;
    public com.google.android.material.bottomnavigation.BottomNavigationView bottomNav;
    public MaterialCardView activePlanCard;
    public TextView planNameText, quotaText;
    public Button silverButton, bronzeButton, goldButton;
    public ProgressBar progressBar;

    // Data
    public RenroMexAPI api;
    /**
     * Read by showPlanDialog; when it is null or inactive the dialog title offers a purchase
     * instead of a renewal.
     */
    public Subscription currentSubscription;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        api = RetrofitClient.createApi();

        toolbar              = findViewById(R.id.toolbar);
        bottomNav            = findViewById(R.id.bottomNav);
        activePlanCard       = findViewById(R.id.activePlanCard);
        planNameText         = findViewById(R.id.planNameText);
        quotaText            = findViewById(R.id.quotaText);
        MaterialCardView silverPlanCard = findViewById(R.id.silverPlanCard);
        MaterialCardView bronzePlanCard = findViewById(R.id.bronzePlanCard);
        MaterialCardView goldPlanCard   = findViewById(R.id.goldPlanCard);
        silverButton         = findViewById(R.id.silverButton);
        bronzeButton         = findViewById(R.id.bronzeButton);
        goldButton           = findViewById(R.id.goldButton);
        progressBar          = findViewById(R.id.progressBar);
        TextView silverOldPrice = findViewById(R.id.silverOldPrice);
        TextView bronzeOldPrice = findViewById(R.id.bronzeOldPrice);
        // The strike-through flag is OR-ed in, so the other paint flags already on the old-price
        // labels stay set.
        silverOldPrice.setPaintFlags(silverOldPrice.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        bronzeOldPrice.setPaintFlags(bronzeOldPrice.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);

        // Hidden until showSubscription has data to put in it.
        activePlanCard.setVisibility(View.GONE);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The up arrow uses the same listener class as the plan buttons, with index 0; the three
        // plan buttons use 1 to 3.
        toolbar.setNavigationOnClickListener(new SubscriptionPlanClickListener(this, 0));

        silverButton.setOnClickListener(new SubscriptionPlanClickListener(this, 1));
        bronzeButton.setOnClickListener(new SubscriptionPlanClickListener(this, 2));
        goldButton.setOnClickListener(new SubscriptionPlanClickListener(this, 3));

        // -1 is set before the listener is attached, so this call cannot reach the
        // CallbackDispatcher.
        bottomNav.setSelectedItemId(-1);
        bottomNav.setOnItemSelectedListener(new CallbackDispatcher(14, this));

        loadSubscription();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads on each return to the screen, so the card reflects changes made while it was
        // away.
        loadSubscription();
    }

    public final void loadSubscription() {
        // The three plan buttons stay disabled until setLoading(false) is called.
        setLoading(true);
        String userId = AuthHelper.getToken(this);
        api.getSubscriptionStatus(userId)
                .enqueue(new TaggedHolder(19, this));
    }

    /**
     * show subscription info
     */

    public static void showSubscription(SubscriptionActivity a, Subscription subscription) {
        // Static, with the activity passed in as a; it writes a's views, so it has to run on the
        // main thread.
        a.activePlanCard.setVisibility(View.VISIBLE);
        a.planNameText.setText("پلن فعال: " + subscription.getPlanNameFa());

        int quota = subscription.getRemainingQuota();
        a.quotaText.setText(String.format(
                "اعتبار باقی\u200Cمانده: %d (AI + سفر)", quota));


        // اگر پلن در انتظار طلایی بود، دیالوگ ثبت آدرس یک‌بار نمایش داده شود
        String pendingPlan = a.getSharedPreferences("RenroMexSession", MODE_PRIVATE)
                .getString("pending_plan_type", null);
        // The pending GOLD marker is removed before the other checks, so each marker leads to at
        // most one evaluation, even when the plan is not active yet.
        if ("GOLD".equals(pendingPlan)) {
            a.getSharedPreferences("RenroMexSession", MODE_PRIVATE).edit()
                    .remove("pending_plan_type").apply();
            // The gift dialog needs an active GOLD plan, no earlier prompt and no submitted device
            // request. quarterly_shipping_prompted is stored before the dialog shows, so choosing
            // the negative button does not bring it back.
            if ("GOLD".equals(subscription.plan_type) && subscription.is_active
                    && !a.getSharedPreferences("RenroMexSession", MODE_PRIVATE).getBoolean("quarterly_shipping_prompted", false)
                    && !a.getSharedPreferences("RenroMexSession", MODE_PRIVATE).getBoolean("device_request_submitted", false)) {
                a.getSharedPreferences("RenroMexSession", MODE_PRIVATE).edit().putBoolean("quarterly_shipping_prompted", true).apply();
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(a);
                builder.setTitle("\u200F🎁 دیاگ رایگان هدیه شما");
                builder.setMessage("تبریک! اشتراک طلایی شما فعال است.\n\n" +
                        "یک دستگاه دیاگ بلوتوثی رایگان به شما تعلق می\u200Cگیرد.\n\n" +
                        "آدرس ارسال را ثبت کنید تا دستگاه برایتان ارسال شود.");
                // The positive button uses SubscriptionDialogClickListener index 1; the negative
                // button has a null listener and only dismisses.
                builder.setPositiveButton("ثبت آدرس", new SubscriptionDialogClickListener(a, 1));
                builder.setNegativeButton("بعداً", null);
                builder.show();
            }
        }
    }

    /**
     * Maps the plan type to a display name, an amount and a credit count. SILVER gives 279000 and
     * 24, BRONZE 79000 and 6, GOLD 799000 and 72, and any other type keeps its raw name with 0 and
     * 0.
     */
    public final void showPlanDialog(String planType) {
        String planNameFa = switch (planType) {
            case "SILVER" -> "نقره\u200Cای";
            case "GOLD"   -> "طلایی";
            case "BRONZE" -> "برنزی";
            default       -> planType;
        };
        int amount = switch (planType) {
            case "SILVER" -> 279000;
            case "BRONZE" ->  79000;
            case "GOLD"   -> 799000;
            default       ->      0;
        };
        int days = switch (planType) {
            case "SILVER" -> 24;
            case "GOLD"   -> 72;
            case "BRONZE" -> 6;
            default        -> 0;
        };

        // Inflated with a null parent because the view is handed to the dialog builder, which
        // places it.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_discount_code, null);

        TextView titleText     = dialogView.findViewById(R.id.dialogTitle);
        TextView planNameText  = dialogView.findViewById(R.id.planNameText);
        TextView daysText      = dialogView.findViewById(R.id.daysText);
        TextView originalText  = dialogView.findViewById(R.id.originalPriceText);
        TextView referWithText = dialogView.findViewById(R.id.referWithPriceText);
        TextView finalText     = dialogView.findViewById(R.id.finalPriceText);
        TextInputEditText codeInput = dialogView.findViewById(R.id.discountCodeInput);
        Button applyButton     = dialogView.findViewById(R.id.applyButton);
        LinearLayout discountPriceSection = dialogView.findViewById(R.id.discountPriceSection);
        TextView referWithLabel = dialogView.findViewById(R.id.referWithLabel);
        Button removeDiscountButton = dialogView.findViewById(R.id.removeDiscountButton);

        // Strike through original price
        originalText.setPaintFlags(originalText.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);

        titleText.setText(currentSubscription != null && currentSubscription.is_active
                ? "تمدید اشتراک — پلن " + planNameFa
                : "خرید اشتراک — پلن " + planNameFa);
        planNameText.setText("\u200F♾️ مادام\u200Cالعمر");
        daysText.setText("\u200F🎯 " + days + " اعتبار مشترک (AI + سفر)");
        // %,d adds grouping separators, so 279000 shows as 279,000 before the currency word.
        referWithText.setText(String.format("%,d تومان", amount));

        // One-element arrays hold the applied code and the discount, so the show listener can
        // change them after this method has returned.
        String[] appliedCode  = {null};
        int[]    discountAmt  = {0};

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setView(dialogView);
        // The buttons are created without listeners here; DiscountDialogShowListener receives the
        // dialog and runs once it is shown and its buttons exist.
        builder.setPositiveButton("پرداخت", null);
        builder.setNegativeButton("انصراف", null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DiscountDialogShowListener(this, dialog, planType,
                appliedCode, applyButton, codeInput,
                discountAmt, amount, originalText, referWithText,
                finalText, referWithLabel, discountPriceSection, removeDiscountButton)
        );

        dialog.show();
    }

    /**
     * Disables every plan button while loading; the toolbar and bottom navigation stay usable.
     */
    public final void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        silverButton.setEnabled(!loading);
        bronzeButton.setEnabled(!loading);
        goldButton.setEnabled(!loading);
    }
}
