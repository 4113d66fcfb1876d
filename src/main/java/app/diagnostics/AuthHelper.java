package app.diagnostics;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.renromex.obd2.api.responses.SubscriptionStatusResponse;
import com.renromex.obd2.models.subscription.Subscription;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import obd.RetrofitClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Session state kept in the "RenroMexSession" preferences: the sign-in token written by
 * LoginCallback, the cached subscription and credits, and the device-request details. The keys
 * are the ones ConfirmDialogListener clears on logout.
 */
public final class AuthHelper {
    public static final String PREFS = "RenroMexSession";

    private AuthHelper() {
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ==================== Sign-in ====================

    /** The stored sign-in token, or "" when signed out. Never null. */
    public static String getToken(Context context) {
        String token = prefs(context).getString("jwt_token", "");
        return token != null ? token : "";
    }

    public static String getAuthToken(Context context) {
        return getToken(context);
    }

    public static String getSessionToken(Context context) {
        return getToken(context);
    }

    public static boolean hasSavedKey(Context context) {
        return !getToken(context).isEmpty();
    }

    public static boolean isLoggedIn(Context context) {
        return prefs(context).getBoolean("is_logged_in", false) && hasSavedKey(context);
    }

    public static boolean isSignedIn(Context context) {
        return isLoggedIn(context);
    }

    /** A device that signed in once has a token the backend knows, so its cached state counts. */
    public static boolean wasDeviceRegistered(Context context) {
        return hasSavedKey(context);
    }

    /** The first vehicle was set up (VehicleSetupActivity marks it in "vehicle_profile"). */
    public static boolean isProfileComplete(Context context) {
        return context.getSharedPreferences("vehicle_profile", Context.MODE_PRIVATE)
                .getBoolean("profile_completed", false);
    }

    /**
     * ANDROID_ID, the id the backend receives at sign-in. Where the system has none, a random id
     * is made once and kept, so the value is never null and stays the same.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) {
            return id;
        }
        SharedPreferences prefs = prefs(context);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    // ==================== Subscription cache ====================

    /** Caches what the status reply said, for the account screen and the offline fallbacks. */
    public static void saveSubscription(Context context, Subscription subscription) {
        if (subscription == null) {
            return;
        }
        prefs(context).edit()
                .putBoolean("subscription_active", subscription.is_active)
                .putString("subscription_plan_type", subscription.plan_type != null ? subscription.plan_type : "")
                .putString("subscription_end_date", subscription.end_date != null ? subscription.end_date : "")
                .putString("payment_method", subscription.payment_method != null ? subscription.payment_method : "UNKNOWN")
                .putInt("ai_total_quota", subscription.getTotalQuota())
                .putInt("ai_used", subscription.ai_used)
                .putInt("ai_remaining", subscription.getRemainingQuota())
                .putLong("last_sync", System.currentTimeMillis())
                .apply();
    }

    public static void cacheSubscription(Context context, Subscription subscription) {
        saveSubscription(context, subscription);
    }

    /** A plan type is recorded, active or not. */
    public static boolean hasSubscription(Context context) {
        String planType = prefs(context).getString("subscription_plan_type", "");
        return planType != null && !planType.isEmpty();
    }

    /** Active as last reported, and not past its end date when the cached plan has one. */
    public static boolean hasActiveSubscription(Context context) {
        if (!hasSubscription(context) || !prefs(context).getBoolean("subscription_active", false)) {
            return false;
        }
        String endDate = prefs(context).getString("subscription_end_date", "");
        if (endDate == null || endDate.length() < 10) {
            return true;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date end = format.parse(endDate.substring(0, 10));
            return end == null || !end.before(format.parse(format.format(new Date())));
        } catch (ParseException e) {
            return true;
        }
    }

    public static boolean isActivated(Context context) {
        return hasActiveSubscription(context);
    }

    /** A subscription was cached from a server reply at least once. */
    public static boolean hasCachedSubscription(Context context) {
        return hasSubscription(context) && prefs(context).getLong("last_sync", 0L) > 0L;
    }

    public static boolean isSubscriptionCached(Context context) {
        return hasCachedSubscription(context);
    }

    public static boolean hasOfflineData(Context context) {
        return wasDeviceRegistered(context) && prefs(context).contains("ai_remaining");
    }

    /** Credits left (AI and trips share one pool), as last cached. */
    public static int getRemainingCredits(Context context) {
        return Math.max(prefs(context).getInt("ai_remaining", 0), 0);
    }

    public static int getAIQuotaFromPrefs(Context context) {
        return getRemainingCredits(context);
    }

    public static int getCachedQuota(Context context) {
        return getRemainingCredits(context);
    }

    public static int getCachedCreditCount(Context context) {
        return getRemainingCredits(context);
    }

    /** Trips spend the same credits, and only while the subscription is active. */
    public static int getTripCredits(Context context) {
        return hasActiveSubscription(context) ? getRemainingCredits(context) : 0;
    }

    /** The server reserved one credit; the cache follows until the next status reply. */
    public static void commitReservedCredit(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit()
                .putInt("ai_remaining", Math.max(prefs.getInt("ai_remaining", 0) - 1, 0))
                .putInt("ai_used", prefs.getInt("ai_used", 0) + 1)
                .apply();
    }

    /** The activation code was accepted by the server. */
    public static void markActivated(Context context) {
        prefs(context).edit()
                .putBoolean("subscription_active", true)
                .putString("payment_method", "ACTIVATION_CODE")
                .apply();
    }

    /** Asks the server for the subscription and caches the reply. Signed out, nothing is asked. */
    public static void refreshCredits(Context context) {
        String token = getToken(context);
        if (token.isEmpty()) {
            return;
        }
        RetrofitClient.createApi().getSubscriptionStatus(token)
                .enqueue(new SubscriptionRefresh(context.getApplicationContext()));
    }

    /** The payment page reported success; the plan itself is taken only from the server. */
    public static void handlePaymentSuccess(Context context) {
        refreshCredits(context);
    }

    // ==================== Free device request ====================

    public static void saveShippingInfo(Context context, String fullName, String phone, String province,
                                        String city, String postalCode, String address) {
        prefs(context).edit()
                .putString("shipping_full_name", fullName)
                .putString("shipping_phone", phone)
                .putString("shipping_province", province)
                .putString("shipping_city", city)
                .putString("shipping_postal_code", postalCode)
                .putString("shipping_address", address)
                .apply();
    }

    public static void saveDeviceRequestStatus(Context context, String status, String trackingCode, String adminNotes) {
        prefs(context).edit()
                .putString("device_status", status != null ? status : "PENDING")
                .putString("device_tracking_code", trackingCode != null ? trackingCode : "")
                .putString("device_admin_notes", adminNotes != null ? adminNotes : "")
                .apply();
    }

    public static void saveShippingStatus(Context context, String status, String trackingCode, String adminNotes) {
        saveDeviceRequestStatus(context, status, trackingCode, adminNotes);
    }

    public static void saveRequestStatus(Context context, String status, String trackingCode, String adminNotes) {
        saveDeviceRequestStatus(context, status, trackingCode, adminNotes);
    }

    /** Caches a successful status reply; a failure keeps the previous cache. */
    public static final class SubscriptionRefresh implements Callback<SubscriptionStatusResponse> {
        public final Context context;

        public SubscriptionRefresh(Context context) {
            this.context = context;
        }

        @Override
        public void onResponse(Call<SubscriptionStatusResponse> call, Response<SubscriptionStatusResponse> response) {
            SubscriptionStatusResponse body = response.body();
            if (response.isSuccessful() && body != null && body.success && body.subscription != null) {
                saveSubscription(context, body.subscription);
            }
        }

        @Override
        public void onFailure(Call<SubscriptionStatusResponse> call, Throwable t) {
            Log.w("AuthHelper", "Credit refresh failed: " + t.getMessage());
        }
    }
}
