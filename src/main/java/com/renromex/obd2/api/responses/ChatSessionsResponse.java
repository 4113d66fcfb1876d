/*
 * Lists chat sessions as SessionSummary entries, each holding status, the user's symptoms, a
 * preview of the first AI reply, open and close times and follow-up and message counts.
 * SerializedName binds the snake_case JSON keys to the camelCase fields.
 */
package com.renromex.obd2.api.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatSessionsResponse {
    public boolean success;

    public String message;
    @SerializedName("sessions") public List<SessionSummary> sessions;

    /** خلاصه یک جلسه چت در لیست */
    public static class SessionSummary {
        public int id;
        public String status;
        @SerializedName("user_symptoms")   public String userSymptoms;
        @SerializedName("first_ai_preview") public String firstAiPreview; // پیش‌نمایش پاسخ AI
        @SerializedName("closed_at")        public String closedAt;
        @SerializedName("created_at")       public String createdAt;
        @SerializedName("max_follow_up")    public int maxFollowUp;

        @SerializedName("message_count")    public int messageCount;
    }
}
