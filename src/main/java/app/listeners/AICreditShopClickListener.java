/*
 * Maps taps on the three credit packages to the shop's purchase confirmation: action 0 asks about
 * package 1, action 1 about package 2, and any other value about package 3.
 */
package app.listeners;

import android.view.View;

import com.renromex.obd2.activities.AICreditShopActivity;

/**
 * Click listeners for AICreditShopActivity.
 */
public final class AICreditShopClickListener implements View.OnClickListener {

    public final int action;           // 0=package 1, 1=package 2, other=package 3
    public final AICreditShopActivity activity;

    public AICreditShopClickListener(AICreditShopActivity activity, int action) {
        this.action   = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AICreditShopActivity a = activity;
        switch (action) {
            case 0: a.showPurchaseConfirm(1); break;
            case 1: a.showPurchaseConfirm(2); break;
            default: a.showPurchaseConfirm(3); break;
        }
    }
}
