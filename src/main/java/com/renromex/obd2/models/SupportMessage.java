/*
 * Gson maps each annotated field to its JSON key. isFromAdmin compares the literal "admin" against
 * sender, so it returns false when sender is null or holds any other value.
 */
package com.renromex.obd2.models;

import com.google.gson.annotations.SerializedName;

/**
 * SupportMessage - پیام پشتیبانی / چت با ادمین
 */
public class SupportMessage {

    @SerializedName("id")
    public int id;
    @SerializedName("message")
    public String message;
    @SerializedName("sender")
    public String sender; // "admin" for admin messages
    @SerializedName("created_at")
    public String created_at;
    @SerializedName("is_read")
    public int is_read;

    @SerializedName("time_str")
    public String time_str;

    public boolean isFromAdmin() {
        return "admin".equals(sender);
    }
}
