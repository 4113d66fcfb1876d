/*
 * Handles the buttons of a dialog on the activation-code screen. Mode 0 opens the login screen and
 * leaves the activation screen open underneath it, while any other mode moves to the subscription
 * screen and closes the activation screen.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.renromex.obd2.LoginActivity;
import com.renromex.obd2.activities.ActivationCodeActivity;
import com.renromex.obd2.activities.SubscriptionActivity;

public final class AuthDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;

    public final ActivationCodeActivity activity;

    public AuthDialogClickListener(ActivationCodeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ActivationCodeActivity activity = this.activity;
        switch (mode) {
            case 0:
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                return;
            default:
                Intent subIntent = new Intent(activity, SubscriptionActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, a subscription screen already in the task is
                // brought forward and the activities above it are removed, instead of a second
                // copy being stacked.
                subIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(subIntent);
                activity.finish();
                return;
        }
    }
}
