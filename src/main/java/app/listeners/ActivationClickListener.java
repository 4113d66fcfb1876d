/*
 * Handles the two buttons of the activation-code screen. Mode 0 closes the screen. Any other mode
 * checks the typed code, asks for login when needed and then sends the activation request. The
 * request runs asynchronously, and its result goes to a TaggedHolder built with tag 17 and the
 * activity.
 */
package app.listeners;

import android.app.AlertDialog;
import android.provider.Settings;
import android.view.View;

import app.diagnostics.AuthHelper;
import app.wrapper.TaggedHolder;

import com.renromex.obd2.activities.ActivationCodeActivity;
import com.renromex.obd2.api.requests.ActivationCodeRequest;

public final class ActivationClickListener implements View.OnClickListener {

    public final int mode;

    public final ActivationCodeActivity activity;

    public ActivationClickListener(ActivationCodeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ActivationCodeActivity activity = this.activity;
        switch (mode) {
            case 0:
        activity.finish();
                return;
            default:
        // The code is trimmed first, so input of only spaces counts as empty and sets the field
        // error instead of sending a request.
        String str = activity.codeInput.getText().toString().trim();
        if (str.isEmpty()) {
            activity.codeInput.setError("کد را وارد کنید");
        } else if (!AuthHelper.isLoggedIn(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle("ورود لازم است")
                    .setMessage("برای فعال‌سازی کد باید وارد حساب کاربری شوید.")
                    .setPositiveButton("ورود", new AuthDialogClickListener(activity, 0))
                    .setNegativeButton("انصراف", null)
                    .show();
        } else {
            // Loading is switched on before the call and is not switched off anywhere in this
            // method.
            activity.setLoading(true);
            String token = AuthHelper.getAuthToken(activity);
            String deviceId = Settings.Secure.getString(activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            ActivationCodeRequest request = new ActivationCodeRequest(str, deviceId);
            activity.api.activateCode(token, request).enqueue(new TaggedHolder(17, activity));
        }
                return;
        }
    }
}
