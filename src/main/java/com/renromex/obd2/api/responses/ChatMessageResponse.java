/*
 * Reply to a sent chat message: the AI answer text, whether the session closed, and how many
 * messages remain.
 */
package com.renromex.obd2.api.responses;

import com.google.gson.annotations.SerializedName;

public class ChatMessageResponse {
    public boolean success;
    public String message;
    @SerializedName("ai_response")        public String aiResponse;
    @SerializedName("session_closed")     public boolean sessionClosed;
    @SerializedName("remaining_messages") public int remainingMessages;
}
