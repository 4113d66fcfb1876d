/*
 * Handles the Retrofit results for the AI credit shop, with action 0 for the subscription-status
 * request that shows the balance and any other value for a credit purchase. Each branch first
 * clears the loading state set before the call. An active subscription is stored on the activity
 * and cached through AuthHelper, and a failed status request falls back to that cache to show an
 * offline balance; a purchase reply with a payment URL opens it in an outside viewer.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.renromex.obd2.activities.AICreditShopActivity;
import com.renromex.obd2.api.responses.PaymentResponse;
import com.renromex.obd2.api.responses.SubscriptionStatusResponse;
import com.renromex.obd2.models.subscription.Subscription;

import app.diagnostics.AuthHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callbacks for AICreditShopActivity with action codes.
 *
 * action values:
 *   0 = loadBalance (status request)
 *   1 = purchaseCredit
 */
public final class AICreditCallback implements Callback {

    public final int action;
    public final AICreditShopActivity activity;

    public AICreditCallback(AICreditShopActivity activity, int action) {
        this.action   = action;
        this.activity = activity;
    }

    @Override
    public final void onResponse(Call call, Response response) {
        AICreditShopActivity a = activity;
        switch (action) {
            case 0: {   // loadBalance
                a.setLoadingState(false);
                // Only a response with a body reaches the subscription check; HTTP errors show a
                // toast and leave the content layout as it was.
                if (response.isSuccessful() && response.body() != null) {
                    SubscriptionStatusResponse statusResp = (SubscriptionStatusResponse) response.body();
                    if (statusResp.success && statusResp.hasActiveSubscription()) {
                        Subscription subscription = statusResp.subscription;
                        a.subscription = subscription;
                        a.contentLayout.setVisibility(View.VISIBLE);
                        int remainingQuota = subscription.getRemainingQuota();
                        a.balanceText.setText(String.format("اعتبار فعلی: %d تحلیل", remainingQuota));
                        // Caching here is what lets the onFailure branch still show a balance when
                        // the network is down.
                        AuthHelper.cacheSubscription(a, a.subscription);
                    } else {
                        // A successful reply without an active subscription hides the balance
                        // content rather than showing zero.
                        a.contentLayout.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(a, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {   // purchaseCredit
                a.setLoadingState(false);
                if (response.isSuccessful() && response.body() != null) {
                    PaymentResponse paymentResp = (PaymentResponse) response.body();
                    // Opening the payment page needs both the success flag and a non-null URL;
                    // otherwise the server's message is shown.
                    if (paymentResp.isSuccessful() && paymentResp.getPaymentUrl() != null) {
                        String url = paymentResp.getPaymentUrl();
                        a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        Toast.makeText(a, "بعد از پرداخت، به اپلیکیشن بازگردید", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(a, paymentResp.message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(a, "خطا در ایجاد درخواست پرداخت", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        AICreditShopActivity a = activity;
        switch (action) {
            case 0: {   // loadBalance
                a.setLoadingState(false);
                // With a cached subscription the last known quota is shown marked as offline
                // instead of an error toast, so a cached quota of 5 shows a balance of 5 with the
                // offline suffix.
                if (AuthHelper.hasCachedSubscription(a)) {
                    int credits = AuthHelper.getCachedQuota(a);
                    a.contentLayout.setVisibility(View.VISIBLE);
                    a.balanceText.setText(String.format("اعتبار فعلی: %d تحلیل (آفلاین)", credits));
                } else {
                    Toast.makeText(a, "خطای شبکه: " + t.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            }
            default: {   // purchaseCredit
                a.setLoadingState(false);
                Toast.makeText(a, "خطای شبکه: " + t.getMessage(), Toast.LENGTH_LONG).show();
                break;
            }
        }
    }
}
