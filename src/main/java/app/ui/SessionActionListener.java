/*
 * Handles two session-row buttons with one class, picked by constructor: mode 0 for the selection
 * checkbox and mode 1 for the delete button. The session field holds a SessionViewHolder in mode 0
 * and a SessionSummary in mode 1, and onClick casts it by mode, so the two must stay paired. Mode
 * 0 toggles selection through the adapter. Mode 1 asks for confirmation on the host activity
 * before handing the session and its position to DeleteSessionClickListener.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import app.listeners.ChatSessionsCallback;
import app.listeners.DeleteSessionClickListener;

import com.renromex.obd2.activities.AIDiagnosisInputActivity;
import com.renromex.obd2.api.responses.ChatSessionsResponse;

public final class SessionActionListener
implements View.OnClickListener {
    public final int mode;
    public final SessionHistoryAdapter adapter;
    public final int position;
    public final Object session;

    public SessionActionListener(SessionHistoryAdapter sessionHistoryAdapter, int position, SessionViewHolder sessionViewHolder) {
        this.mode = 0;
        this.adapter = sessionHistoryAdapter;
        this.position = position;
        this.session = sessionViewHolder;
    }

    public SessionActionListener(SessionHistoryAdapter sessionHistoryAdapter, ChatSessionsResponse.SessionSummary sessionSummary, int position) {
        this.mode = 1;
        this.adapter = sessionHistoryAdapter;
        this.session = sessionSummary;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        int position = this.position;
        Object target = this.session;
        SessionHistoryAdapter sessionHistoryAdapter = this.adapter;
        switch (this.mode) {
            case 0: {
                sessionHistoryAdapter.toggleSelection(position, (SessionViewHolder)target);
                return;
            }
            default: {
                // Without a deleteHost the click does nothing. Its target must be a
                // ChatSessionsCallback, whose activity hosts the dialog.
                if (sessionHistoryAdapter.deleteHost != null) {
                    ChatSessionsCallback callback = (ChatSessionsCallback)sessionHistoryAdapter.deleteHost.target;
                    AIDiagnosisInputActivity activity = callback.activity;
                    // Deletion only runs from the positive button; a null negative listener lets
                    // that button just dismiss the dialog.
                    new AlertDialog.Builder(activity).setTitle("\u062d\u0630\u0641 \u062a\u0634\u062e\u06cc\u0635").setMessage("\u0622\u06cc\u0627 \u0645\u0637\u0645\u0626\u0646 \u0647\u0633\u062a\u06cc\u062f\u061f \u0627\u06cc\u0646 \u062a\u0634\u062e\u06cc\u0635 \u0627\u0632 \u062a\u0627\u0631\u06cc\u062e\u0686\u0647 \u062d\u0630\u0641 \u062e\u0648\u0627\u0647\u062f \u0634\u062f.").setPositiveButton("\u062d\u0630\u0641", new DeleteSessionClickListener(activity, (ChatSessionsResponse.SessionSummary)target, position)).setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641", null).show();
                }
                return;
            }
        }
    }
}
