/*
 * Lets the keyboard's send action submit the message on either chat screen, casting the stored
 * host to AIChatActivity for action 0 and to SupportChatActivity otherwise.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.activity.BaseActivity;

import com.renromex.obd2.activities.AIChatActivity;
import com.renromex.obd2.activities.SupportChatActivity;

public final class EditorActionHandler implements TextView.OnEditorActionListener {

    /**
     * Must match the host's actual class, since the cast in onEditorAction throws
     * ClassCastException for a mismatched pair.
     */
    public final int action;               // 0=AIChatActivity, other=SupportChatActivity
    public final BaseActivity host;

    public EditorActionHandler(BaseActivity activity, int action) {
        this.action = action;
        this.host   = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        BaseActivity owner = this.host;
        // Only IME_ACTION_SEND is consumed; returning false for other actions, such as done or
        // next, leaves them to the editor's default handling.
        boolean consumed = false;
        switch (action) {
            case 0: {
                AIChatActivity a = (AIChatActivity) owner;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    a.sendMessage();
                    consumed = true;
                }
                break;
            }
            default: {
                SupportChatActivity a = (SupportChatActivity) owner;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    a.sendMessage();
                    consumed = true;
                }
                break;
            }
        }
        return consumed;
    }
}
