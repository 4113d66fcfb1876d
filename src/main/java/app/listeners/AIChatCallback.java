/*
 * Handles the Retrofit results for the AI chat screen, with one instance per request and the
 * action code choosing the branch: sending a message (0), loading history (1) or closing the
 * session (any other value). Each branch casts the body to its own response type and writes
 * straight into the activity's public state, such as the adapter's list, the remaining-message
 * count and the input and label views. The close branch finishes the activity on success and on
 * failure alike, so leaving does not depend on the server's answer.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.renromex.obd2.activities.AIChatActivity;
import com.renromex.obd2.api.responses.ChatHistoryResponse;
import com.renromex.obd2.api.responses.ChatMessageResponse;
import com.renromex.obd2.models.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import app.ui.ChatAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callbacks for AIChatActivity.
 *
 * action values:
 *   0 = sendMessage
 *   1 = loadHistory
 *   2 = closeSession
 */
public final class AIChatCallback implements Callback {

    /**
     * Picks the branch in both callbacks; the body is cast per branch, so an action paired with a
     * call of another response type throws ClassCastException.
     */
    public final int action;
    public final AIChatActivity activity;

    public AIChatCallback(AIChatActivity activity, int action) {
        this.action   = action;
        this.activity = activity;
    }

    @Override
    public final void onResponse(Call call, Response response) {
        AIChatActivity a = activity;
        switch (action) {
            case 0: {   // sendMessage
                // Cleared before the success check so the send controls come back on server errors
                // too; onFailure does the same for network errors.
                a.setSendingState(false);
                if (response.isSuccessful() && response.body() != null
                        && ((ChatMessageResponse) response.body()).success) {
                    ChatMessageResponse resp = (ChatMessageResponse) response.body();
                    a.chatAdapter.addMessage(new ChatMessage("assistant", resp.aiResponse));
                    a.scrollToBottom();
                    // Taken from the server on each successful reply rather than counted down
                    // locally, then shown by updateRemainingLabel.
                    a.remainingMessages = resp.remainingMessages;
                    a.updateRemainingLabel();

                    // A closed session hides the input and marks the screen busy, so no further
                    // sends go through here; leaving still confirms the credit.
                    if (resp.sessionClosed) {
                        a.busy = true;
                        a.inputContainer.setVisibility(View.GONE);
                        a.remainingLabel.setText("این session بسته شد");
                        a.remainingLabel.setBackgroundColor(0xFF757575);
                    }
                } else {
                    // A body that is present but unsuccessful supplies the server's own message; a
                    // null body, as on an HTTP error, falls back to the fixed text.
                    Toast.makeText(a, response.body() != null ? ((ChatMessageResponse) response.body()).message : "خطا در ارسال پیام", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 1: {   // loadHistory
                if (response.isSuccessful() && response.body() != null
                        && ((ChatHistoryResponse) response.body()).success) {
                    ChatAdapter adapter = a.chatAdapter;
                    List<ChatMessage> history = ((ChatHistoryResponse) response.body()).messages;
                    ArrayList<ChatMessage> items = adapter.messages;
                    // Replaces rather than appends, so loading history twice shows it once; a null
                    // history leaves the list empty, while a failed load keeps the current rows
                    // untouched.
                    items.clear();
                    if (history != null) {
                        items.addAll(history);
                    }
                    adapter.notifyDataSetChanged();
                    a.scrollToBottom();
                }
                break;
            }
            default: {   // closeSession
                a.finish();
                break;
            }
        }
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        AIChatActivity a = activity;
        switch (action) {
            case 0:
                a.setSendingState(false);
                Toast.makeText(a, "خطای شبکه: " + t.getMessage(), Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(a, "خطا در بارگذاری تاریخچه", Toast.LENGTH_SHORT).show();
                break;
            default:
                a.finish();
                break;
        }
    }
}
