/*
 * Loads the chat-session history list. A failed call only shows a toast. Any response builds a
 * fresh SessionHistoryAdapter, installs it on the activity's history list and wires its hooks back
 * to this callback. An unsuccessful response therefore replaces the old list with an empty one.
 */
package app.listeners;

import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.callbacks.CallbackDispatcher;
import app.ui.SessionHistoryAdapter;

import com.renromex.obd2.activities.AIDiagnosisInputActivity;
import com.renromex.obd2.api.responses.ChatSessionsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ChatSessionsCallback implements Callback {

    public final AIDiagnosisInputActivity activity;

    public ChatSessionsCallback(AIDiagnosisInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Call call, Throwable throwable) {
        Toast.makeText(activity, "خطا در بارگذاری تاریخچه", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onResponse(Call call, Response response) {
        java.util.List<ChatSessionsResponse.SessionSummary> sessions = null;
        if (response.isSuccessful() && response.body() != null && ((ChatSessionsResponse) response.body()).success) {
            sessions = ((ChatSessionsResponse) response.body()).sessions;
        } else {
            sessions = new java.util.ArrayList<>();
        }
        // A successful body can still carry a null sessions field, so the adapter always receives
        // a non-null list.
        if (sessions == null) sessions = new java.util.ArrayList<>();

        SessionHistoryAdapter adapter = new SessionHistoryAdapter(sessions);
        AIDiagnosisInputActivity activity = this.activity;
        activity.historyAdapter = adapter;
        activity.historyList.setLayoutManager(new LinearLayoutManager(activity));
        activity.historyList.setAdapter(activity.historyAdapter);
        SessionHistoryAdapter historyAdapter = activity.historyAdapter;
        // PlatformTaskHelper casts callbackHost.target to ChatSessionsCallback to reach the
        // activity, so this host must keep targeting a ChatSessionsCallback.
        historyAdapter.callbackHost = new CallbackDispatcher(4, this);
        historyAdapter.presenter = new PlatformTaskHelper(0);
        historyAdapter.detailHost = new CallbackDispatcher(4, this);
        historyAdapter.deleteHost = new CallbackDispatcher(4, this);
    }
}
