/*
 * Handles a tap on a session row. While any row is selected, the tap toggles this row instead.
 * Otherwise, if the adapter has a callbackHost, it opens AIChatActivity from that host's activity
 * for this session in read-only mode.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.listeners.ChatSessionsCallback;

import com.renromex.obd2.activities.AIChatActivity;
import com.renromex.obd2.api.responses.ChatSessionsResponse;

public final class SessionClickListener
implements View.OnClickListener {
    public final SessionHistoryAdapter adapter;
    public final int position;
    public final SessionViewHolder holder;
    public final ChatSessionsResponse.SessionSummary session;

    public SessionClickListener(SessionHistoryAdapter sessionHistoryAdapter, int position, SessionViewHolder sessionViewHolder, ChatSessionsResponse.SessionSummary sessionSummary) {
        this.adapter = sessionHistoryAdapter;
        this.position = position;
        this.holder = sessionViewHolder;
        this.session = sessionSummary;
    }

    @Override
    public void onClick(View view) {
        // Counts set flags in the adapter's shared selection array, the same array that
        // toggleSelection flips.
        boolean[] selectedFlags = this.adapter.selected;
        int selectedCount = 0;
        for (boolean isSelected : selectedFlags) {
            if (isSelected) {
                selectedCount++;
            }
        }
        // While a selection is active, clicks toggle selection instead of opening the session.
        if (selectedCount > 0) {
            this.adapter.toggleSelection(this.position, this.holder);
            return;
        }
        // With no callbackHost set and nothing selected, the tap has no effect.
        if (this.adapter.callbackHost != null) {
            ChatSessionsCallback callback = (ChatSessionsCallback)this.adapter.callbackHost.target;
            Context context = callback.activity;
            Intent intent = new Intent(context, AIChatActivity.class);
            intent.putExtra("session_id", this.session.id);
            intent.putExtra("read_only", true);
            context.startActivity(intent);
        }
    }
}
