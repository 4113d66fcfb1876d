/*
 * Reply to a mark-as-read request, carrying only a success flag and message.
 */
package com.renromex.obd2.api.responses;

import com.google.gson.annotations.SerializedName;

/** پاسخ علامت‌گذاری به‌عنوان خوانده‌شده */
public class MarkReadResponse {
    @SerializedName("success") public boolean success;
    @SerializedName("message") public String  message;
}
