/*
 * Handles the start of an AI diagnosis chat and the credit rollback that follows a failed start.
 * Mode 0 receives the start-chat call: on success it opens the chat screen, and otherwise it
 * reports the error and sends a rollback request for activity.creditLogId. Mode 1 receives that
 * rollback call and passes its outcome to the UI thread. In mode 1 the symptoms field holds the
 * rollback reason, not the user's symptoms.
 */
package app.listeners;

import android.widget.Toast;

import app.activity.ActionTask;
import app.diagnostics.AuthHelper;
import app.runnables.TaggedRunnable;

import com.renromex.obd2.activities.AIChatActivity;
import com.renromex.obd2.activities.AIDiagnosisInputActivity;
import com.renromex.obd2.api.requests.RollbackCreditRequest;
import com.renromex.obd2.api.responses.StartChatResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class StartChatCallback implements Callback {

    public final int mode;

    public final AIDiagnosisInputActivity activity;

    public final String symptoms;

    public StartChatCallback(AIDiagnosisInputActivity activity, String symptoms, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.symptoms = symptoms;
    }

    @Override
    public final void onFailure(Call call, Throwable throwable) {
        AIDiagnosisInputActivity activity = this.activity;
        switch (mode) {
            case 0:
        // Every mode-0 outcome swaps the status layout back to the results layout before doing
        // anything else.
        activity.hideStatusLayout();
        activity.showResultsLayout();
        Toast.makeText(activity, "خطای شبکه: " + throwable.getMessage(), Toast.LENGTH_LONG).show();
                // The exception message, which may be null, becomes both the rollback reason and
                // the symptoms value of the mode-1 callback.
                String string = throwable.getMessage();
                // Rollback credit
                String token = AuthHelper.getAuthToken(activity);
                RollbackCreditRequest request = new RollbackCreditRequest(activity.creditLogId, string);
                activity.api.rollbackAICredit(token, request).enqueue(new StartChatCallback(activity, string, 1));
                return;
            default:
                // A failed rollback is only logged, and the reason is then handed to a
                // TaggedRunnable with tag 2 on the UI thread.
                android.util.Log.e("AIDiagnosisInput", "Failed to rollback credit: " + throwable.getMessage());
                activity.runOnUiThread(new TaggedRunnable(this, symptoms, 2));
                return;
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        AIDiagnosisInputActivity activity = this.activity;
        String symptoms = this.symptoms;
        switch (mode) {
            case 0:
        activity.hideStatusLayout();
        activity.showResultsLayout();

        // Success needs an HTTP success code, a body, and success set in that body; anything else
        // takes the rollback path.
        if (response.isSuccessful() && response.body() != null && ((StartChatResponse) response.body()).success) {
            StartChatResponse chatResponse = (StartChatResponse) response.body();
            android.content.Intent intent = new android.content.Intent(activity, AIChatActivity.class);
            intent.putExtra("session_id", chatResponse.sessionId);
            intent.putExtra("first_ai_response", chatResponse.aiResponse);
            intent.putExtra("remaining_messages", chatResponse.remainingMessages);
            // log_id carries the activity's creditLogId, the same value sent with rollback
            // requests.
            intent.putExtra("log_id", activity.creditLogId);
            intent.putExtra("user_symptoms", symptoms);
            activity.startActivity(intent);
        } else {
            // The message is chosen in this order: the body's message, then a message field in the
            // JSON error body, then this default. For example, a failed call with no parsed body
            // and error body {"message":"m"} shows m and sends m as the rollback reason.
            String string = "خطا در تحلیل هوش مصنوعی";
            if (response.body() != null && ((StartChatResponse) response.body()).message != null) {
                string = ((StartChatResponse) response.body()).message;
            } else {
                try {
                    if (response.errorBody() != null) {
                        // errorBody().string() reads the error body once, and a body that is not
                        // JSON throws, which leaves the default message in place.
                        org.json.JSONObject obj = new org.json.JSONObject(response.errorBody().string());
                        if (obj.has("message")) {
                            string = obj.getString("message");
                        }
                    }
                } catch (Exception ignored) { }
            }
            Toast.makeText(activity, string, Toast.LENGTH_LONG).show();
            
            // Rollback credit
            String token = AuthHelper.getAuthToken(activity);
            RollbackCreditRequest request = new RollbackCreditRequest(activity.creditLogId, string);
            activity.api.rollbackAICredit(token, request).enqueue(new StartChatCallback(activity, string, 1));
        }
                return;
            default:
                // The rollback response, successful or not, is passed together with the reason to
                // an ActionTask on the UI thread.
                activity.runOnUiThread(new ActionTask(this, response, symptoms));
                return;
        }
    }
}
