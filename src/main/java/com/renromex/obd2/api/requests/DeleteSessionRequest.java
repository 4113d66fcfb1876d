/*
 * Body for deleteSession, carrying only the chat session id under the key session_id.
 */
package com.renromex.obd2.api.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST v1/ai/chat-delete.php
 */
public class DeleteSessionRequest {

    @SerializedName("session_id")
    public int sessionId;

    public DeleteSessionRequest(int sessionId) {
        this.sessionId = sessionId;
    }
}
