package app.listeners;

import android.widget.Toast;

import com.renromex.obd2.activities.AIDiagnosisInputActivity;
import com.renromex.obd2.api.responses.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.ui.SessionHistoryAdapter;

/**
 * Result of deleting a session. On success the row at the captured position is removed.
 */
public final class DeleteSessionCallback implements Callback {
    public final AIDiagnosisInputActivity activity;
    public final int position;

    public DeleteSessionCallback(AIDiagnosisInputActivity activity, int i) {
        this.activity = activity;
        this.position = i;
    }

    @Override // retrofit2.Callback
    public final void onFailure(Call call, Throwable th) {
        Toast.makeText(this.activity, "خطای شبکه در حذف", 0).show();
    }

    @Override // retrofit2.Callback
    public final void onResponse(Call call, Response response) {
        AIDiagnosisInputActivity activity = this.activity;
        // A failed HTTP status, an empty body or success == false are all reported as a delete
        // error, and the list is left unchanged.
        if (!response.isSuccessful() || response.body() == null || !((BaseResponse) response.body()).success) {
            Toast.makeText(activity, "خطا در حذف", 0).show();
            return;
        }
        SessionHistoryAdapter sessionHistoryAdapter = activity.sharePresenter;
        if (sessionHistoryAdapter != null) {
            int i = this.position;
            // Precondition: the position must still refer to the same session in the adapter's
            // list when the response arrives, since removal is by index.
            sessionHistoryAdapter.sessions.remove(i);
            sessionHistoryAdapter.notifyItemRemoved(i);
        }
        Toast.makeText(activity, "تشخیص حذف شد", 0).show();
    }
}
