/*
 * Body for sendChatMessage; the annotations map the camelCase fields to the keys session_id and
 * message.
 */
package com.renromex.obd2.api.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST v1/ai/chat-message.php
 */
public class ChatMessageRequest {

    @SerializedName("session_id")
    public int sessionId;

    @SerializedName("message")
    public String message;

    public ChatMessageRequest(int sessionId, String message) {
        this.sessionId = sessionId;
        this.message = message;
    }
}
