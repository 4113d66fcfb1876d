/*
 * Handles the buttons of a dialog on the AI diagnosis screen, chosen by type. Type 0 opens
 * AICreditShopActivity. Any other type reads the saved token, puts the screen into its waiting
 * state with a credit-reservation message in the footer, and enqueues a credit reservation whose
 * reply goes to DiagnosisCallback in mode 2.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.renromex.obd2.activities.AIDiagnosisInputActivity;
import com.renromex.obd2.activities.AICreditShopActivity;

import app.diagnostics.AuthHelper;

public final class AIDiagnosisDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final AIDiagnosisInputActivity activity;

    public AIDiagnosisDialogClickListener(AIDiagnosisInputActivity activity, int i) {
        this.type = i;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        AIDiagnosisInputActivity activity = this.activity;
        // The dialog's own button argument is ignored, and only the type given at construction
        // decides the action.
        switch (this.type) {
            case 0:
                activity.startActivity(new Intent(activity, (Class<?>) AICreditShopActivity.class));
                return;
            default:
                String token = AuthHelper.getToken(activity);
                activity.footerText.setText("رزرو اعتبار...");
                activity.cardView.setVisibility(View.GONE);
                activity.statusLayout.setVisibility(View.VISIBLE);
                activity.emptyStateLayout.setVisibility(View.GONE);
                activity.api.reserveAICredit(token).enqueue(new DiagnosisCallback(activity, 2));
                return;
        }
    }
}
