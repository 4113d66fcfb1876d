/*
 * Confirms the deletion of one saved diagnosis session from a dialog button. It sends a delete
 * request authorised with the stored token. It passes the session and its position to
 * DeleteSessionCallback, which removes the row once the server reports success.
 */
package app.listeners;

import android.content.DialogInterface;

import com.renromex.obd2.activities.AIDiagnosisInputActivity;
import com.renromex.obd2.api.requests.DeleteSessionRequest;
import com.renromex.obd2.api.responses.ChatSessionsResponse;

import app.diagnostics.AuthHelper;

public final class DeleteSessionClickListener implements DialogInterface.OnClickListener {
    public final AIDiagnosisInputActivity activity;
    public final int position;
    public final ChatSessionsResponse.SessionSummary session;

    public DeleteSessionClickListener(AIDiagnosisInputActivity activity, ChatSessionsResponse.SessionSummary sessionSummary, int i) {
        this.activity = activity;
        this.session = sessionSummary;
        this.position = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        AIDiagnosisInputActivity activity = this.activity;
        // The token is read when the button is clicked, so a token replaced after the dialog was
        // built is the one that gets used.
        String token = AuthHelper.getToken(activity);
        // The server delete uses the session id. The session is forwarded so the callback can
        // remove its row.
        activity.api.deleteSession(token, new DeleteSessionRequest(this.session.id)).enqueue(new DeleteSessionCallback(activity, this.session, this.position));
    }
}
