/*
 * Handles two notification requests, selected by mode: loading the list and marking all as read. A
 * load puts the returned list into the activity's adapter and toggles the empty state, list and
 * errorText views. A mark-read success updates that same list in place instead of reloading. The
 * mark-read branch casts adapter.data to a list, so it expects an earlier load to have filled it.
 */
package app.listeners;

import android.view.View;
import com.renromex.obd2.activities.NotificationsActivity;
import com.renromex.obd2.api.responses.MarkReadResponse;
import com.renromex.obd2.api.responses.NotificationListResponse;
import com.renromex.obd2.models.subscription.AppNotification;

import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class NotificationsCallback implements Callback {

    public final NotificationsActivity activity;
    // 0: loading the notification list, otherwise: marking all as read
    public final int mode;

    public NotificationsCallback(NotificationsActivity notificationsActivity, int i) {
        this.mode = i;
        this.activity = notificationsActivity;
    }

    @Override
    public final void onResponse(Call call, Response response) {
        switch (this.mode) {
            case 0:
                NotificationsActivity notificationsActivity = this.activity;
                // The spinner is hidden before any outcome check, so it goes away whatever the
                // result; onFailure does the same.
                notificationsActivity.progressBar.setVisibility(View.GONE);
                if (!response.isSuccessful() || response.body() == null || !((NotificationListResponse) response.body()).success) {
                    NotificationsActivity.showSnackbar(notificationsActivity, "خطا در بارگذاری اعلان\u200cها");
                    notificationsActivity.emptyState.setVisibility(View.VISIBLE);
                    return;
                }
                List<AppNotification> list = ((NotificationListResponse) response.body()).notifications;
                // A null or empty list counts as no notifications: the empty state shows and the
                // adapter keeps its previous data.
                if (list == null || list.isEmpty()) {
                    notificationsActivity.emptyState.setVisibility(View.VISIBLE);
                    return;
                }
                notificationsActivity.adapter.data = list;
                notificationsActivity.adapter.notifyDataSetChanged();
                notificationsActivity.notificationList.setVisibility(View.VISIBLE);
                // The loop stops at the first unread item, and errorText shows only when at least
                // one notification is still unread.
                boolean hasUnread = false;
                Iterator<AppNotification> it = list.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    } else if (!it.next().is_read) {
                        hasUnread = true;
                        break;
                    }
                }
                notificationsActivity.errorText.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
                return;
            default:
                if (response.isSuccessful() && response.body() != null && ((MarkReadResponse) response.body()).success) {
                    NotificationsActivity notificationsActivity2 = this.activity;
                    MultiListAdapter multiListAdapter = notificationsActivity2.adapter;
                    // Marks the local objects as read instead of fetching again, so the dimmed
                    // rows appear without another request.
                    for (AppNotification appNotification : (List<AppNotification>) multiListAdapter.data) {
                        appNotification.is_read = true;
                    }
                    multiListAdapter.notifyDataSetChanged();
                    notificationsActivity2.errorText.setVisibility(View.GONE);
                    return;
                }
                // An unsuccessful mark-read reply changes nothing and shows no message.
                return;
        }
    }

    @Override
    public final void onFailure(Call call, Throwable th) {
        switch (this.mode) {
            case 0:
                NotificationsActivity notificationsActivity = this.activity;
                notificationsActivity.progressBar.setVisibility(View.GONE);
                // If getMessage() returns null, string concatenation appends the word null.
                NotificationsActivity.showSnackbar(this.activity, "خطای شبکه: " + th.getMessage());
                notificationsActivity.emptyState.setVisibility(View.VISIBLE);
                return;
            default:
                NotificationsActivity.showSnackbar(this.activity, "خطا در بروزرسانی");
                return;
        }
    }
}
