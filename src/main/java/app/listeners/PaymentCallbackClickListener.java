/*
 * Click handler for the payment result screen whose mode picks one of two exits: on to the
 * shipping details or back to subscriptions. Both exits close the current activity after starting
 * the next one.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.renromex.obd2.activities.PaymentCallbackActivity;
import com.renromex.obd2.activities.ShippingInfoActivity;
import com.renromex.obd2.activities.SubscriptionActivity;

public final class PaymentCallbackClickListener implements View.OnClickListener {

    // 0: go to shipping info, otherwise: back to subscription
    public final int mode;
    public final PaymentCallbackActivity activity;

    public PaymentCallbackClickListener(PaymentCallbackActivity paymentCallbackActivity, int i) {
        this.mode = i;
        this.activity = paymentCallbackActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                PaymentCallbackActivity paymentCallbackActivity = this.activity;
                // Records in the private session preferences that the shipping prompt has been
                // shown; apply() writes asynchronously, so it does not block the click.
                paymentCallbackActivity.getSharedPreferences("RenroMexSession", Context.MODE_PRIVATE).edit().putBoolean("quarterly_shipping_prompted", true).apply();
                Intent intent = new Intent(paymentCallbackActivity, ShippingInfoActivity.class);
                intent.putExtra("from_payment", true);
                paymentCallbackActivity.startActivity(intent);
                paymentCallbackActivity.finish();
                return;
            default:
                PaymentCallbackActivity paymentCallbackActivity2 = this.activity;
                Intent intent2 = new Intent(paymentCallbackActivity2, SubscriptionActivity.class);
                // CLEAR_TOP reuses an existing SubscriptionActivity in the task and finishes the
                // activities above it, with NEW_TASK added alongside; finish() then drops this
                // screen as well.
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                paymentCallbackActivity2.startActivity(intent2);
                paymentCallbackActivity2.finish();
                return;
        }
    }
}
