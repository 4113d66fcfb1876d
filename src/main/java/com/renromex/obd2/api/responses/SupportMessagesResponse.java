/*
 * Carries a support conversation: a success flag, the list of SupportMessage items and the
 * unread_user count sent by the server.
 */
package com.renromex.obd2.api.responses;

import com.renromex.obd2.models.SupportMessage;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SupportMessagesResponse {
    @SerializedName("success")      public boolean success;
    @SerializedName("messages")     public List<SupportMessage> messages;
    @SerializedName("unread_user")  public int unread_user;
}
