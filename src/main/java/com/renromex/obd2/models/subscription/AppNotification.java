/*
 * Holds one user notification mapped from JSON keys through Gson annotations, and picks a display
 * emoji from its type code.
 */
package com.renromex.obd2.models.subscription;

import com.google.gson.annotations.SerializedName;

/**
 * مدل اطلاع‌رسانی‌های کاربر
 */
public class AppNotification {
    @SerializedName("id")
    public int id;

    @SerializedName("title")
    public String title;

    @SerializedName("message")
    public String message;

    @SerializedName("type")
    public String type; // LOW_CREDIT, SUBSCRIPTION_EXPIRING, SUBSCRIPTION_EXPIRED, PAYMENT_SUCCESS

    @SerializedName("is_read")
    public boolean is_read;

    @SerializedName("created_at")
    public String created_at;

    public boolean isRead() { return is_read; }

    public String getIcon() {
        // A null type, or any type not listed below, falls back to the bell icon, so the result is
        // never null.
        if (type == null) return "🔔";
        switch (type) {
            case "LOW_CREDIT": return "⚠️";
            case "SUBSCRIPTION_EXPIRING": return "⏰";
            case "SUBSCRIPTION_EXPIRED": return "❌";
            case "PAYMENT_SUCCESS": return "✅";
            default: return "🔔";
        }
    }
}
