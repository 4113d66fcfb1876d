package app.wrapper;

import app.account.DtcFragment;
import app.diagnostics.AuthHelper;
import app.listeners.AuthDialogClickListener;
import app.ui.ActionCallback;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.emoji2.viewsintegration.EmojiEditTextHelper;
import androidx.emoji2.viewsintegration.EmojiTextViewHelper;

import com.renromex.obd2.activities.ActivationCodeActivity;
import com.renromex.obd2.activities.ShippingInfoActivity;
import com.renromex.obd2.activities.SubscriptionActivity;
import com.renromex.obd2.activities.TripActivity;
import com.renromex.obd2.api.responses.ActivationResponse;
import com.renromex.obd2.api.responses.DeviceStatusResponse;
import com.renromex.obd2.api.responses.SubscriptionStatusResponse;
import com.renromex.obd2.models.subscription.Subscription;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Multi-purpose holder: what {@link #value} contains and which methods apply depend on {@link #kind}.
 */
public class TaggedHolder implements Callback, ActionCallback {
    /**
     * Set once by the constructor and never changed; onFailure, onResponse and toString branch on
     * it, and every other method assumes value has the matching type, so a holder used with the
     * wrong method fails with a ClassCastException at the cast.
     */
    public final int kind;
    /**
     * Public and mutable with no type check; depending on kind it holds an InputStream, a
     * ContentInfo, a ContentInfo.Builder, an accessibility info object, an emoji helper, a
     * DtcFragment or one of the activities that the Retrofit callbacks update.
     */
    public Object value;

    /**
     * Leaves value null, so the caller must assign it before calling any method that casts it.
     */
    public TaggedHolder(int kind) {
        this.kind = kind;
    }

    /**
     * Always passes false for the hierarchical flag, so callers choose only the grid size and
     * selection mode.
     */
    public static TaggedHolder collectionInfo(int rowCount, int columnCount, int selectionMode) {
        return new TaggedHolder(9, AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode));
    }

    /**
     * Always passes false for the heading flag; only the position, spans and selected state come
     * from the caller.
     */
    public static TaggedHolder collectionItemInfo(int rowIndex, int rowSpan, int columnIndex, int columnSpan, boolean selected) {
        return new TaggedHolder(10, AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected));
    }

    private final void ignoreCallError(Call call, Throwable throwable) {
    }

    /**
     * Returns how many bytes were really skipped, which is less than total only when the stream
     * ends first; a negative total skips nothing and returns 0.
     */
    public long skip(long total) throws IOException {
        if (total < 0L) {
            return 0L;
        }
        // Example: total 10, stream.skip returns 4 and then 0, then read returns a byte, leaving
        // remaining 5; the loop then tries skip again.
        long remaining = total;
        while (remaining > 0L) {
            InputStream stream = (InputStream) this.value;
            long skipped = stream.skip(remaining);
            if (skipped > 0L) {
                remaining -= skipped;
                continue;
            }
            // skip() made no progress; probe with a single read to detect end of stream
            if (stream.read() == -1) {
                // End of stream: the loop stops with bytes still unskipped, and the return value
                // reports only the bytes consumed.
                break;
            }
            // The probing read consumed one byte, so it counts toward the skipped total.
            remaining -= 1L;
        }
        return total - remaining;
    }

    /**
     * Big-endian: Java evaluates the left operand first, so the first byte read becomes the high
     * byte; bytes 0x01 then 0x02 give 0x0102, or 258. An EOFException from either read propagates.
     */
    public int getUInt16() throws IOException {
        return getUInt8() << 8 | getUInt8();
    }

    /**
     * The ContentInfo getters require a kind-6 holder, and ContentInfo exists only from Android
     * API 31.
     */
    public ClipData getClip() {
        return ((ContentInfo) this.value).getClip();
    }

    /**
     * Requires a kind-5 holder; the builder stays in value, so its setters can still be called
     * before a later build.
     */
    public TaggedHolder build() {
        // Each call builds a fresh ContentInfo and returns it in a new holder of kind 6.
        return new TaggedHolder(((ContentInfo.Builder) this.value).build());
    }

    public int getFlags() {
        return ((ContentInfo) this.value).getFlags();
    }

    public ContentInfo getWrapped() {
        return (ContentInfo) this.value;
    }

    /**
     * Changes the builder in place; the builder returned by setLinkUri is discarded because it is
     * the same object.
     */
    public void setLinkUri(Uri uri) {
        ((ContentInfo.Builder) this.value).setLinkUri(uri);
    }

    public int getSource() {
        return ((ContentInfo) this.value).getSource();
    }

    /**
     * Tries to fill buffer from index 0 with byteCount bytes, looping because a single
     * InputStream.read may return fewer than requested.
     */
    public int read(byte[] buffer, int byteCount) throws IOException {
        int total = 0;
        int lastRead = 0;
        // Example: byteCount 8 with reads returning 5 and then -1 gives total 5, which is returned
        // without an exception.
        for (; total < byteCount; total += lastRead) {
            lastRead = ((InputStream) this.value).read(buffer, total, byteCount - total);
            if (lastRead == -1) {
                break;
            }
        }
        // EOFException is thrown only when the stream ended before any byte arrived; a byteCount
        // of 0 skips the loop and returns 0 because lastRead stays 0.
        if (total == 0 && lastRead == -1) {
            throw new EOFException();
        }
        return total;
    }

    /**
     * Returns a value from 0 to 255; a short is used so the end-of-stream -1 can never be mistaken
     * for a data byte.
     */
    public short getUInt8() throws IOException {
        int read = ((InputStream) this.value).read();
        if (read == -1) {
            throw new EOFException();
        }
        return (short) read;
    }

    /**
     * Requires a holder whose value is a DtcFragment, and hands the action to its clear-all
     * confirmation.
     */
    @Override
    public void onAction() {
        ((DtcFragment) this.value).confirmClearAll();
    }

    /**
     * Kind 17 updates an ActivationCodeActivity, kind 18 ignores the failure, kind 19 updates a
     * SubscriptionActivity, and every other kind treats value as a TripActivity.
     */
    @Override
    public void onFailure(Call call, Throwable throwable) {
        switch (this.kind) {
            case 17: {
                ActivationCodeActivity activationActivity = (ActivationCodeActivity) this.value;
                // Loading is turned off first so the screen leaves its busy state whatever message
                // follows.
                activationActivity.setLoading(false);
                Toast.makeText(activationActivity, "خطای شبکه: " + throwable.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            case 18:
                break;
            case 19: {
                SubscriptionActivity subscriptionActivity = (SubscriptionActivity) this.value;
                subscriptionActivity.setLoading(false);
                // The offline fallback needs both a registered device and a cached subscription;
                // otherwise only the error toast is shown.
                if (AuthHelper.wasDeviceRegistered(subscriptionActivity) && AuthHelper.isSubscriptionCached(subscriptionActivity)) {
                    // Offline: rebuild the subscription from the cached session values
                    String planType = subscriptionActivity.getSharedPreferences("RenroMexSession", Context.MODE_PRIVATE)
                            .getString("subscription_plan_type", "");
                    // Both cached strings come from the same private preferences file and default
                    // to empty when absent.
                    String offlineSubscriptionEndDate = subscriptionActivity.getSharedPreferences("RenroMexSession", Context.MODE_PRIVATE)
                            .getString("subscription_end_date", "");
                    int aIQuotaFromPrefs = AuthHelper.getAIQuotaFromPrefs(subscriptionActivity);
                    Subscription sub = new Subscription();
                    sub.plan_type = planType;
                    sub.end_date = offlineSubscriptionEndDate;
                    // Forced to true because the fallback is taken only when a subscription is
                    // cached.
                    sub.is_active = true;
                    sub.ai_quota_from_plan = aIQuotaFromPrefs;
                    SubscriptionActivity.showSubscription(subscriptionActivity, sub);
                    Toast.makeText(subscriptionActivity, "نمایش از حافظه آفلاین", Toast.LENGTH_SHORT).show();
                    break;
                }
                Toast.makeText(subscriptionActivity, "خطای شبکه: " + throwable.getMessage(), Toast.LENGTH_LONG).show();
                break;
            }
            default: {
                // Any kind outside 17 to 19 reaches this branch, so value must be a TripActivity.
                TripActivity tripActivity = (TripActivity) this.value;
                TripActivity.dismissProgress(tripActivity);
                if (AuthHelper.wasDeviceRegistered(tripActivity) && AuthHelper.isSubscriptionCached(tripActivity)) {
                    int quota = AuthHelper.getAIQuotaFromPrefs(tripActivity);
                    Toast.makeText(tripActivity, "حالت آفلاین - استفاده از اطلاعات ذخیره شده", Toast.LENGTH_SHORT).show();
                    // Uses the quota cached in preferences: above zero opens the trip views, while
                    // zero or less shows the subscription dialog.
                    if (quota > 0) {
                        TripActivity.setupViews(tripActivity);
                    } else {
                        TripActivity.showSubscriptionDialog(tripActivity);
                    }
                } else {
                    Toast.makeText(tripActivity, "خطای شبکه: " + throwable.getMessage(), Toast.LENGTH_LONG).show();
                    // With no cached data the trip screen closes after the error toast.
                    tripActivity.finish();
                }
                return;
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        switch (this.kind) {
            case 17: {
                ActivationCodeActivity activationActivity = (ActivationCodeActivity) this.value;
                activationActivity.setLoading(false);
                // Both an HTTP success code and a non-null body are needed; an error status or an
                // empty body goes to the error-message path.
                if (response.isSuccessful() && response.body() != null) {
                    ActivationResponse activationResponse = (ActivationResponse) response.body();
                    if (activationResponse.isSuccessful()) {
                        // The activation is saved before the non-cancelable dialog is shown, so it
                        // is kept even if the user leaves without pressing its button.
                        AuthHelper.markActivated(activationActivity);
                        new AlertDialog.Builder(activationActivity)
                                .setTitle("فعال\u200cسازی موفق")
                                .setMessage("اشتراک شما با موفقیت فعال شد!")
                                .setPositiveButton("مشاهده اشتراک",
                                        new AuthDialogClickListener(activationActivity, 1)).setCancelable(false).show();
                    } else {
                        Toast.makeText(activationActivity, activationResponse.message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Default text, replaced by the message field of a JSON error body when one is
                    // present; any failure reading or parsing the body keeps the default.
                    String message = "خطا در فعال\u200cسازی کد";
                    try {
                        if (response.errorBody() != null) {
                            JSONObject json = new JSONObject(response.errorBody().string());
                            if (json.has("message")) {
                                message = json.getString("message");
                            }
                        }
                    } catch (Exception unused) {
                    }
                    Toast.makeText(activationActivity, message, Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 18:
                // Acts only when the call succeeded, the body exists, its success flag is set and
                // a request exists; otherwise the response is dropped without feedback.
                if (response.isSuccessful() && response.body() != null
                        && ((DeviceStatusResponse) response.body()).success
                        && ((DeviceStatusResponse) response.body()).has_request) {
                    DeviceStatusResponse statusResponse = (DeviceStatusResponse) response.body();
                    String fullName = statusResponse.full_name;
                    ShippingInfoActivity shippingActivity = (ShippingInfoActivity) this.value;
                    // Shipping details are saved and shown only when a non-empty full name came
                    // back, while status, tracking code and notes are always saved and displayed.
                    if (fullName != null && !fullName.isEmpty()) {
                        AuthHelper.saveShippingInfo(shippingActivity, statusResponse.full_name, statusResponse.phone,
                                statusResponse.province, statusResponse.city, statusResponse.postal_code,
                                statusResponse.address);
                        shippingActivity.populateSavedShipping();
                    }
                    AuthHelper.saveShippingStatus(shippingActivity, statusResponse.status, statusResponse.tracking_code,
                            statusResponse.admin_notes);
                    shippingActivity.updateDeviceStatus(statusResponse.status, statusResponse.tracking_code,
                            statusResponse.admin_notes);
                }
                return;
            case 19: {
                SubscriptionActivity subscriptionActivity = (SubscriptionActivity) this.value;
                subscriptionActivity.setLoading(false);
                if (response.isSuccessful() && response.body() != null) {
                    SubscriptionStatusResponse subscriptionResponse = (SubscriptionStatusResponse) response.body();
                    if (subscriptionResponse.success && subscriptionResponse.hasActiveSubscription()) {
                        // The assignment inside the argument stores the subscription in
                        // currentSubscription first, so the display and the saved copy use the
                        // same object.
                        SubscriptionActivity.showSubscription(subscriptionActivity,
                                subscriptionActivity.currentSubscription = subscriptionResponse.subscription);
                        AuthHelper.saveSubscription(subscriptionActivity, subscriptionActivity.currentSubscription);
                    } else {
                        // Either a false success flag or no active subscription hides the
                        // active-plan card.
                        subscriptionActivity.activePlanCard.setVisibility(View.GONE);
                    }
                } else {
                    String message = "خطا در دریافت اطلاعات اشتراک";
                    try {
                        if (response.errorBody() != null) {
                            JSONObject json = new JSONObject(response.errorBody().string());
                            if (json.has("message")) {
                                message = json.getString("message");
                            }
                        }
                    } catch (Exception unused) {
                    }
                    Toast.makeText(subscriptionActivity, message, Toast.LENGTH_LONG).show();
                }
                return;
            }
            default: {
                boolean successful = response.isSuccessful();
                TripActivity tripActivity = (TripActivity) this.value;
                // A body whose success flag is false is handled like a failed call: error toast
                // and the screen closes.
                if (successful && response.body() != null && ((SubscriptionStatusResponse) response.body()).success) {
                    SubscriptionStatusResponse subscriptionResponse = (SubscriptionStatusResponse) response.body();
                    if (subscriptionResponse.hasActiveSubscription()) {
                        AuthHelper.saveSubscription(tripActivity, subscriptionResponse.subscription);
                        Subscription sub = subscriptionResponse.subscription;
                        // A missing subscription object counts as zero quota, which leads to the
                        // subscription dialog instead of the trip views.
                        int remainingQuota = sub != null ? sub.getRemainingQuota() : 0;
                        TripActivity.dismissProgress(tripActivity);
                        if (remainingQuota > 0) {
                            TripActivity.setupViews(tripActivity);
                        } else {
                            TripActivity.showSubscriptionDialog(tripActivity);
                        }
                    } else {
                        TripActivity.dismissProgress(tripActivity);
                        // Without an active subscription the user is sent to the subscription
                        // screen and this screen closes.
                        tripActivity.startActivity(new Intent(tripActivity, SubscriptionActivity.class));
                        tripActivity.finish();
                    }
                } else {
                    TripActivity.dismissProgress(tripActivity);
                    Toast.makeText(tripActivity, "خطا در بررسی اشتراک", Toast.LENGTH_SHORT).show();
                    tripActivity.finish();
                }
                return;
            }
        }
    }

    public void setFlags(int flags) {
        ((ContentInfo.Builder) this.value).setFlags(flags);
    }

    public AccessibilityNodeInfoCompat createNodeInfo(int virtualViewId) {
        return null;
    }

    public AccessibilityNodeInfoCompat findFocus(int focus) {
        return null;
    }

    public void setExtras(Bundle extras) {
        ((ContentInfo.Builder) this.value).setExtras(extras);
    }

    /**
     * Kind 4 prints value inside angle brackets, kind 6 wraps it in a ContentInfoCompat label, and
     * other kinds use Object's default form.
     */
    @Override // java.lang.Object
    public java.lang.String toString() { switch (this.kind) { case 4: return "<" + this.value + ">";   case 6: return "ContentInfoCompat{" + this.value + "}";   default: return super.toString(); } }

    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    /**
     * Accepts any kind with any value without checking that they match.
     */
    public TaggedHolder(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public TaggedHolder(TextView view) {
        this.kind = 24;
        this.value = new EmojiTextViewHelper(view);
    }

    public TaggedHolder(EditText text) {
        this.kind = 23;
        this.value = new EmojiEditTextHelper(text);
    }

    public TaggedHolder(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.kind = 14;
        this.value = new InputContentInfoCompat(contentUri, description, linkUri);
    }

    /**
     * A null info throws a NullPointerException before value is set.
     */
    public TaggedHolder(ContentInfo info) {
        this.kind = 6;
        Objects.requireNonNull(info);
        this.value = info;
    }

    /**
     * Creates a builder that the setters and build operate on; build produces kind-6 holders from
     * it.
     */
    public TaggedHolder(ClipData data, int source) {
        this.kind = 5;
        this.value = new ContentInfo.Builder(data, source);
    }
}
