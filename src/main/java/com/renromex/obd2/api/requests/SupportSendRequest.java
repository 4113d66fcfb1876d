/*
 * Body for sendSupportMessage that sends a ticket id and the message text as ticket_id and
 * message.
 */
package com.renromex.obd2.api.requests;

import com.google.gson.annotations.SerializedName;

public class SupportSendRequest {

    @SerializedName("ticket_id")
    public int ticket_id;

    @SerializedName("message")
    public String message;

    public SupportSendRequest(int ticketId, String message) {
        this.ticket_id = ticketId;
        this.message = message;
    }
}
