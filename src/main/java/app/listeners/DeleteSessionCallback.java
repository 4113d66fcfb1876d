package app.listeners;

import android.widget.Toast;

import com.renromex.obd2.activities.AIDiagnosisInputActivity;
import com.renromex.obd2.api.responses.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.ui.SessionHistoryAdapter;

/**
 * Result of deleting a session. On success that session's row is removed, wherever it now stands.
 */
public final class DeleteSessionCallback implements Callback {
    public final AIDiagnosisInputActivity activity;
    public final int position;
    private final Object session;

    public DeleteSessionCallback(AIDiagnosisInputActivity activity, Object session, int i) {
        this.activity = activity;
        this.session = session;
        this.position = i;
    }

    @Override // retrofit2.Callback
    public final void onFailure(Call call, Throwable th) {
        Toast.makeText(this.activity, "خطای شبکه در حذف", Toast.LENGTH_SHORT).show();
    }

    @Override // retrofit2.Callback
    public final void onResponse(Call call, Response response) {
        AIDiagnosisInputActivity activity = this.activity;
        // A failed HTTP status, an empty body or success == false are all reported as a delete
        // error, and the list is left unchanged.
        if (!response.isSuccessful() || response.body() == null || !((BaseResponse) response.body()).success) {
            Toast.makeText(activity, "خطا در حذف", Toast.LENGTH_SHORT).show();
            return;
        }
        SessionHistoryAdapter sessionHistoryAdapter = activity.historyAdapter;
        if (sessionHistoryAdapter != null) {
            // The session's current index is looked up when the response arrives, since
            // earlier removals shift the rows below them without rebinding their positions.
            int i = sessionHistoryAdapter.sessions.indexOf(this.session);
            if (i >= 0) {
                sessionHistoryAdapter.sessions.remove(i);
                sessionHistoryAdapter.notifyItemRemoved(i);
            }
        }
        Toast.makeText(activity, "تشخیص حذف شد", Toast.LENGTH_SHORT).show();
    }
}
