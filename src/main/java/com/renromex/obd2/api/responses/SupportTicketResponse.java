/*
 * Reply about a support ticket: success, message and a nested Ticket holding its id, status and
 * unread_user count, each bound to the same-named JSON key.
 */
package com.renromex.obd2.api.responses;

import com.google.gson.annotations.SerializedName;

public class SupportTicketResponse {
    @SerializedName("success") public boolean success;
    @SerializedName("message") public String  message;
    @SerializedName("ticket")  public Ticket  ticket;

    public static class Ticket {
        @SerializedName("id")          public int    id;
        @SerializedName("status")      public String status;
        @SerializedName("unread_user") public int    unread_user;
    }
}
