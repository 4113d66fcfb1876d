/*
 * Routes clicks on the AI chat screen to the activity, with action 0 closing the chat through
 * closeChat and any other value sending the typed message.
 */
package app.listeners;

import android.view.View;

import com.renromex.obd2.activities.AIChatActivity;

/**
 * Click listeners for AIChatActivity.
 */
public final class AIChatClickListener implements View.OnClickListener {

    public final int action;           // 0=back/close, other=send
    public final AIChatActivity activity;

    public AIChatClickListener(AIChatActivity activity, int action) {
        this.action   = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AIChatActivity a = activity;
        switch (action) {
            case 0: a.closeChat(); break;
            default: a.sendMessage(); break;
        }
    }
}
