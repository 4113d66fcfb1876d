/*
 * Sends the typed discount code for the current plan to the server for checking. It passes the
 * shared code and percent arrays and the dialog views on to DiscountValidateCallback, which
 * updates them when the reply arrives. The shared state is not changed here; only the apply button
 * and the keyboard are touched before the request.
 */
package app.listeners;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renromex.obd2.activities.SubscriptionActivity;
import com.renromex.obd2.api.requests.ValidateDiscountRequest;
import com.google.android.material.textfield.TextInputEditText;

import app.diagnostics.AuthHelper;

public final class ValidateDiscountClickListener implements View.OnClickListener {

    public final SubscriptionActivity activity;
    public final TextInputEditText codeInput;
    public final Button applyButton;
    public final String planId;
    public final String[] appliedCode;
    public final int[] appliedPercent;
    public final int price;
    public final TextView originalPriceView;
    public final TextView discountLabel;
    public final TextView summaryView;
    public final TextView priceSummaryView;
    public final LinearLayout discountSection;

    public ValidateDiscountClickListener(int price, Button applyButton, LinearLayout discountSection, TextView originalPriceView, TextView discountLabel, TextView summaryView, TextView priceSummaryView, SubscriptionActivity activity, TextInputEditText codeInput, String planId, int[] appliedPercent, String[] appliedCode) {
        this.activity = activity;
        this.codeInput = codeInput;
        this.applyButton = applyButton;
        this.planId = planId;
        this.appliedCode = appliedCode;
        this.appliedPercent = appliedPercent;
        this.price = price;
        this.originalPriceView = originalPriceView;
        this.discountLabel = discountLabel;
        this.summaryView = summaryView;
        this.priceSummaryView = priceSummaryView;
        this.discountSection = discountSection;
    }

    @Override
    public final void onClick(View view) {
        SubscriptionActivity subscriptionActivity = this.activity;
        TextInputEditText textInputEditText = this.codeInput;
        // Normalises the code, e.g. ' save10 ' becomes 'SAVE10'; a null Editable is treated as
        // empty.
        String code = textInputEditText.getText() != null ? textInputEditText.getText().toString().trim().toUpperCase() : "";
        // An empty code only flags the field and sends no request.
        if (code.isEmpty()) {
            textInputEditText.setError("کد تخفیف را وارد کنید");
            return;
        }
        // The string input_method is the value of Context.INPUT_METHOD_SERVICE; the keyboard is
        // hidden only when the manager is available.
        InputMethodManager systemService = (InputMethodManager) subscriptionActivity.getSystemService("input_method");
        if (systemService != null) {
            systemService.hideSoftInputFromWindow(textInputEditText.getWindowToken(), 0);
        }
        Button button = this.applyButton;
        // Disabling the button blocks repeat taps while the request is in flight;
        // DiscountValidateCallback re-enables it and restores its label on both a reply and a
        // failure.
        button.setEnabled(false);
        button.setText("...");
        String str = this.planId;
        // Arguments bind by position, so this.discountLabel goes into the callback's
        // priceSummaryView parameter and this.priceSummaryView into its discountLabel parameter.
        // The code is passed so that the callback stores exactly what was sent.
        subscriptionActivity.api.validateDiscountCode(AuthHelper.getSessionToken(subscriptionActivity), new ValidateDiscountRequest(code, str)).enqueue(new DiscountValidateCallback(this.price, this.applyButton, this.discountSection, this.originalPriceView, this.discountLabel, this.summaryView, this.priceSummaryView, subscriptionActivity, textInputEditText, code, this.appliedPercent, this.appliedCode));
    }
}
