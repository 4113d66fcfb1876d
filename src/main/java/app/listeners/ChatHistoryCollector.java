/*
 * Adds one session's text to a report that several chat-history requests fill together, and shares
 * the report when the last request finishes. All collectors for one report use the same
 * StringBuilder as their lock and the same one-element counter, so the append and the decrement
 * happen as one step. A failed or unsuccessful call still appends the session preview, so every
 * session appears in the report.
 */
package app.listeners;

import com.renromex.obd2.activities.AIDiagnosisInputActivity;
import com.renromex.obd2.api.responses.ChatHistoryResponse;
import com.renromex.obd2.api.responses.ChatSessionsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ChatHistoryCollector implements Callback {
    public final AIDiagnosisInputActivity activity;
    public final StringBuilder builder;
    public final ChatSessionsResponse.SessionSummary session;
    /**
     * This is a single-element array so that all collectors decrement one shared count; with a
     * count of 3, the third callback to finish brings it to 0 and is the only one that posts the
     * share.
     */
    public final int[] pendingCount;

    public ChatHistoryCollector(AIDiagnosisInputActivity activity, StringBuilder reportBuilder, ChatSessionsResponse.SessionSummary session, int[] counter) {
        this.activity = activity;
        this.builder = reportBuilder;
        this.session = session;
        this.pendingCount = counter;
    }

    @Override
    public final void onFailure(Call call, Throwable throwable) {
        synchronized (this.builder) {
            builder.append(AIDiagnosisInputActivity.buildSessionPreview(activity, session));
            int remaining = --pendingCount[0];
            if (remaining == 0) {
                activity.runOnUiThread(new ShowChatHistoryRunnable(this, builder, 1));
            }
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        synchronized (this.builder) {
            if (response.isSuccessful() && response.body() != null && ((ChatHistoryResponse) response.body()).success) {
                // Sessions are appended in the order their calls complete, not the order they were
                // requested.
                builder.append(AIDiagnosisInputActivity.buildSessionText(activity, session, ((ChatHistoryResponse) response.body()).messages));
            } else {
                builder.append(AIDiagnosisInputActivity.buildSessionPreview(activity, session));
            }
            
            int remaining = --pendingCount[0];
            if (remaining == 0) {
                activity.runOnUiThread(new ShowChatHistoryRunnable(this, builder, 0));
            }
        }
    }
}
