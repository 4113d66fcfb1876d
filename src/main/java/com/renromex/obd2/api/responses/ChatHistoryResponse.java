/*
 * Carries one chat session's history: a success flag and message, a SessionInfo block with the
 * session's status, symptoms, timestamps and counters, and the list of ChatMessage entries.
 * SerializedName binds the snake_case JSON keys to the camelCase fields.
 */
package com.renromex.obd2.api.responses;

import com.renromex.obd2.models.ChatMessage;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatHistoryResponse {
    public boolean success;
    public String message;
    @SerializedName("session_info") public SessionInfo sessionInfo;
    @SerializedName("messages")     public List<ChatMessage> messages;

    public static class SessionInfo {
        public int id;
        public String status;
        @SerializedName("closed_at")    public String closedAt;
        @SerializedName("user_symptoms") public String userSymptoms;
        @SerializedName("created_at")   public String createdAt;
        @SerializedName("max_follow_up") public int maxFollowUp;
        @SerializedName("message_count") public int messageCount;
    }
}
