/*
 * Retrofit callback for the two login requests, with the constructor int choosing how a reply is
 * read: 0 treats it as an OTPResponse from sending a code, and any other value as an AuthResponse
 * from verifying it. Every path first clears the activity's loading state. A successful send
 * switches the screen to code entry and registers an SMS receiver. A successful verification
 * writes the session to private shared preferences, sends the messaging token and then calls
 * onLoginSuccess. Failed HTTP replies try to read a "message" field from the JSON error body and
 * fall back to a fixed text.
 */
package app.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.renromex.obd2.LoginActivity;
import com.renromex.obd2.api.responses.AuthResponse;
import com.renromex.obd2.api.responses.OTPResponse;
import com.renromex.obd2.models.subscription.User;
import com.renromex.obd2.services.MyFirebaseMessagingService;
import com.google.android.gms.auth.api.phone.SmsRetriever;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The raw Callback casts response.body() to the type its selector expects, so the selector must
 * match the request this callback is enqueued on.
 */
public final class LoginCallback implements Callback {
    public final int mExpandedControlRequestedOrientation;
    public final LoginActivity activity;

    public LoginCallback(LoginActivity loginActivity, int i) {
        this.mExpandedControlRequestedOrientation = i;
        this.activity = loginActivity;
    }

    @Override // retrofit2.Callback
    public final void onFailure(Call call, Throwable th) {
        LoginActivity loginActivity = this.activity;
        // Both branches act the same: with no HTTP reply at all, loading is cleared and a fixed
        // prefix is shown followed by the throwable's message, which appears as "null" when it has
        // none.
        switch (this.mExpandedControlRequestedOrientation) {
            case 0:
                loginActivity.setLoading(false);
                Toast.makeText(loginActivity, "\u062e\u0637\u0627\u06cc \u0634\u0628\u06a9\u0647: " + th.getMessage(), Toast.LENGTH_LONG).show();
                break;
            default:
                loginActivity.setLoading(false);
                Toast.makeText(loginActivity, "\u062e\u0637\u0627\u06cc \u0634\u0628\u06a9\u0647: " + th.getMessage(), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override // retrofit2.Callback
    public final void onResponse(Call call, Response response) {
        LoginActivity loginActivity = this.activity;
        switch (this.mExpandedControlRequestedOrientation) {
            case 0: {
                loginActivity.setLoading(false);
                // isSuccessful covers 2xx codes only; a 2xx reply with an empty body goes to the
                // error branch below.
                if (response.isSuccessful() && response.body() != null) {
                    OTPResponse otpResponse = (OTPResponse) response.body();
                    // success is the server's own flag, separate from the HTTP status; when it is
                    // false the server's message is shown and the screen stays on phone entry.
                    if (otpResponse.success) {
                        // On success the phone layout goes away and the code layout appears.
                        loginActivity.otpSent = true;
                        loginActivity.phoneDisplay.setText(loginActivity.phoneNumber);
                        String expiresIn = otpResponse.expires_in;
                        // A null or empty expires_in falls back to a fixed default text; otherwise
                        // the server's value is appended to the prefix exactly as sent.
                        String expiryMessage = expiresIn != null && !expiresIn.isEmpty()
                                ? "\u06a9\u062f \u062a\u0627\u06cc\u06cc\u062f \u0627\u0631\u0633\u0627\u0644 \u0634\u062f \u2014 \u0627\u0639\u062a\u0628\u0627\u0631: "
                                + otpResponse.expires_in
                                : "\u06a9\u062f \u062a\u0627\u06cc\u06cc\u062f \u0627\u0631\u0633\u0627\u0644 \u0634\u062f \u2014 \u0627\u0639\u062a\u0628\u0627\u0631: \u06f5 \u062f\u0642\u06cc\u0642\u0647";
                        loginActivity.expiryText.setText(expiryMessage);
                        loginActivity.phoneLayout.setVisibility(View.GONE);
                        loginActivity.otpLayout.setVisibility(View.VISIBLE);
                        loginActivity.otpInput.requestFocus();
                        Toast.makeText(loginActivity,
                                "\u06a9\u062f \u062a\u0627\u06cc\u06cc\u062f \u0627\u0631\u0633\u0627\u0644 \u0634\u062f",
                                Toast.LENGTH_SHORT).show();
                        // The user-consent flow is started with a null sender, so no sender filter
                        // applies. The SMS_RETRIEVED receiver below is registered with
                        // SmsRetriever.SEND_PERMISSION, so only senders holding that permission
                        // can deliver to it.
                        SmsRetriever.getClient(loginActivity).startSmsUserConsent(null);
                        loginActivity.smsReceiver = new SmsConsentReceiver(0, loginActivity);
                        IntentFilter filter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
                        // From API 33 the registration passes an explicit export flag;
                        // RECEIVER_EXPORTED lets the broadcast from outside the app arrive.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            ContextCompat.registerReceiver(loginActivity, loginActivity.smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED);
                        } else {
                            loginActivity.registerReceiver(loginActivity.smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null);
                        }
                    } else {
                        Toast.makeText(loginActivity, otpResponse.message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    String errorMessage = "\u062e\u0637\u0627 \u062f\u0631 \u0627\u0631\u0633\u0627\u0644 \u06a9\u062f \u062a\u0627\u06cc\u06cc\u062f";
                    // Any failure while reading or parsing the error body is swallowed and the
                    // default text kept; errorBody().string() consumes the body, so it can be read
                    // only once.
                    try {
                        if (response.errorBody() != null) {
                            JSONObject object = new JSONObject(response.errorBody().string());
                            if (object.has("message")) {
                                errorMessage = object.getString("message");
                            }
                        }
                    } catch (Exception ignored) {
                        // Fall back to the default message
                    }
                    Toast.makeText(loginActivity, errorMessage, Toast.LENGTH_LONG).show();
                }
                break;
            }
            default: {
                loginActivity.setLoading(false);
                if (response.isSuccessful() && response.body() != null) {
                    AuthResponse authResponse = (AuthResponse) response.body();
                    if (authResponse.success) {
                        // authResponse.user is dereferenced without a check, so a reply with
                        // success set must carry a user object.
                        String name = authResponse.user.name;
                        // Both branches write the same keys except name. A null or empty name is
                        // simply not written, so a name already stored in the preferences file
                        // stays.
                        if (name != null && !name.isEmpty()) {
                            String token = authResponse.token;
                            User user = authResponse.user;
                            int id = user.id;
                            String phone = user.phone;
                            String userName = user.name;
                            // apply() persists in the background, but the in-memory preferences
                            // already hold these values when the calls below run.
                            loginActivity.getSharedPreferences("RenroMexSession", Context.MODE_PRIVATE).edit().putString("jwt_token", token)
                                    .putInt("user_id", id).putString("phone", phone).putString("name", userName)
                                    .putBoolean("is_logged_in", true).apply();
                        } else {
                            String token = authResponse.token;
                            User user = authResponse.user;
                            int id = user.id;
                            String phone = user.phone;
                            loginActivity.getSharedPreferences("RenroMexSession", Context.MODE_PRIVATE).edit().putString("jwt_token", token)
                                    .putInt("user_id", id).putString("phone", phone)
                                    .putBoolean("is_logged_in", true).apply();
                        }
                        Toast.makeText(loginActivity,
                                "\u0648\u0631\u0648\u062f \u0645\u0648\u0641\u0642\u06cc\u062a\u200c\u0622\u0645\u06cc\u0632",
                                Toast.LENGTH_SHORT).show();
                        // Runs only after the session values are written; onLoginSuccess comes
                        // last.
                        MyFirebaseMessagingService.sendTokenToServer(loginActivity);
                        loginActivity.onLoginSuccess();
                    } else {
                        // A reply with success false marks the code field with a fixed error and
                        // toasts the server's message.
                        loginActivity.otpInput.setError("\u06a9\u062f \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a");
                        Toast.makeText(loginActivity, authResponse.message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    String errorMessage = "\u062e\u0637\u0627 \u062f\u0631 \u062a\u0627\u06cc\u06cc\u062f \u06a9\u062f";
                    try {
                        if (response.errorBody() != null) {
                            JSONObject object = new JSONObject(response.errorBody().string());
                            if (object.has("message")) {
                                errorMessage = object.getString("message");
                            }
                        }
                    } catch (Exception ignored) {
                        // Fall back to the default message
                    }
                    // Unlike the send path, a failed verification also puts the error text on the
                    // code field.
                    loginActivity.otpInput.setError(errorMessage);
                    Toast.makeText(loginActivity, errorMessage, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }
}
