/*
 * Reply to opening a chat: the new session_id, the first AI reply and how many messages remain.
 */
package com.renromex.obd2.api.responses;

import com.google.gson.annotations.SerializedName;

public class StartChatResponse {
    public boolean success;
    public String message;
    @SerializedName("session_id")        public int sessionId;
    @SerializedName("ai_response")       public String aiResponse;
    @SerializedName("remaining_messages") public int remainingMessages;
}
