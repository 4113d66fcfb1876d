package app.wrapper;

import app.account.DtcFragment;
import app.accessibility.NodeInfo;
import app.accessibility.NodeProviderLegacy;
import app.accessibility.NodeProviderModern;
import app.compat.ContentInfoAccess;
import app.compat.ContentInfoBuilderAccess;
import app.compat.ContentInfoWrapper;
import app.compat.ExtractorInput;
import app.compat.WindowInsetsHolder;
import app.diagnostics.AuthHelper;
import app.diagnostics.TripleHolder;
import app.emoji.widget.EmojiTextViewDelegate;
import app.extras.CopiedExtras;
import app.extras.InitializerEntry;
import app.imaging.ByteReader;
import app.input.PlatformInputContent;
import app.listeners.AuthDialogClickListener;
import app.menu.MenuCallback;
import app.menu.MenuModel;
import app.navigation.NavigationListener;
import app.sheet.BottomSheetHost;
import app.sheet.ContentInfoApi;
import app.sheet.SheetInsetsCallback;
import app.text.EditTextDelegate;
import app.ui.ActionCallback;
import app.util.Checks;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.K_2;
import androidx.lifecycle.U_2;
import androidx.lifecycle.ViewModel;

import com.renromex.obd2.activities.ActivationCodeActivity;
import com.renromex.obd2.activities.ShippingInfoActivity;
import com.renromex.obd2.activities.SubscriptionActivity;
import com.renromex.obd2.activities.TripActivity;
import com.renromex.obd2.api.responses.ActivationResponse;
import com.renromex.obd2.api.responses.DeviceStatusResponse;
import com.renromex.obd2.api.responses.SubscriptionStatusResponse;
import com.renromex.obd2.models.subscription.Subscription;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Multi-purpose holder: what {@link #value} contains and which methods apply depend on {@link #kind}.
 */
public class TaggedHolder implements ContentInfoCompatImpl, ExtractorInput, ByteReader, ContentInfoAccess, ContentInfoBuilderAccess, MenuCallback, Callback, ActionCallback, U_2 {
    public final int kind;
    public Object value;

    /**
     * value stays null until assigned, so methods that cast value need it set first.
     */
    public TaggedHolder(int kind) {
        this.kind = kind;
    }

    /**
     * Hierarchical is always false for collections built here.
     */
    public static TaggedHolder collectionInfo(int rowCount, int columnCount, int selectionMode) {
        return new TaggedHolder(9, AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode));
    }

    public static TaggedHolder collectionItemInfo(int rowIndex, int rowSpan, int columnIndex, int columnSpan, boolean selected) {
        // Heading is always false for items built here.
        return new TaggedHolder(10, AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected));
    }

    private final void ignoreCallError(Call call, Throwable throwable) {
    }

    /**
     * Negative counts skip nothing and return 0. Otherwise returns the bytes actually skipped,
     * which is less than total only at end of stream: skip(10) on a stream with 4 bytes left
     * returns 4.
     */
    @Override
    public long skip(long total) throws IOException {
        if (total < 0L) {
            return 0L;
        }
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
                break;
            }
            remaining -= 1L;
        }
        return total - remaining;
    }

    /**
     * Always throws, so callers must go through the overload that takes extras.
     */
    @Override
    public ViewModel b(Class modelClass) {
        throw new UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.");
    }

    @Override
    public void onMenuModeChange(MenuModel menu) {
    }

    /**
     * Big-endian: Java evaluates the left operand first, so the first byte read is the high byte.
     * Bytes 0x01, 0x02 give 0x0102 = 258. Either byte hitting end of stream throws.
     */
    @Override
    public int getUInt16() throws IOException {
        return getUInt8() << 8 | getUInt8();
    }

    @Override
    public ClipData getClip() {
        return ((ContentInfo) this.value).getClip();
    }

    @Override
    public ContentInfoWrapper build() {
        // Each call builds a fresh ContentInfo and returns it wrapped in a new holder of kind 6.
        return new ContentInfoWrapper(new TaggedHolder(((ContentInfo.Builder) this.value).build()));
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) this.value).getFlags();
    }

    @Override
    public ContentInfo getWrapped() {
        return (ContentInfo) this.value;
    }

    @Override
    public void setLinkUri(Uri uri) {
        ContentInfoApi.setLinkUri((ContentInfo.Builder) this.value, uri);
    }

    @Override
    public int getSource() {
        return ((ContentInfo) this.value).getSource();
    }

    /**
     * Every entry whose class matches invokes the factory, and the last result is kept. A class
     * with no entry throws instead of returning null.
     */
    @Override
    public ViewModel k(Class modelClass, CopiedExtras extras) {
        InitializerEntry[] initializers = (InitializerEntry[]) this.value;
        ViewModel viewModel = null;
        for (InitializerEntry entry : initializers) {
            if (entry.modelClass.equals(modelClass)) {
                viewModel = (ViewModel) K_2.a.invoke(extras);
            }
        }
        if (viewModel == null) {
            throw new IllegalArgumentException("No initializer set for given class ".concat(modelClass.getName()));
        }
        return viewModel;
    }

    /**
     * Keeps reading until byteCount bytes are in buffer or the stream ends, because one read() may
     * return fewer bytes. With 3 bytes left and byteCount 8 it returns 3, and the next call
     * throws. byteCount 0 returns 0 without touching the stream.
     */
    @Override
    public int read(byte[] buffer, int byteCount) throws IOException {
        int total = 0;
        int lastRead = 0;
        for (; total < byteCount; total += lastRead) {
            lastRead = ((InputStream) this.value).read(buffer, total, byteCount - total);
            if (lastRead == -1) {
                break;
            }
        }
        // Only a call that got no bytes at all signals end of stream by throwing; a partial read
        // is returned as a normal count.
        if (total == 0 && lastRead == -1) {
            throw new EndOfStreamException();
        }
        return total;
    }

    /**
     * Returns 0..255; end of stream throws instead of returning -1.
     */
    @Override
    public short getUInt8() throws IOException {
        int read = ((InputStream) this.value).read();
        if (read == -1) {
            throw new EndOfStreamException();
        }
        return (short) read;
    }

    @Override
    public boolean onMenuItemSelected(MenuModel menu, MenuItem item) {
        // True only when a listener is set and its onItemSelected returns false.
        NavigationListener listener = ((BottomNavigationView) this.value).e;
        return listener != null && !listener.onItemSelected(item);
    }

    @Override
    public void onAction() {
        ((DtcFragment) this.value).confirmClearAll();
    }

    @Override
    public void onFailure(Call call, Throwable throwable) {
        switch (this.kind) {
            case 17: {
                ActivationCodeActivity activationActivity = (ActivationCodeActivity) this.value;
                activationActivity.setLoading(false);
                Toast.makeText(activationActivity, "خطای شبکه: " + throwable.getMessage(), 1).show();
                return;
            }
            // This kind does nothing on network failure.
            case 18:
                break;
            case 19: {
                SubscriptionActivity subscriptionActivity = (SubscriptionActivity) this.value;
                subscriptionActivity.setLoading(false);
                // Offline fallback applies only when the device was registered and a subscription
                // was cached. Missing keys read as "", and the rebuilt subscription is always
                // marked active.
                if (AuthHelper.wasDeviceRegistered(subscriptionActivity) && AuthHelper.isSubscriptionCached(subscriptionActivity)) {
                    // Offline: rebuild the subscription from the cached session values
                    String planType = subscriptionActivity.getSharedPreferences("RenroMexSession", 0)
                            .getString("subscription_plan_type", "");
                    String offlineSubscriptionEndDate = subscriptionActivity.getSharedPreferences("RenroMexSession", 0)
                            .getString("subscription_end_date", "");
                    int aIQuotaFromPrefs = AuthHelper.getAIQuotaFromPrefs(subscriptionActivity);
                    Subscription sub = new Subscription();
                    sub.plan_type = planType;
                    sub.end_date = offlineSubscriptionEndDate;
                    sub.is_active = true;
                    sub.ai_quota_from_plan = aIQuotaFromPrefs;
                    SubscriptionActivity.showSubscription(subscriptionActivity, sub);
                    Toast.makeText(subscriptionActivity, "نمایش از حافظه آفلاین", 0).show();
                    break;
                }
                Toast.makeText(subscriptionActivity, "خطای شبکه: " + throwable.getMessage(), 1).show();
                break;
            }
            default: {
                TripActivity tripActivity = (TripActivity) this.value;
                TripActivity.dismissProgress(tripActivity);
                // Offline, the cached AI quota decides the screen: above 0 opens the trip views,
                // otherwise the subscription dialog. Without cached data the activity closes.
                if (AuthHelper.wasDeviceRegistered(tripActivity) && AuthHelper.isSubscriptionCached(tripActivity)) {
                    int quota = AuthHelper.getAIQuotaFromPrefs(tripActivity);
                    Toast.makeText(tripActivity, "حالت آفلاین - استفاده از اطلاعات ذخیره شده", 0).show();
                    if (quota > 0) {
                        TripActivity.setupViews(tripActivity);
                    } else {
                        TripActivity.showSubscriptionDialog(tripActivity);
                    }
                } else {
                    Toast.makeText(tripActivity, "خطای شبکه: " + throwable.getMessage(), 1).show();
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
                if (response.isSuccessful() && response.body() != null) {
                    ActivationResponse activationResponse = (ActivationResponse) response.body();
                    if (activationResponse.isSuccessful()) {
                        AuthHelper.markActivated(activationActivity);
                        new AlertDialog.Builder(activationActivity)
                                .setTitle("فعال\u200cسازی موفق")
                                .setMessage("اشتراک شما با موفقیت فعال شد!")
                                .setPositiveButton("مشاهده اشتراک",
                                        new AuthDialogClickListener(activationActivity, 1)).setCancelable(false).show();
                    } else {
                        Toast.makeText(activationActivity, activationResponse.message, 1).show();
                    }
                } else {
                    String message = "خطا در فعال\u200cسازی کد";
                    // A missing, unreadable or non-JSON error body keeps the default message,
                    // because every exception here is swallowed.
                    try {
                        if (response.errorBody() != null) {
                            JSONObject json = new JSONObject(response.errorBody().string());
                            if (json.has("message")) {
                                message = json.getString("message");
                            }
                        }
                    } catch (Exception unused) {
                    }
                    Toast.makeText(activationActivity, message, 1).show();
                }
                return;
            }
            case 18:
                // Nothing changes unless the call succeeded, the body is present and both success
                // and has_request are set.
                if (response.isSuccessful() && response.body() != null
                        && ((DeviceStatusResponse) response.body()).success
                        && ((DeviceStatusResponse) response.body()).has_request) {
                    DeviceStatusResponse statusResponse = (DeviceStatusResponse) response.body();
                    String fullName = statusResponse.full_name;
                    ShippingInfoActivity shippingActivity = (ShippingInfoActivity) this.value;
                    // Contact details are stored only when a non-empty full_name came back, so an
                    // empty reply does not overwrite saved details. Status, tracking code and
                    // notes are stored in every case that reaches here.
                    if (fullName != null && !fullName.isEmpty()) {
                        AuthHelper.saveShippingInfo(shippingActivity, statusResponse.full_name, statusResponse.phone,
                                statusResponse.province, statusResponse.city, statusResponse.postal_code,
                                statusResponse.address);
                        shippingActivity.loadSavedShippingInfo();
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
                        // The assignment runs before the call, so currentSubscription is already
                        // set when it is saved on the next line.
                        SubscriptionActivity.showSubscription(subscriptionActivity,
                                subscriptionActivity.currentSubscription = subscriptionResponse.subscription);
                        AuthHelper.saveSubscription(subscriptionActivity, subscriptionActivity.currentSubscription);
                    } else {
                        subscriptionActivity.subscriptionCard.setVisibility(8);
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
                    Toast.makeText(subscriptionActivity, message, 1).show();
                }
                return;
            }
            default: {
                boolean successful = response.isSuccessful();
                TripActivity tripActivity = (TripActivity) this.value;
                if (successful && response.body() != null && ((SubscriptionStatusResponse) response.body()).success) {
                    SubscriptionStatusResponse subscriptionResponse = (SubscriptionStatusResponse) response.body();
                    if (subscriptionResponse.hasActiveSubscription()) {
                        AuthHelper.saveSubscription(tripActivity, subscriptionResponse.subscription);
                        Subscription sub = subscriptionResponse.subscription;
                        // A null subscription counts as zero quota and leads to the subscription
                        // dialog.
                        int remainingQuota = sub != null ? sub.getRemainingQuota() : 0;
                        TripActivity.dismissProgress(tripActivity);
                        if (remainingQuota > 0) {
                            TripActivity.setupViews(tripActivity);
                        } else {
                            TripActivity.showSubscriptionDialog(tripActivity);
                        }
                    } else {
                        // Progress is dismissed before each navigation or finish() in this
                        // handler.
                        TripActivity.dismissProgress(tripActivity);
                        tripActivity.startActivity(new Intent(tripActivity, SubscriptionActivity.class));
                        tripActivity.finish();
                    }
                } else {
                    TripActivity.dismissProgress(tripActivity);
                    Toast.makeText(tripActivity, "خطا در بررسی اشتراک", 0).show();
                    tripActivity.finish();
                }
                return;
            }
        }
    }

    @Override
    public void setFlags(int flags) {
        ContentInfoApi.setFlags((ContentInfo.Builder) this.value, flags);
    }

    @Override
    public WindowInsetsHolder onApplyWindowInsets(View view, WindowInsetsHolder insets) {
        // At most one insets callback per host is registered: the old one is removed before a new
        // one replaces it.
        BottomSheetHost host = (BottomSheetHost) this.value;
        SheetInsetsCallback previous = host.insetsCallback;
        if (previous != null) {
            host.behavior.W.remove(previous);
        }
        (host.insetsCallback = new SheetInsetsCallback(host.sheetView, insets)).attachWindow(host.getWindow());
        BottomSheetBehavior behavior = host.behavior;
        SheetInsetsCallback callback = host.insetsCallback;
        ArrayList callbacks = behavior.W;
        // Guards against adding the same callback twice to the behavior's list.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        return insets;
    }

    /**
     * Returns null, so no virtual node is provided.
     */
    public NodeInfo createNodeInfo(int virtualViewId) {
        return null;
    }

    public NodeInfo findFocus(int focus) {
        return null;
    }

    @Override
    public void setExtras(Bundle extras) {
        ContentInfoApi.setExtras((ContentInfo.Builder) this.value, extras);
    }

    /**
     * Only kinds 4 and 6 have their own text; other kinds use the default Object form.
     */
    @Override // java.lang.Object
    public java.lang.String toString() { switch (this.kind) { case 4: return "<" + this.value + ">";   case 6: return "ContentInfoCompat{" + this.value + "}";   default: return super.toString(); } }

    /**
     * Returns false, so no virtual-view action is handled here.
     */
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    public TaggedHolder(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * Rejects a null array up front, before any lookup in k().
     */
    public TaggedHolder(InitializerEntry[] initializers) {
        this.kind = 29;
        Checks.notNull(initializers, "initializers");
        this.value = initializers;
    }

    public TaggedHolder(TextView view) {
        this.kind = 24;
        this.value = new EmojiTextViewDelegate(view);
    }

    public TaggedHolder(EditText text) {
        this.kind = 23;
        this.value = new EditTextDelegate(text);
    }

    /**
     * The provider gets a reference back to this holder. API 26 and later use the modern provider,
     * earlier levels the legacy one.
     */
    public TaggedHolder() {
        this.kind = 11;
        if (Build.VERSION.SDK_INT >= 26) {
            this.value = new NodeProviderModern(this);
        } else {
            this.value = new NodeProviderLegacy(this);
        }
    }

    public TaggedHolder(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.kind = 14;
        // The platform-backed content object is used only from API 25; earlier levels keep the
        // three values in a plain holder.
        if (Build.VERSION.SDK_INT >= 25) {
            this.value = new PlatformInputContent(contentUri, description, linkUri);
        } else {
            this.value = new TripleHolder(contentUri, description, linkUri, 7);
        }
    }

    public TaggedHolder(ContentInfo info) {
        this.kind = 6;
        // Fails at construction, so getClip(), getFlags() and getSource() can cast value without a
        // null check.
        Objects.requireNonNull(info);
        this.value = info;
    }

    /**
     * value is a ContentInfo.Builder, which setFlags, setLinkUri, setExtras and build() cast to.
     */
    public TaggedHolder(ClipData data, int source) {
        this.kind = 5;
        this.value = ContentInfoApi.newBuilder(data, source);
    }
}
