/*
 * Runs when the purchase confirmation dialog is answered: it marks the shop as loading, builds a
 * BuyCreditRequest for the stored amount and sends it with the saved auth token, leaving the reply
 * to AICreditCallback with action 1.
 */
package app.listeners;

import android.content.DialogInterface;

import com.renromex.obd2.activities.AICreditShopActivity;
import com.renromex.obd2.api.requests.BuyCreditRequest;

import app.diagnostics.AuthHelper;

/**
 * Dialog listener for credit purchase confirmation in AICreditShopActivity.
 */
public final class BuyCreditDialogListener implements DialogInterface.OnClickListener {

    public final AICreditShopActivity activity;
    public final int creditAmount;

    public BuyCreditDialogListener(AICreditShopActivity activity, int creditAmount) {
        this.activity     = activity;
        this.creditAmount = creditAmount;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AICreditShopActivity a = activity;
        // Set before enqueueing; AICreditCallback clears it in both its response and failure paths
        // for the purchase action.
        a.setLoadingState(true);
        String auth     = AuthHelper.getAuthToken(a);
        BuyCreditRequest req = new BuyCreditRequest(creditAmount);
        a.api.buyAICredit(auth, req).enqueue(new AICreditCallback(a, 1));
    }
}
