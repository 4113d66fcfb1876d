/*
 * Maps a button's mode to an action on the subscription screen: mode 0 closes it, and the other
 * modes open the plan dialog for a fixed plan id.
 */
package app.listeners;

import android.view.View;

import com.renromex.obd2.activities.SubscriptionActivity;

public final class SubscriptionPlanClickListener implements View.OnClickListener {

    // 0: close, 1: bronze, 2: silver, otherwise: gold
    public final int mode;
    public final SubscriptionActivity activity;

    public SubscriptionPlanClickListener(SubscriptionActivity subscriptionActivity, int i) {
        this.mode = i;
        this.activity = subscriptionActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                this.activity.showPlanDialog("BRONZE");
                return;
            case 2:
                this.activity.showPlanDialog("SILVER");
                return;
            // Any mode other than 0, 1 or 2 lands here, so an unexpected value opens the GOLD
            // dialog.
            default:
                this.activity.showPlanDialog("GOLD");
                return;
        }
    }
}
