/*
 * List of AppNotification items with an unread count taken from the unread_count JSON key and
 * returned by getUnreadCount.
 */
package com.renromex.obd2.api.responses;

import com.renromex.obd2.models.subscription.AppNotification;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationListResponse {
    @SerializedName("success")       public boolean success;
    @SerializedName("notifications") public List<AppNotification> notifications;
    @SerializedName("unread_count")  public int unread_count;

    public int getUnreadCount() { return unread_count; }
}
