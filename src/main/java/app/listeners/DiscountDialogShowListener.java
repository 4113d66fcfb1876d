/*
 * Attaches the click handlers of a discount-and-purchase dialog once it is on screen, giving the
 * same two shared arrays and view references to a purchase, a validate and a reset listener.
 * Validation writes the accepted code and percent into the arrays and reset clears them. Purchase
 * reads the code slot at tap time, so the three listeners stay consistent without referring to
 * each other.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renromex.obd2.activities.SubscriptionActivity;
import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Wires the purchase, apply and clear buttons once the dialog is shown. appliedCode and
 * appliedPercent are one-element arrays shared by all three listeners. Writes from validation or
 * reset are therefore what the purchase click reads later.
 */
public final class DiscountDialogShowListener implements DialogInterface.OnShowListener {

    public final SubscriptionActivity activity;
    public final AlertDialog dialog;
    public final String planId;
    public final String[] appliedCode;
    public final Button applyButton;
    public final TextInputEditText codeInput;
    public final int[] appliedPercent;
    public final int price;
    public final TextView discountLabel;
    public final TextView summaryView;
    public final TextView priceSummaryView;
    public final TextView totalView;
    public final LinearLayout discountSection;
    public final Button clearButton;

    /**
     * Stores references only; nothing is wired until onShow runs, because an AlertDialog's
     * getButton yields a button only after the dialog has been shown.
     */
    public DiscountDialogShowListener(SubscriptionActivity activity, AlertDialog dialog, String planId, String[] appliedCode, Button applyButton, TextInputEditText codeInput, int[] appliedPercent, int price, TextView discountLabel, TextView summaryView, TextView priceSummaryView, TextView totalView, LinearLayout discountSection, Button clearButton) {
        this.activity = activity;
        this.dialog = dialog;
        this.planId = planId;
        this.appliedCode = appliedCode;
        this.applyButton = applyButton;
        this.codeInput = codeInput;
        this.appliedPercent = appliedPercent;
        this.price = price;
        this.discountLabel = discountLabel;
        this.summaryView = summaryView;
        this.priceSummaryView = priceSummaryView;
        this.totalView = totalView;
        this.discountSection = discountSection;
        this.clearButton = clearButton;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        SubscriptionActivity subscriptionActivity = this.activity;
        // Setting the listener directly on the positive button means a tap runs
        // PurchaseClickListener, which dismisses the dialog itself before starting the purchase.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PurchaseClickListener(subscriptionActivity, this.dialog, this.planId, this.appliedCode));
        // Arguments bind by position, so the four views passed after discountSection fill
        // ValidateDiscountClickListener's originalPriceView, discountLabel, summaryView and
        // priceSummaryView slots in that order.
        this.applyButton.setOnClickListener(new ValidateDiscountClickListener(this.price, this.applyButton, this.discountSection, this.discountLabel, this.summaryView, this.priceSummaryView, this.totalView, subscriptionActivity, this.codeInput, this.planId, this.appliedPercent, this.appliedCode));
        // ResetDiscountClickListener also binds by position, so discountLabel, summaryView and
        // priceSummaryView here fill its summaryView, priceSummaryView and discountLabel slots.
        this.clearButton.setOnClickListener(new ResetDiscountClickListener(this.appliedCode, this.appliedPercent, this.codeInput, this.discountSection, this.applyButton, this.discountLabel, this.summaryView, this.price, this.priceSummaryView));
    }
}
