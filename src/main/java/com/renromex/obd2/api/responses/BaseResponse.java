/*
 * Generic reply with a success flag, message text and a message_id bound to messageId.
 */
package com.renromex.obd2.api.responses;

import com.google.gson.annotations.SerializedName;

/** پاسخ پایه */
public class BaseResponse {
    public boolean success;
    public String message;
    @SerializedName("message_id")
    public int messageId;
}
