/*
 * A Gson-mapped chat entry: the JSON keys role, content and created_at fill the public fields, and
 * the role string tells user turns from assistant turns.
 */
package com.renromex.obd2.models;

import com.google.gson.annotations.SerializedName;

public class ChatMessage {

        public static final String ROLE_USER      = "user";
        public static final String ROLE_ASSISTANT = "assistant";

        @SerializedName("role")        public String role;
        @SerializedName("content")     public String content;
        @SerializedName("created_at")  public String createdAt;

        public ChatMessage() {}
        public ChatMessage(String role, String content) {
            this.role    = role;
            this.content = content;
        }

        /**
         * The constant is the receiver of equals, so a null role yields false instead of throwing.
         */
        public boolean isUser() { return ROLE_USER.equals(role); }
    }
