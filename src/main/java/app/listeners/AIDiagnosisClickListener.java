/*
 * Handles the two clickable controls of the AI diagnosis input screen, chosen by type. Type 0
 * opens a fixed web page through an ACTION_VIEW intent, and every other type acts as the submit
 * button. Submission passes a chain of guards in order: non-empty symptoms, the activity's
 * hasDtcScan and hasTripAnalysis flags, then a login check. Only after all of them pass does it
 * put the screen into its waiting state and enqueue a subscription-status request.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.renromex.obd2.LoginActivity;
import com.renromex.obd2.activities.AIDiagnosisInputActivity;

import app.diagnostics.AuthHelper;

public final class AIDiagnosisClickListener implements View.OnClickListener {
    public final int type;
    public final AIDiagnosisInputActivity activity;

    public AIDiagnosisClickListener(AIDiagnosisInputActivity activity, int i) {
        this.type = i;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AIDiagnosisInputActivity activity = this.activity;
        switch (this.type) {
            case 0:
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.vehicle-service.example/ai/")));
                return;
            default:
                // Text made only of whitespace counts as empty, so the field shows an inline error
                // and takes focus, and nothing is sent.
                if (activity.symptomsInput.getText().toString().trim().isEmpty()) {
                    activity.symptomsInput.setError("لطفاً توضیحات مشکل خودرو را وارد کنید");
                    activity.symptomsInput.requestFocus();
                    return;
                } else {
                    // Both an ECU scan and a trip analysis are required before requesting a diagnosis
                    if (!activity.hasDtcScan && !activity.hasTripAnalysis) {
                        Toast.makeText(activity, "\u200f\u26a0\ufe0f هم خطایابی ECU و هم سفر اجباری هستند. لطفاً ابتدا ECU را خطایابی کنید و یک سفر انجام دهید.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!activity.hasDtcScan) {
                        Toast.makeText(activity, "\u200f\u26a0\ufe0f لطفاً ابتدا ECU را خطایابی کنید. داده\u200cهای خطایابی ECU اجباری است.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!activity.hasTripAnalysis) {
                        Toast.makeText(activity, "\u200f\u26a0\ufe0f لطفاً ابتدا یک سفر انجام دهید. داده\u200cهای تحلیل سفر اجباری است.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A signed-out user is sent to LoginActivity and this screen is finished, so
                    // pressing back from the login screen does not return to it.
                    if (!AuthHelper.isLoggedIn(activity)) {
                        activity.startActivity(new Intent(activity, (Class<?>) LoginActivity.class));
                        activity.finish();
                        return;
                    }
                    String token = AuthHelper.getToken(activity);
                    activity.footerText.setText("بررسی اشتراک...");
                    // The result card and the empty state are hidden and the status layout is
                    // shown while the request is pending.
                    activity.cardView.setVisibility(View.GONE);
                    activity.statusLayout.setVisibility(View.VISIBLE);
                    activity.emptyStateLayout.setVisibility(View.GONE);
                    // DiagnosisCallback in mode 1 receives the asynchronous reply to the
                    // subscription check.
                    activity.api.getSubscriptionStatus(token).enqueue(new DiagnosisCallback(activity, 1));
                    return;
                }
        }
    }
}
