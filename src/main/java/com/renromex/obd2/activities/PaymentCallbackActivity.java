/*
 * Shows the outcome of a payment from the data URI of the launching intent. It reads the status,
 * ref_id and message query parameters. "success" records the payment through AuthHelper, consumes
 * the pending plan type from preferences and shows a success screen. "failed" and a missing URI go
 * through showFailure, and any other status shows a cancelled screen. Every view starts hidden and
 * each branch reveals only the views it fills. Back navigation goes to SubscriptionActivity.
 */
package com.renromex.obd2.activities;

import app.activity.BaseActivity;

import app.listeners.PaymentCallbackClickListener;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renromex.obd2.R;

import app.diagnostics.AuthHelper;

public class PaymentCallbackActivity extends BaseActivity {
    public ProgressBar progressBar;
    public ImageView statusIcon;
    public TextView titleText;
    public TextView messageText;
    public TextView referenceText;
    public Button actionButton;

    public static final int NO_CODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_callback);

        progressBar = findViewById(R.id.progressBar);
        statusIcon = findViewById(R.id.img_status_icon);
        titleText = findViewById(R.id.txt_status_title);
        messageText = findViewById(R.id.txt_status_message);
        referenceText = findViewById(R.id.txt_reference);
        actionButton = findViewById(R.id.btn_action);

        // All views start hidden. The progress bar stays hidden on every path, and the reference
        // line appears only after a success that carries a non-empty ref_id.
        progressBar.setVisibility(View.GONE);
        statusIcon.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        referenceText.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);

        // Default button action is listener variant 1; the GOLD branch below replaces it with
        // variant 0.
        actionButton.setOnClickListener(new PaymentCallbackClickListener(this, 1));

        Intent intent = getIntent();
        Uri data = intent.getData();

        // With no URI there are no parameters to read, so the screen goes straight to the failure
        // state.
        if (data == null) {
            showFailure("اطلاعات پرداخت یافت نشد");
            return;
        }

        // getQueryParameter returns the decoded value, or null when the parameter is absent.
        String status    = data.getQueryParameter("status");
        String refId     = data.getQueryParameter("ref_id");
        String errorMsg  = data.getQueryParameter("message");

        // Calling equals on the literal keeps a null status from throwing; a null status falls
        // through to the cancelled branch.
        if ("success".equals(status)) {
            AuthHelper.handlePaymentSuccess(this);
            SharedPreferences prefs = getSharedPreferences("RenroMexSession", MODE_PRIVATE);
            String pendingPlan = prefs.getString("pending_plan_type", null);
            // The pending plan is removed right after reading, so a later launch does not reuse
            // it; apply writes in the background.
            prefs.edit().remove("pending_plan_type").apply();
            // Only the exact string "GOLD" counts; a null or any other plan value takes the
            // standard success message.
            boolean isGold = "GOLD".equals(pendingPlan);

            statusIcon.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);

            statusIcon.setImageResource(android.R.drawable.ic_dialog_info);
            titleText.setText("پرداخت موفق");
            titleText.setTextColor(getResources().getColor(android.R.color.holo_green_dark));

            // A null or empty ref_id keeps the reference line hidden.
            if (refId != null && !refId.isEmpty()) {
                referenceText.setText("کد پیگیری: " + refId);
                referenceText.setVisibility(View.VISIBLE);
            }

            if (isGold) {
                messageText.setText(
                        "اشتراک طلایی شما با موفقیت فعال شد!" +
                        "\n\n" +
                        "\u200f🎁 یک دستگاه دیاگ بلوتوثی رایگان به شما تعلق می\u200cگیرد." +
                        "\n\n" +
                        "لطفاً اطلاعات آدرس ارسال را وارد کنید تا دستگاه برایتان ارسال شود."
                );
                actionButton.setText("ثبت آدرس ارسال دیاگ رایگان");
                // Replaces the listener set in onCreate, so only the GOLD case uses variant 0.
                actionButton.setOnClickListener(new PaymentCallbackClickListener(this, 0));
            } else {
                messageText.setText("اشتراک شما با موفقیت فعال شد.");
                actionButton.setText("مشاهده اشتراک");
            }
        } else if ("failed".equals(status)) {
            // A failure without a message parameter falls back to the default text.
            String msg = errorMsg != null ? errorMsg : "پرداخت ناموفق بود";
            showFailure(msg);
        } else {
            // Cancelled or unknown status
            statusIcon.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);

            statusIcon.setImageResource(android.R.drawable.ic_dialog_alert);
            titleText.setText("پرداخت لغو شد");
            titleText.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
            messageText.setText("پرداخت لغو شد.\nمبلغی از حساب شما کسر نشده است.");
            actionButton.setText("بازگشت");
        }
    }

    /**
     * Leaves referenceText untouched, so it stays hidden on every failure path.
     */
    public final void showFailure(String message) {
        statusIcon.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);

        statusIcon.setImageResource(android.R.drawable.ic_dialog_alert);
        titleText.setText("خطا در پرداخت");
        titleText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        messageText.setText(message);
        actionButton.setText("بازگشت");
    }

    @Override
    public final void onBackPressed() {
        Intent intent = new Intent(PaymentCallbackActivity.this, SubscriptionActivity.class);
        // CLEAR_TOP removes any activities above an existing SubscriptionActivity in the task, and
        // finish then closes this screen instead of returning to the previous one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
