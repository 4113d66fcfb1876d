/*
 * Undoes an applied discount: it clears the shared code and percent slots that validation filled
 * and returns the dialog's views to their undiscounted state.
 */
package app.listeners;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renromex.obd2.activities.SubscriptionActivity;
import com.google.android.material.textfield.TextInputEditText;

public final class ResetDiscountClickListener implements View.OnClickListener {

    public final String[] appliedCode;
    public final int[] appliedPercent;
    public final TextInputEditText codeInput;
    public final LinearLayout discountSection;
    public final Button applyButton;
    public final TextView summaryView;
    public final TextView priceSummaryView;
    public final int price;
    public final TextView discountLabel;

    /**
     * The view fields bind by parameter position, so which view each field holds depends on the
     * caller's argument order.
     */
    public ResetDiscountClickListener(String[] appliedCode, int[] appliedPercent, TextInputEditText codeInput, LinearLayout discountSection, Button applyButton, TextView summaryView, TextView priceSummaryView, int price, TextView discountLabel) {
        this.appliedCode = appliedCode;
        this.appliedPercent = appliedPercent;
        this.codeInput = codeInput;
        this.discountSection = discountSection;
        this.applyButton = applyButton;
        this.summaryView = summaryView;
        this.priceSummaryView = priceSummaryView;
        this.price = price;
        this.discountLabel = discountLabel;
    }

    @Override
    public final void onClick(View view) {
        // Clearing these first means a purchase tapped afterwards sends a null code and reads a
        // zero percent.
        this.appliedCode[0] = null;
        this.appliedPercent[0] = 0;
        this.codeInput.setText("");
        // Re-enables the field and then shows the apply button again, undoing the lock
        // DiscountValidateCallback applies after a successful check.
        this.codeInput.setEnabled(true);
        this.discountSection.setVisibility(View.GONE);
        this.applyButton.setVisibility(View.VISIBLE);
        this.summaryView.setVisibility(View.GONE);
        // Restores the full price with grouping separators, e.g. 150000 becomes 150,000 in a
        // locale that uses commas.
        this.priceSummaryView.setText(String.format("%,d تومان", new Object[]{Integer.valueOf(this.price)}));
        this.discountLabel.setVisibility(View.GONE);
    }
}
