/*
 * Handles the server's answer to a discount-code check. On acceptance it records the code and
 * percent in the shared one-element arrays, shows the reduced price and locks the input; otherwise
 * it shows a toast. Either way it first restores the apply button that
 * ValidateDiscountClickListener disabled.
 */
package app.listeners;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renromex.obd2.activities.SubscriptionActivity;
import com.renromex.obd2.api.responses.DiscountValidateResponse;
import com.google.android.material.textfield.TextInputEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class DiscountValidateCallback implements Callback {
    public final SubscriptionActivity activity;
    public final Button applyButton;
    public final String[] appliedCode;
    public final String discountCode;
    public final int[] appliedPercent;
    public final int price;
    public final TextView originalPriceView;
    public final TextView priceSummaryView;
    public final TextView summaryView;
    public final TextView discountLabel;
    public final LinearLayout discountSection;
    public final TextInputEditText codeInput;

    /**
     * discountCode is the trimmed, upper-cased code that was sent, kept so that the accepted
     * value, not any later edit of the field, is what gets stored.
     */
    public DiscountValidateCallback(int price, Button btnApply, LinearLayout discountSection,
                             TextView originalPriceView, TextView priceSummaryView,
                             TextView summaryView, TextView discountLabel,
                             SubscriptionActivity activity, TextInputEditText codeInput,
                             String discountCode, int[] appliedPercent, String[] appliedCode) {
        this.activity = activity;
        this.applyButton = btnApply;
        this.appliedCode = appliedCode;
        this.discountCode = discountCode;
        this.appliedPercent = appliedPercent;
        this.price = price;
        this.originalPriceView = originalPriceView;
        this.priceSummaryView = priceSummaryView;
        this.summaryView = summaryView;
        this.discountLabel = discountLabel;
        this.discountSection = discountSection;
        this.codeInput = codeInput;
    }

    @Override
    public void onResponse(Call call, Response response) {
        applyButton.setEnabled(true);
        applyButton.setText("اعمال");
        // Needs a 2xx status, a parsed body and its success flag; for a non-2xx reply Retrofit's
        // body() is null, which falls through to the toast below.
        if (response.isSuccessful() && response.body() != null && ((DiscountValidateResponse) response.body()).success) {
            int pct = ((DiscountValidateResponse) response.body()).discountPct;
            appliedCode[0] = discountCode;
            appliedPercent[0] = pct;
            // Rounded price after the discount, e.g. price 99999 at pct 10: 99999*90/100.0 =
            // 89999.1, rounded to 89999; pct 0 leaves the price unchanged.
            int discounted = (int) Math.round(price * (100 - pct) / 100.0);

            originalPriceView.setText(String.format("%,d تومان", price));
            originalPriceView.setVisibility(View.VISIBLE);
            priceSummaryView.setText(String.format("%,d تومان", discounted));

            summaryView.setText(pct + "٪ تخفیف");
            summaryView.setVisibility(View.VISIBLE);
            discountLabel.setText("کد " + pct + "٪ اعمال شد ✓");

            discountSection.setVisibility(View.VISIBLE);
            // Hiding apply and disabling the field stop a second validation while a code is
            // applied; the reset listener restores both.
            applyButton.setVisibility(View.GONE);
            codeInput.setEnabled(false);
            return;
        }
        // Uses the server's message when a body exists, as in a reply whose success flag is false;
        // otherwise it falls back to a fixed invalid-code text.
        String msg = response.body() != null ? ((DiscountValidateResponse) response.body()).message : "کد تخفیف نامعتبر است";
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        applyButton.setEnabled(true);
        applyButton.setText("اعمال");
        Toast.makeText(activity, "خطای شبکه: " + t.getMessage(), Toast.LENGTH_LONG).show();
    }
}
