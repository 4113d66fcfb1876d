/*
 * Shows either a shipping-address form or the status of a device request that was already
 * submitted, chosen in onCreate by the device_request_submitted flag in the RenroMexSession
 * preferences. On the form path the phone field is prefilled from the session, and the submit
 * button gets a ShippingInfoClickListener that receives this activity, so it can reach the public
 * view fields, setLoading and getTrimmedText. On the status path populateSavedShipping fills
 * read-only views from cached session values, and onResume asks the server for the current status
 * whenever the flag is set and a token exists. updateDeviceStatus maps a status code to a label
 * and a background color.
 */
package com.renromex.obd2.activities;

import app.wrapper.TaggedHolder;

import app.activity.BaseActivity;

import app.listeners.ShippingInfoClickListener;

import app.callbacks.CallbackDispatcher;

import obd.RetrofitClient;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renromex.obd2.R;
import com.renromex.obd2.api.RenroMexAPI;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import app.diagnostics.AuthHelper;

/**
 * صفحه اطلاعات ارسال — فرم ثبت آدرس دستگاه یا نمایش وضعیت درخواست
 */
public class ShippingInfoActivity extends BaseActivity {

    // Form
    public View formContainer;
    /**
     * Form inputs; only phoneInput is prefilled here, the others start empty.
     */
    public TextInputEditText nameInput, phoneInput, postalCodeInput,
            provinceInput, cityInput, addressInput;
    public MaterialButton submitButton;
    public ProgressBar progressBar;

    // Status
    public View statusContainer;
    /**
     * Read-only status views, written by populateSavedShipping and updateDeviceStatus.
     */
    public TextView nameText, phoneText, locationText, postalCodeText, addressText,
            statusText, trackingText, notesText;
    public MaterialCardView statusCard;
    /**
     * Rows for the tracking code and admin notes; each is hidden on its own when its value is
     * empty.
     */
    public LinearLayout trackingContainer, notesContainer;

