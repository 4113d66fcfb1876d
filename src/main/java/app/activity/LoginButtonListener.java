/*
 * One click listener shared by several login-screen buttons, with the int given at construction
 * choosing the action. 0 checks the phone number and enqueues a code request, 1 and 2 call the
 * activity's verify and resend methods, and any other value opens a fixed web page through an
 * ACTION_VIEW intent.
 */
package app.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renromex.obd2.LoginActivity;
import com.renromex.obd2.api.requests.OTPRequest;

public final class LoginButtonListener implements View.OnClickListener {
    public final int mExpandedControlRequestedOrientation;
    public final LoginActivity mExpandedControlTextView;

    public LoginButtonListener(LoginActivity loginActivity, int i) {
        this.mExpandedControlRequestedOrientation = i;
        this.mExpandedControlTextView = loginActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LoginActivity loginActivity = this.mExpandedControlTextView;
        switch (this.mExpandedControlRequestedOrientation) {
            case 0: {
                String phone;
                // A null text is treated as empty, which then fails the pattern check below.
                if (loginActivity.phoneInput.getText() != null) {
                    phone = loginActivity.phoneInput.getText().toString().trim();
                } else {
                    phone = "";
                }
                // The pattern needs exactly 11 digits starting with 09: 09123456789 passes, while
                // 9123456789 and 091234567890 fail. A failing value only shows an inline error and
                // sends nothing.
                if (!phone.matches("^09\\d{9}$")) {
                    loginActivity.phoneInput.setError("\u0634\u0645\u0627\u0631\u0647 \u0645\u0648\u0628\u0627\u06cc\u0644 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a");
                } else {
                    // The number is kept on the activity so the reply handler can show it; loading
                    // turns on here and is turned off by LoginCallback with selector 0.
                    loginActivity.phoneNumber = phone;
                    loginActivity.setLoading(true);
                    OTPRequest request = new OTPRequest(phone, loginActivity.appHash);
                    loginActivity.apiService.sendOTP(request).enqueue(new LoginCallback(loginActivity, 0));
                }
                break;
            }
            case 1:
                loginActivity.verifyOtp();
                break;
            case 2:
                loginActivity.resendOtp();
                break;
            default:
                loginActivity.startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("https://www.aparat.com/samplechannel")));
                break;
        }
    }
}
