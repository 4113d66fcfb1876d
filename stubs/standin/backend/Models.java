package standin.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the app's backend: the records that {@link BackendServer} keeps in memory (users
 * and their subscriptions, credit logs, payments, notifications, support tickets, AI chat
 * sessions, device requests, FCM tokens). Public fields are the JSON keys the app reads, so Gson
 * writes them as they are; {@code transient} fields are server-side only. Tests reach these
 * objects through the server's accessors and may set them directly: that is the only way a user
 * becomes paid.
 */
public final class Models {
    private Models() {
    }

    public static final class User {
        public int id;
        public String phone;
        public String name = "";
        public String device_id;
        public String last_login;
        public boolean is_blocked;
        public String created_at;
        /** Never null: a new user's subscription is inactive with zero quota. */
        public transient Subscription subscription;
    }

    public static final class Subscription {
        public int id;
        public int user_id;
        public String plan_type;
        public String start_date;
        public String end_date;
        public boolean is_active;
        public int ai_quota_from_plan;
        public int ai_quota_purchased;
        public int ai_used;
        public boolean auto_renew;
        public String payment_method;
        public String created_at;
        public String updated_at;

        public int total() {
            return ai_quota_from_plan + ai_quota_purchased;
        }

        public int remaining() {
            return total() - ai_used;
        }

        /**
         * For tests only (the server never calls it): makes this a paid, active plan with the
         * plan's credits, as a completed payment would.
         */
        public Subscription activate(String planType) {
            Plan plan = Plan.valueOf(planType);
            plan_type = plan.name();
            is_active = true;
            ai_quota_from_plan = plan.credits;
            payment_method = "TEST";
            start_date = updated_at = BackendServer.now();
            return this;
        }
    }

    /** Plans as the subscription screen offers them: price in toman and AI/trip credits. */
    public enum Plan {
        BRONZE(79000, 6), SILVER(279000, 24), GOLD(799000, 72);
        public final int price;
        public final int credits;

        Plan(int price, int credits) {
            this.price = price;
            this.credits = credits;
        }
    }

    /** One credit spent (TRIP) or reserved for an AI diagnosis (RESERVED, CONFIRMED, ROLLED_BACK). */
    public static final class CreditLog {
        public int id;
        public int user_id;
        public String kind;
        public String status;
        public String response_data;
        public String error_message;
        public String created_at;
        public int session_id;
    }

    public static final class Payment {
        public int id;
        public int user_id;
        public String payment_type;
        public String plan_type;
        public int credits;
        public int amount;
        public String discount_code;
        public String authority;
        public String ref_id;
        public String status;
        public String created_at;
    }

    public static final class Notification {
        public int id;
        public String title;
        public String message;
        public String type;
        public boolean is_read;
        public String created_at;
    }

    public static final class Ticket {
        public int id;
        public String status = "open";
        public int unread_user;
        public transient int user_id;
        public transient boolean acknowledged;
        public final transient List<SupportMessage> messages = new ArrayList<>();
    }

    public static final class SupportMessage {
        public int id;
        public String message;
        public String sender;
        public String created_at;
        public int is_read;
        public String time_str;
    }

    public static final class ChatSession {
        public int id;
        public String status = "active";
        public String user_symptoms;
        public String closed_at;
        public String created_at;
        public int max_follow_up;
        public int message_count;
        public transient int user_id;
        public transient int log_id;
        public transient String vehicle_key;
        public transient JsonObject vehicle_data;
        public final transient List<ChatMessage> messages = new ArrayList<>();
    }

    public static final class ChatMessage {
        public String role;
        public String content;
        public String created_at;
    }

    public static final class DeviceRequest {
        public String status = "PENDING";
        public String tracking_code;
        public String full_name;
        public String phone;
        public String province;
        public String city;
        public String address;
        public String postal_code;
        public String submitted_at;
        public String updated_at;
        public String admin_notes;
    }

    public static final class FcmToken {
        public int user_id;
        public String device_id;
        public String fcm_token;
        public String updated_at;
    }
}
