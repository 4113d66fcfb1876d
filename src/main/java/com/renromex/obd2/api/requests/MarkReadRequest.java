package com.renromex.obd2.api.requests;

import com.google.gson.annotations.SerializedName;

/**
 * MarkReadRequest - notification_id verilirse o bildirim okundu olur,
 * verilmezse hepsi okundu olur
 */
public class MarkReadRequest {

    /**
     * The field is a boxed Integer so that it can be null. Under Gson's default settings, a null
     * field is left out of the body.
     */
    @SerializedName("notification_id")
    public Integer notification_id;

    public MarkReadRequest(Integer notificationId) {
        this.notification_id = notificationId;
    }

    // Static factory - tümünü okundu isaretle
    public static MarkReadRequest markAll() {
        return new MarkReadRequest(null);
    }

    // Static factory - tek bildirim
    public static MarkReadRequest markOne(int notificationId) {
        // The int autoboxes into the Integer field, so this factory never yields null.
        return new MarkReadRequest(notificationId);
    }
}
