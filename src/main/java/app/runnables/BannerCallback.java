package app.runnables;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import app.account.DashboardFragment;
import car.diag.db.RenroMexDatabase;
import com.google.gson.Gson;
import com.renromex.obd2.activities.SubscriptionActivity;
import com.renromex.obd2.api.responses.BannerResponse;
import com.renromex.obd2.api.responses.PaymentResponse;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One class for several small jobs, chosen by kind:
 *   12 = purchase reply (target SubscriptionActivity, payload the plan type),
 *   14 = banner reply (target DashboardFragment, payload the cached image URL),
 *   20 = connection-log upload (target Context, payload the ConnectionLogRequest): a failed upload
 *        is queued in pending_connection_logs and sent again later,
 *   21 = ELM327 reply queue of ConnectionManager (responseQueue and buffer are set by its owner).
 * The boolean of the four- and two-argument constructors only tells them apart.
 */
public final class BannerCallback implements Callback {
    /** How long a command waits for its reply; protocol searches (ATSP0) take several seconds. */
    public static final long RESPONSE_TIMEOUT_MS = 10000L;

    public final int kind;
    public final Object target;
    public final Object payload;
    public Object responseQueue;
    public Object buffer;

    public BannerCallback(int kind, boolean unused) {
        this(null, null, kind);
    }

    public BannerCallback(Object target, Object payload, int kind, boolean unused) {
        this(target, payload, kind);
    }

    public BannerCallback(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /** Kind 21: forgets replies and partial text left from earlier commands. */
    public final void clear() {
        ((ArrayBlockingQueue<String>) responseQueue).clear();
        synchronized (buffer) {
            ((StringBuilder) buffer).setLength(0);
        }
    }

    /**
     * Kind 21: waits for the next complete reply and returns it without the '>' prompt and outer
     * whitespace, or null when none came in time.
     */
    public final String awaitResponse() {
        try {
            String reply = ((ArrayBlockingQueue<String>) responseQueue).poll(RESPONSE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (reply == null) {
                Log.w("OBD2CommandQueue", "No response within " + RESPONSE_TIMEOUT_MS + " ms");
                return null;
            }
            return reply.replace(">", "").trim();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        switch (kind) {
            case 12: {
                SubscriptionActivity activity = (SubscriptionActivity) target;
                activity.setLoading(false);
                PaymentResponse payment = response.isSuccessful() ? (PaymentResponse) response.body() : null;
                if (payment == null) {
                    Toast.makeText(activity, "\u062e\u0637\u0627 \u062f\u0631 \u0627\u06cc\u062c\u0627\u062f \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u067e\u0631\u062f\u0627\u062e\u062a", Toast.LENGTH_SHORT).show();
                } else if (payment.isSuccessful() && payment.isFree()) {
                    // Nothing to pay: the server has activated the plan already.
                    Toast.makeText(activity, "\u0627\u0634\u062a\u0631\u0627\u06a9 \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0641\u0639\u0627\u0644 \u0634\u062f.", Toast.LENGTH_LONG).show();
                    activity.loadSubscription();
                } else if (payment.isSuccessful() && payment.getPaymentUrl() != null) {
                    // Read back by PaymentCallbackActivity and SubscriptionActivity after payment.
                    activity.getSharedPreferences("RenroMexSession", Context.MODE_PRIVATE).edit()
                            .putString("pending_plan_type", (String) payload).apply();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payment.getPaymentUrl())));
                    Toast.makeText(activity, "\u0628\u0639\u062f \u0627\u0632 \u067e\u0631\u062f\u0627\u062e\u062a\u060c \u0628\u0647 \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0628\u0627\u0632\u06af\u0631\u062f\u06cc\u062f", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, payment.message, Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 14: {
                DashboardFragment fragment = (DashboardFragment) target;
                BannerResponse banner = response.isSuccessful() ? (BannerResponse) response.body() : null;
                if (banner == null || !banner.success || banner.image_url == null || banner.image_url.isEmpty()
                        || fragment.getContext() == null) {
                    return;
                }
                String link = banner.link_url != null ? banner.link_url : "";
                fragment.getContext().getSharedPreferences("banner_cache", Context.MODE_PRIVATE).edit()
                        .putString("banner_image_url", banner.image_url)
                        .putString("banner_link_url", link)
                        .apply();
                fragment.bannerLinkUrl = link;
                // The cached image is on screen already; only a new one is loaded.
                if (!banner.image_url.equals(payload)) {
                    fragment.loadBanner(banner.image_url);
                }
                return;
            }
            default: {
                if (response.isSuccessful()) {
                    Log.d("ConnectionLogger", "Connection log sent");
                } else {
                    Log.w("ConnectionLogger", "Connection log rejected: HTTP " + response.code());
                    savePendingLog();
                }
                return;
            }
        }
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        switch (kind) {
            case 12: {
                SubscriptionActivity activity = (SubscriptionActivity) target;
                activity.setLoading(false);
                Toast.makeText(activity, "\u062e\u0637\u0627\u06cc \u0634\u0628\u06a9\u0647: " + t.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            case 14:
                // The cached banner, if any, stays on screen.
                Log.w("HomeFragment", "Banner request failed: " + t.getMessage());
                return;
            default:
                Log.w("ConnectionLogger", "Connection log not sent, queued: " + t.getMessage());
                savePendingLog();
                return;
        }
    }

    /** Kind 20: keeps the request as JSON until DispatchRunnable 21 sends it. */
    public final void savePendingLog() {
        try {
            ContentValues values = new ContentValues();
            values.put("payload", new Gson().toJson(payload));
            values.put("created_at", System.currentTimeMillis());
            RenroMexDatabase.getInstance((Context) target).getWritableDatabase()
                    .insert("pending_connection_logs", null, values);
        } catch (Exception e) {
            Log.e("ConnectionLogger", "Cannot queue connection log", e);
        }
    }
}
