/*
 * Starts a subscription purchase from the plan dialog: it closes the dialog, shows loading and
 * sends the plan id together with whatever discount code is applied at that moment.
 */
package app.listeners;

import android.view.View;

import com.renromex.obd2.activities.SubscriptionActivity;
import com.renromex.obd2.api.requests.PurchaseRequest;

import app.runnables.BannerCallback;
import app.diagnostics.AuthHelper;
import androidx.appcompat.app.AlertDialog;

public final class PurchaseClickListener implements View.OnClickListener {

    public final SubscriptionActivity activity;
    public final AlertDialog dialog;
    public final String planId;
    public final String[] appliedCode;

    public PurchaseClickListener(SubscriptionActivity activity, AlertDialog dialog, String planId, String[] appliedCode) {
        this.activity = activity;
        this.dialog = dialog;
        this.planId = planId;
        this.appliedCode = appliedCode;
    }

    @Override
    public final void onClick(View view) {
        SubscriptionActivity subscriptionActivity = this.activity;
        this.dialog.dismiss();
        String str = this.planId;
        // Read at click time from the array shared with the validate and reset listeners, so it
        // holds the last accepted code, or null after a reset.
        String str2 = this.appliedCode[0];
        subscriptionActivity.setLoading(true);
        subscriptionActivity.api.purchaseSubscription(AuthHelper.getSessionToken(subscriptionActivity), new PurchaseRequest(str, str2)).enqueue(new BannerCallback(subscriptionActivity, str, 12, false));
    }
}
