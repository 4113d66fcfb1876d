/*
 * Handles the support chat's message requests, with action 0 for the first full load after a
 * ticket is found and any other value for a poll. Both paths append to the activity's shared
 * messages list, notify its adapter and advance lastMessageId, then call schedulePoll in response
 * and failure alike, so each request leads to the next poll. An empty first load shows a local
 * welcome item instead; a poll adds only messages whose id is not already listed.
 */
package app.listeners;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.renromex.obd2.activities.SupportChatActivity;
import com.renromex.obd2.api.responses.SupportMessagesResponse;
import com.renromex.obd2.models.SupportMessage;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for loading support messages and polling for new ones.
 */
public final class SupportMessagesCallback implements Callback<SupportMessagesResponse> {

    public final int action;       // 0=loadAll, other=poll
    public final SupportChatActivity activity;

    public SupportMessagesCallback(SupportChatActivity activity, int action) {
        this.action   = action;
        this.activity = activity;
    }

    @Override
    public final void onResponse(Call<SupportMessagesResponse> call, Response<SupportMessagesResponse> response) {
        SupportChatActivity a = activity;
        switch (action) {
            case 0: {   // loadAllMessages
                Log.d("SupportChat", "loadAllMessages HTTP=" + response.code());
                a.progressBar.setVisibility(View.GONE);
                if (!response.isSuccessful()) {
                    // The error body is read only for logging; a read failure throws IOException,
                    // which is caught so the poll below is still scheduled.
                    try { Log.e("SupportChat", "loadAllMessages errorBody: "
                            + (response.errorBody() != null ? response.errorBody().string() : "null")); }
                    catch (IOException e) { Log.e("SupportChat", "errorBody read failed", e); }
                }
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    List<SupportMessage> msgs = response.body().messages;
                    Log.d("SupportChat", "loadAllMessages got " + (msgs != null ? msgs.size() : 0) + " messages");
                    if (msgs != null && !msgs.isEmpty()) {
                        // Appends rather than replaces, then lastMessageId takes the id of the
                        // final item in the server's order, so a reply ending with message 42 sets
                        // it to 42.
                        a.messages.addAll(msgs);
                        a.adapter.notifyDataSetChanged();
                        a.lastMessageId = msgs.get(msgs.size() - 1).id;
                        a.scrollToBottom();
                    } else {
                        // Welcome message
                        SupportMessage welcome = new SupportMessage();
                        welcome.sender    = "admin";
                        welcome.message   = "سلام! به پشتیبانی AutoScan خوش آمدید 👋\n\nسوال یا مشکل خود را بنویسید، کارشناسان ما در اسرع وقت پاسخ خواهند داد.";
                        welcome.time_str  = "";
                        a.messages.add(welcome);
                        // Position 0 is correct only while the list was empty before the add. The
                        // welcome item sets no id, so lastMessageId is unchanged.
                        a.adapter.notifyItemInserted(0);
                    }
                }
                // Start polling regardless of success
                a.schedulePoll();
                break;
            }

            default: {   // poll
                if (!response.isSuccessful()) {
                    Log.w("SupportChat", "poll HTTP=" + response.code());
                }
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    List<SupportMessage> msgs = response.body().messages;
                    if (msgs != null && !msgs.isEmpty()) {
                        Log.d("SupportChat", "poll got " + msgs.size() + " new messages");
                        // Defaults to scrolling when the list has no layout manager to ask.
                        boolean wouldAutoScroll = true;
                        LinearLayoutManager llm = (LinearLayoutManager) a.messageList.getLayoutManager();
                        if (llm != null) {
                            // Auto-scroll only when the last item is fully visible
                            int lastPos = llm.findLastCompletelyVisibleItemPosition();
                            // Measured before the new items are added: with 10 listed messages the
                            // user counts as at the bottom only if position 9 is fully visible, so
                            // reading older messages is not interrupted by a jump.
                            wouldAutoScroll = (lastPos >= a.messages.size() - 1);
                        }

                        for (SupportMessage msg : msgs) {
                            // The user's own sent message is already listed under its id.
                            boolean listed = false;
                            for (SupportMessage shown : a.messages) listed |= shown.id == msg.id;
                            // Advanced before the duplicate skip, so an already listed message
                            // still moves the poll cursor; Math.max keeps it from moving back in
                            // an unordered batch, so ids 7 then 5 leave it at 7.
                            a.lastMessageId = Math.max(a.lastMessageId, msg.id);
                            if (listed) continue;
                            a.messages.add(msg);
                            // Notified per item at its new last position so each row is inserted
                            // without rebinding the others.
                            a.adapter.notifyItemInserted(a.messages.size() - 1);
                        }
                        if (wouldAutoScroll) a.scrollToBottom();
                    }
                }
                // Always reschedule
                a.schedulePoll();
                break;
            }
        }
    }

    @Override
    public final void onFailure(Call<SupportMessagesResponse> call, Throwable t) {
        SupportChatActivity a = activity;
        switch (action) {
            case 0:
                Log.e("SupportChat", "loadAllMessages onFailure: " + t.getMessage(), t);
                a.progressBar.setVisibility(View.GONE);
                // A failed first load still starts polling, so messages can appear later without
                // reopening the screen; in this case no welcome item is shown.
                a.schedulePoll();
                break;
            default:
                Log.w("SupportChat", "poll onFailure: " + t.getMessage());
                // Failures reschedule just as successes do, so polling carries on through network
                // outages.
                a.schedulePoll();
                break;
        }
    }
}
