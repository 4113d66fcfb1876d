/*
 * Button handler for a subscription dialog whose mode picks either closing the dialog and
 * reloading the subscription, or opening the shipping form.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.renromex.obd2.activities.ShippingInfoActivity;
import com.renromex.obd2.activities.SubscriptionActivity;

public final class SubscriptionDialogClickListener implements DialogInterface.OnClickListener {

    // 0: dismiss and reload, otherwise: open shipping info
    public final int mode;
    public final SubscriptionActivity activity;

    public SubscriptionDialogClickListener(SubscriptionActivity subscriptionActivity, int i) {
        this.mode = i;
        this.activity = subscriptionActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                SubscriptionActivity subscriptionActivity = this.activity;
                // The dialog is closed first and the subscription state is then reloaded on the
                // same activity.
                dialogInterface.dismiss();
                subscriptionActivity.loadSubscription();
                return;
            default:
                SubscriptionActivity subscriptionActivity2 = this.activity;
                // Starts the shipping screen on top without finishing SubscriptionActivity, so
                // pressing back returns to it.
                subscriptionActivity2.startActivity(new Intent(subscriptionActivity2, ShippingInfoActivity.class));
                return;
        }
    }
}
