/*
 * Two-step phone sign-in screen: the user enters a mobile number, the server sends an SMS code,
 * and the user types it or has it filled from the shared SMS. The number and the app hash computed
 * in onCreate go with every code request, and the device id goes with the check. setLoading locks
 * all three buttons while a request runs. An SMS receiver may be registered between sending and
 * verifying; unregisterSmsReceiver removes it before a resend and on destroy, so at most one is
 * held. After success the screen finishes and may open the subscription screen or the main screen
 * first.
 */
package com.renromex.obd2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renromex.obd2.activities.SubscriptionActivity;
import com.renromex.obd2.api.RenroMexAPI;
import com.renromex.obd2.api.requests.OTPRequest;
import com.renromex.obd2.api.requests.VerifyOTPRequest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.activity.BaseActivity;
import app.activity.LoginButtonListener;
import app.activity.LoginCallback;
import app.activity.LoginTextWatcher;
import app.callbacks.CallbackDispatcher;
import app.diagnostics.AuthHelper;
import obd.RetrofitClient;

/**
 * Sign-in with phone number and SMS code. LoginButtonListener sends the code, LoginCallback shows
 * the code step and starts SMS User Consent, SmsConsentReceiver asks the user to share the message
 * and onActivityResult fills in the code. The extra "destination" names where to go after sign-in.
 */
public class LoginActivity extends BaseActivity {
    /**
     * onActivityResult reads the SMS text only from results that carry this request code.
     */
    public static final int SMS_CONSENT_REQUEST = 2001;

    public EditText phoneInput;
    public EditText otpInput;
    public View phoneLayout;
    public View otpLayout;
    public View sendButton;
    public View verifyButton;
    public View resendButton;
    public View progressBar;
    public TextView phoneDisplay;
    public TextView expiryText;
    /**
     * verifyOtp and resendOtp both send this field, so it must hold the number before either runs.
     */
    public String phoneNumber;
    /**
     * Computed once in onCreate and sent with each code request; null when the signature could not
     * be read.
     */
    public String appHash;
    public boolean otpSent;
    /**
     * Null when no receiver is held; unregisterSmsReceiver resets it to null.
     */
    public BroadcastReceiver smsReceiver;
    public RenroMexAPI apiService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The API is created before any listener is attached, so a click can never find apiService
        // null.
        apiService = RetrofitClient.createApi();
        appHash = computeAppHash(this);

        phoneInput = findViewById(R.id.phoneInput);
        otpInput = findViewById(R.id.otpInput);
        phoneLayout = findViewById(R.id.phoneLayout);
        otpLayout = findViewById(R.id.otpLayout);
        sendButton = findViewById(R.id.sendButton);
        verifyButton = findViewById(R.id.verifyButton);
        resendButton = findViewById(R.id.resendButton);
        progressBar = findViewById(R.id.loginProgress);
        phoneDisplay = findViewById(R.id.phoneDisplay);
        expiryText = findViewById(R.id.expiryText);

        // Each watcher and listener gets a number telling it which view it serves; the four button
        // listeners share one class.
        phoneInput.addTextChangedListener(new LoginTextWatcher(this, 0));
        otpInput.addTextChangedListener(new LoginTextWatcher(this, 1));
        sendButton.setOnClickListener(new LoginButtonListener(this, 0));
        verifyButton.setOnClickListener(new LoginButtonListener(this, 1));
        resendButton.setOnClickListener(new LoginButtonListener(this, 2));
        findViewById(R.id.helpVideoButton).setOnClickListener(new LoginButtonListener(this, 3));

        BottomNavigationView bottomNav = findViewById(R.id.bottomNavigationView);
        bottomNav.setOnItemSelectedListener(new CallbackDispatcher(2, this));
    }

    /** While a request runs both buttons are off; afterwards each follows its own field again. */
    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            sendButton.setEnabled(false);
            verifyButton.setEnabled(false);
            resendButton.setEnabled(false);
        } else {
            // Send is on only for an 11-digit number starting with 09, e.g. "09123456789"; verify
            // needs exactly 6 characters; resend is always freed.
            sendButton.setEnabled(phoneInput.getText().toString().trim().matches("^09\\d{9}$"));
            verifyButton.setEnabled(otpInput.getText().length() == 6);
            resendButton.setEnabled(true);
        }
    }

    public void verifyOtp() {
        String code = otpInput.getText().toString().trim();
        // The button only checks length, so a 6-character entry like "12a456" is stopped here with
        // a field error and no request.
        if (!code.matches("^\\d{6}$")) {
            otpInput.setError("\u06a9\u062f \u06f6 \u0631\u0642\u0645\u06cc \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
            return;
        }
        setLoading(true);
        VerifyOTPRequest request = new VerifyOTPRequest(phoneNumber, code, AuthHelper.getDeviceId(this));
        apiService.verifyOTP(request).enqueue(new LoginCallback(this, 1));
    }

    /** Sends a new code to the same number; LoginCallback registers a fresh SMS receiver. */
    public void resendOtp() {
        // Dropping the old receiver first keeps a single one registered once LoginCallback adds a
        // fresh one; the cleared field waits for the new code.
        unregisterSmsReceiver();
        otpInput.setText("");
        setLoading(true);
        apiService.sendOTP(new OTPRequest(phoneNumber, appHash)).enqueue(new LoginCallback(this, 0));
    }

    public void onLoginSuccess() {
        // The account area shows the plan and credits from the cache the status reply fills.
        AuthHelper.refreshCredits(this);
        // A "subscription" destination wins; otherwise MainActivity opens only when nothing lies
        // below this screen. finish() runs in every case.
        if ("subscription".equals(getIntent().getStringExtra("destination"))) {
            startActivity(new Intent(this, SubscriptionActivity.class));
        } else if (isTaskRoot()) {
            // Opened on its own (e.g. from a notification): there is no screen to go back to.
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SMS_CONSENT_REQUEST && resultCode == RESULT_OK && data != null) {
            String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
            // Takes the first six consecutive digits in the message, e.g. "Code 482913, valid 2
            // min" gives "482913"; a null message is matched as empty and fills nothing.
            Matcher matcher = Pattern.compile("\\d{6}").matcher(message != null ? message : "");
            if (matcher.find()) {
                otpInput.setText(matcher.group());
                // Keeps the cursor after the filled code.
                otpInput.setSelection(otpInput.getText().length());
            }
        }
    }

    public final void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is ignored.
                unregisterReceiver(smsReceiver);
            } catch (IllegalArgumentException ignored) {
                // Already unregistered
            }
            // Clearing the field makes repeated calls, e.g. resend then destroy, do nothing.
            smsReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is released while the activity still exists, before the superclass tears it
        // down.
        unregisterSmsReceiver();
        super.onDestroy();
    }

    /**
     * The 11-character SMS Retriever hash of this app: SHA-256 over "package signature", first 9
     * bytes in Base64. Null when the signature can't be read.
     */
    public static String computeAppHash(Context context) {
        // Any failure, from a missing package to a missing digest algorithm, returns null rather
        // than throwing.
        try {
            String packageName = context.getPackageName();
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Only the first signature is hashed, joined to the package name with one space.
            digest.update((packageName + " " + signatures[0].toCharsString()).getBytes(StandardCharsets.UTF_8));
            byte[] hash = Arrays.copyOfRange(digest.digest(), 0, 9);
            // 9 bytes are 72 bits, exactly 12 Base64 characters without padding; substring keeps
            // the first 11.
            return Base64.encodeToString(hash, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11);
        } catch (Exception e) {
            return null;
        }
    }
}