    // API
    public RenroMexAPI api;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_info);

        // The client is built in onCreate, which runs before onResume, so the status request in
        // onResume always has a non-null api.
        api = RetrofitClient.createApi();

        formContainer        = findViewById(R.id.formContainer);
        statusContainer      = findViewById(R.id.statusContainer);
        nameInput            = findViewById(R.id.nameInput);
        phoneInput           = findViewById(R.id.phoneInput);
        postalCodeInput      = findViewById(R.id.postalCodeInput);
        provinceInput        = findViewById(R.id.provinceInput);
        cityInput            = findViewById(R.id.cityInput);
        addressInput         = findViewById(R.id.addressInput);
        submitButton         = findViewById(R.id.submitButton);
        progressBar          = findViewById(R.id.progressBar);
        nameText             = findViewById(R.id.nameText);
        phoneText            = findViewById(R.id.phoneText);
        locationText         = findViewById(R.id.locationText);
        postalCodeText       = findViewById(R.id.postalCodeText);
        addressText          = findViewById(R.id.addressText);
        statusText           = findViewById(R.id.statusText);
        statusCard           = findViewById(R.id.statusCard);
        trackingContainer    = findViewById(R.id.trackingContainer);
        trackingText         = findViewById(R.id.trackingText);
        notesContainer       = findViewById(R.id.notesContainer);
        notesText            = findViewById(R.id.notesText);

        // دکمه بازگشت
        MaterialButton backBtn = findViewById(R.id.backButton);
        backBtn.setOnClickListener(v -> finish());

        // پیش‌فرض: شماره تلفن از Session
        String phone = getSharedPreferences("RenroMexSession", MODE_PRIVATE).getString("phone", "");
        // An empty default means no cached phone, and the field then stays empty for the user to
        // type.
        if (phone != null && !phone.isEmpty()) {
            phoneInput.setText(phone);
        }

        // Bottom Navigation
        BottomNavigationView bottomNav = findViewById(R.id.bottomNav);
        // The group is made non-checkable while every item is unchecked, then made checkable again
        // with exclusive checking, so no tab appears selected on this screen.
        bottomNav.getMenu().setGroupCheckable(0, true, false);
        for (int i = 0; i < bottomNav.getMenu().size(); i++) {
            bottomNav.getMenu().getItem(i).setChecked(false);
        }
        bottomNav.getMenu().setGroupCheckable(0, true, true);
        // Tab selections go to a CallbackDispatcher built with tag 13 and this activity.
        bottomNav.setOnItemSelectedListener(new CallbackDispatcher(13, this));

        // بررسی وضعیت دستگاه
        boolean deviceRequestSubmitted = getSharedPreferences("RenroMexSession", MODE_PRIVATE)
                .getBoolean("device_request_submitted", false);

        // A submitted request shows the cached status instead; only when the form is visible does
        // the submit button get its listener.
        if (deviceRequestSubmitted) {
            populateSavedShipping();
        } else {
            formContainer.setVisibility(View.VISIBLE);
            statusContainer.setVisibility(View.GONE);
            submitButton.setOnClickListener(new ShippingInfoClickListener(this, 0));
        }
    }

    /**
     * Fills the status view only from values cached in RenroMexSession. Missing keys show as empty
     * text, and a missing status shows as PENDING.
     */
    public final void populateSavedShipping() {
        formContainer.setVisibility(View.GONE);
        statusContainer.setVisibility(View.VISIBLE);

        nameText.setText(getSharedPreferences("RenroMexSession", MODE_PRIVATE).getString("shipping_full_name", ""));
        phoneText.setText(getSharedPreferences("RenroMexSession", MODE_PRIVATE).getString("shipping_phone", ""));

        String province = getSharedPreferences("RenroMexSession", MODE_PRIVATE).getString("shipping_province", "");
        String city = getSharedPreferences("RenroMexSession", MODE_PRIVATE).getString("shipping_city", "");
        // The dash is used only when both parts are present: province "A" with an empty city gives
        // "A", and both empty gives an empty string.
        locationText.setText(province.isEmpty() || city.isEmpty() ? province + city : province + " — " + city);

        postalCodeText.setText(getSharedPreferences("RenroMexSession", MODE_PRIVATE).getString("shipping_postal_code", ""));
        addressText.setText(getSharedPreferences("RenroMexSession", MODE_PRIVATE).getString("shipping_address", ""));

        // A missing status defaults to PENDING, which updateDeviceStatus renders through its
        // default branch.
        String deviceStatus  = getSharedPreferences("RenroMexSession", MODE_PRIVATE).getString("device_status", "PENDING");
        String trackingCode  = getSharedPreferences("RenroMexSession", MODE_PRIVATE).getString("device_tracking_code", "");
        String adminNotes    = getSharedPreferences("RenroMexSession", MODE_PRIVATE).getString("device_admin_notes", "");

        updateDeviceStatus(deviceStatus, trackingCode, adminNotes);
    }

    /**
     * While loading, the progress bar shows and the submit button is disabled, so the form cannot
     * be sent again until this is called with false.
     */
    public final void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        submitButton.setEnabled(!loading);
    }

    /**
     * Null becomes PENDING, and any code other than APPROVED, SHIPPED, DELIVERED or REJECTED also
     * gets the pending label and color. statusCard is shown only when trackingCode or adminNotes
     * has text. For example, a tracking code with null notes shows the card with only the tracking
     * row.
     */
    public final void updateDeviceStatus(String status, String trackingCode, String adminNotes) {
        final String finalStatus = status != null ? status : "PENDING";
        String text;
        int bgColor;

        switch (finalStatus) {
            case "APPROVED":
                text    = "✅ تایید شده";
                bgColor = 0xFF4CAF50;
                break;
            case "SHIPPED":
                text    = "🚚 ارسال شد";
                bgColor = 0xFF2196F3;
                break;
            case "DELIVERED":
                text    = "🎉 تحویل داده شد";
                bgColor = 0xFF388E3C;
                break;
            case "REJECTED":
                text    = "❌ رد شد";
                bgColor = 0xFFF44336;
                break;
            default:
                text    = "⏳ در انتظار بررسی";
                bgColor = 0xFFFF9800;
                break;
        }
        statusText.setText(text);
        statusText.setBackgroundColor(bgColor);

        boolean showCard = false;
        if (trackingCode != null && !trackingCode.isEmpty()) {
            trackingText.setText(trackingCode);
            trackingContainer.setVisibility(View.VISIBLE);
            showCard = true;
        } else {
            trackingContainer.setVisibility(View.GONE);
        }
        if (adminNotes != null && !adminNotes.isEmpty()) {
            notesText.setText(adminNotes);
            notesContainer.setVisibility(View.VISIBLE);
            showCard = true;
        } else {
            notesContainer.setVisibility(View.GONE);
        }
        statusCard.setVisibility(showCard ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the field's text without surrounding whitespace, or "" when getText() is null, so
     * callers never receive null.
     */
    public static String getTrimmedText(TextInputEditText input) {
        return input.getText() != null ? input.getText().toString().trim() : "";
    }

    @Override
    public final void onResume() {
        super.onResume();
        // فقط اگه کاربر قبلاً فرم داده، از سرور وضعیت بخوان
        boolean submitted = getSharedPreferences("RenroMexSession", MODE_PRIVATE)
                .getBoolean("device_request_submitted", false);
        // The server is asked only after a request was submitted and only with a non-empty token.
        // The asynchronous result goes to the TaggedHolder built with tag 18 and this activity.
        if (submitted) {
            // The auth token is passed directly as the user id argument of the status call.
            String userId = AuthHelper.getToken(this);
            if (!userId.isEmpty()) {
                api.getDeviceRequestStatus(userId)
                        .enqueue(new TaggedHolder(18, this));
            }
        }
    }
}
