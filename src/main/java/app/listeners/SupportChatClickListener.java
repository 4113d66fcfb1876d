/*
 * Routes taps on the support chat screen: action 0 closes the screen with finish, and any other
 * action sends the typed message through the activity's sendMessage. The listener keeps no state
 * beyond the action code and the activity.
 */
package app.listeners;

import android.view.View;

import com.renromex.obd2.activities.SupportChatActivity;

/**
 * Click listeners for SupportChatActivity.
 */
public final class SupportChatClickListener implements View.OnClickListener {

    public final int action;                       // 0=back, other=send
    public final SupportChatActivity activity;

    public SupportChatClickListener(SupportChatActivity activity, int action) {
        this.action   = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SupportChatActivity a = activity;
        switch (action) {
            case 0:     // back
                a.finish();
                break;
            default:    // send
                a.sendMessage();
                break;
        }
    }
}
