/*
 * Handles two buttons of the notifications screen. Kind 0 closes it; any other kind sends a
 * mark-all-read request through the activity's API client using its session token. The call is
 * enqueued, so onClick returns at once and the screen stays open. The result is handled later by a
 * NotificationsCallback of kind 1 bound to the same activity.
 */
package app.listeners;

import android.view.View;

import com.renromex.obd2.activities.NotificationsActivity;
import com.renromex.obd2.api.requests.MarkReadRequest;

/** Closes the notifications screen or marks all notifications read, depending on {@code kind}. */
public final class MarkAllReadClickListener implements View.OnClickListener {
    public MarkAllReadClickListener(NotificationsActivity notificationsActivity, int i) {
        this.kind = i;
        this.activity = notificationsActivity;
    }

    public final int kind;
    public final NotificationsActivity activity;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                activity.finish();
                return;
            default:
                NotificationsActivity notificationsActivity2 = activity;
                notificationsActivity2
                        .api
                        .markNotificationsRead(
                                notificationsActivity2.sessionToken,
                                MarkReadRequest.markAll())
                        .enqueue(new NotificationsCallback(notificationsActivity2, 1));
                return;
        }
    }
}
