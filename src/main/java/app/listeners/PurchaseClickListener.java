package app.listeners;

import android.view.View;

import com.renromex.obd2.activities.SubscriptionActivity;
import com.renromex.obd2.api.requests.PurchaseRequest;

import app.runnables.BannerCallback;
import app.diagnostics.AuthHelper;
import androidx.appcompat.app.AlertDialog;

/**
 * Dismisses the dialog and requests the purchase for planId, with whatever discount code is in the
 * shared slot.
 */
public final class PurchaseClickListener implements View.OnClickListener {

    public final SubscriptionActivity activity;
    public final AlertDialog dialogHolder;
    public final String planId;
    public final String[] planCodes;

    public PurchaseClickListener(SubscriptionActivity activity, AlertDialog dialogHolder, String planId, String[] planCodes) {
        this.activity = activity;
        this.dialogHolder = dialogHolder;
        this.planId = planId;
        this.planCodes = planCodes;
    }

    @Override
    public final void onClick(View view) {
        SubscriptionActivity subscriptionActivity = this.activity;
        this.dialogHolder.dismiss();
        String str = this.planId;
        // The slot is read at click time. It is null before any successful validation and after a
        // reset.
        String str2 = this.planCodes[0];
        // Loading is shown before the request is enqueued.
        subscriptionActivity.setLoading(true);
        subscriptionActivity.api.purchaseSubscription(AuthHelper.getSessionToken(subscriptionActivity), new PurchaseRequest(str, str2)).enqueue(new BannerCallback(subscriptionActivity, str, 12, false));
    }
}
