package app.callbacks;

import app.diagnostics.AuthHelper;
import app.listeners.PlatformTaskHelper;
import app.request.ContentTarget;
import app.ui.dialog.MainMenuDialogFragment;
import app.wrapper.TaggedHolder;

import content.ContentBuilder;
import content.ContentCommitHelper;
import content.ContentPayload;
import content.LegacyContentBuilder;

import menu.MenuItemListener;

import input.InputContentSource;

import navigation.NavigationListener;

import logging.Logger;

import parser.ResponseParser;

import transport.TransportContextFactory;

import obd.RetrofitClient;

import scheduling.DeviceRequestManager;
import scheduling.FullScanFragment;

import persistence.EventStore;
import persistence.RequestStore;
import persistence.SessionStore;

import sync.ScanSink;

import backend.BackendConfig;
import backend.BackendRequest;
import backend.BackendResponse;

import model.DropReason;
import model.DroppedLogResult;

import collector.DroppedEventCollector;

import summary.EventSummary;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.inputmethod.InputContentInfo;

import com.renromex.obd2.LoginActivity;
import com.renromex.obd2.MainActivity;
import com.renromex.obd2.activities.AIDiagnosisInputActivity;
import com.renromex.obd2.activities.ActivationCodeActivity;
import com.renromex.obd2.activities.BluetoothScanActivity;
import com.renromex.obd2.activities.ComprehensiveDataActivity;
import com.renromex.obd2.activities.DiagnosticsActivity;
import com.renromex.obd2.activities.FAQActivity;
import com.renromex.obd2.activities.FullScanActivity;
import com.renromex.obd2.activities.LanguageSelectorActivity;
import com.renromex.obd2.activities.NotificationsActivity;
import com.renromex.obd2.activities.ShippingInfoActivity;
import com.renromex.obd2.activities.SubscriptionActivity;
import com.renromex.obd2.activities.SupportActivity;
import com.renromex.obd2.activities.TripActivity;
import com.renromex.obd2.activities.VehicleProfileActivity;
import com.renromex.obd2.activities.VehicleSetupActivity;
import com.renromex.obd2.api.RenroMexAPI;
import com.renromex.obd2.api.requests.FCMTokenRequest;
import com.renromex.obd2.services.MyFirebaseMessagingService;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.encoders.EncodingException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal.Util;

/**
 * Implements several unrelated callbacks; {@link #caseId} selects which
 * behaviour a call runs for the given {@link #target}.
 */
public final class CallbackDispatcher implements EventListener.Factory,
        NavigationListener,
        MenuItemListener,
        OnSuccessListener,
        ScanSink {
    // the id of every call case,
    // this is in order to idenify the type of the call
    public final int caseId;
    public final Object target;

    /**
     * Neither value is checked here, so an invalid pairing is only caught when a callback first
     * runs.
     */
    public CallbackDispatcher(int caseId, Object target) {
        this.caseId = caseId;
        this.target = target;
    }

    /**
     * caseId plays no part here; target must be an EventListener for every instance used as a
     * factory.
     */
    @Override
    public EventListener create(Call call) {
        return Util.b((EventListener) this.target, call);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every case reacts to the same three item ids. An id outside that set returns false so
        // the click is not consumed and can be handled elsewhere.
        Object target = this.target;
        // Java matches cases by value, not position, so the default below still only catches ids
        // with no case: 1, 4, 17 and anything else. Those all treat target as a
        // VehicleSetupActivity.
        switch (this.caseId) {
            case 16: {
                TripActivity activity = (TripActivity) target;
                int itemId = item.getItemId();
                if (itemId == 2131296758) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    // 603979776 is 0x24000000, FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP.
                    // The 67108864 used by some cases is 0x04000000, CLEAR_TOP alone, and those
                    // cases also send navigate_to=home.
                    intent.setFlags(603979776);
                    activity.startActivity(intent);
                    // The current screen is finished after launching, so back from the main screen
                    // does not return here.
                    activity.finish();
                } else if (itemId == 2131296757) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    // Returning false here skips the final return true, leaving the event for
                    // other handlers.
                    if (itemId != 2131296759) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 15: {
                SupportActivity activity = (SupportActivity) target;
                int itemId = item.getItemId();
                if (itemId == 2131296758) {
                    activity.startActivity(new Intent(activity, MainActivity.class).setFlags(603979776));
                    activity.finish();
                } else if (itemId == 2131296757) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != 2131296759) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 14: {
                SubscriptionActivity activity = (SubscriptionActivity) target;
                int itemId = item.getItemId();
                if (itemId == 2131296758) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    // CLEAR_TOP only, with navigate_to=home, unlike the CLEAR_TOP|SINGLE_TOP
                    // cases. Keep this difference if merging cases.
                    intent.setFlags(67108864);
                    intent.putExtra("navigate_to", "home");
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId == 2131296757) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != 2131296759) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 13: {
                ShippingInfoActivity activity = (ShippingInfoActivity) target;
                int itemId = item.getItemId();
                if (itemId == 2131296758) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(603979776);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId == 2131296757) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != 2131296759) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 12: {
                NotificationsActivity activity = (NotificationsActivity) target;
                int itemId = item.getItemId();
                if (itemId == 2131296758) {
                    activity.startActivity(new Intent(activity, MainActivity.class).setFlags(603979776));
                    activity.finish();
                } else if (itemId == 2131296757) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != 2131296759) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 11: {
                LanguageSelectorActivity activity = (LanguageSelectorActivity) target;
                int itemId = item.getItemId();
                if (itemId == 2131296758) {
                    activity.startActivity(new Intent(activity, MainActivity.class).setFlags(603979776));
                    activity.finish();
                } else if (itemId == 2131296757) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != 2131296759) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 10: {
                FullScanActivity activity = (FullScanActivity) target;
                int itemId = item.getItemId();
                if (itemId == 2131296758) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(603979776);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId == 2131296757) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != 2131296759) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 9: {
                FAQActivity activity = (FAQActivity) target;
                int itemId = item.getItemId();
                if (itemId == 2131296758) {
                    activity.startActivity(new Intent(activity, MainActivity.class).setFlags(603979776));
                    activity.finish();
                } else if (itemId == 2131296757) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != 2131296759) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 8: {
                DiagnosticsActivity activity = (DiagnosticsActivity) target;
                int itemId = item.getItemId();
                if (itemId == 2131296758) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(603979776);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId == 2131296757) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != 2131296759) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 7: {
                ComprehensiveDataActivity activity = (ComprehensiveDataActivity) target;
                int itemId = item.getItemId();
                if (itemId == 2131296758) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(603979776);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId == 2131296757) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != 2131296759) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 6: {
                BluetoothScanActivity activity = (BluetoothScanActivity) target;
                int itemId = item.getItemId();
                if (itemId == 2131296758) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(67108864);
                    intent.putExtra("navigate_to", "home");
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId == 2131296757) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != 2131296759) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 5: {
                ActivationCodeActivity activity = (ActivationCodeActivity) target;
                int itemId = item.getItemId();
                if (itemId == 2131296758) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(603979776);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId == 2131296757) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != 2131296759) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 3: {
                AIDiagnosisInputActivity activity = (AIDiagnosisInputActivity) target;
                int itemId = item.getItemId();
                if (itemId == 2131296758) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(603979776);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId == 2131296757) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != 2131296759) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            default: {
                VehicleSetupActivity activity = (VehicleSetupActivity) target;
                int itemId = item.getItemId();
                if (itemId == 2131296758) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(67108864);
                    intent.putExtra("navigate_to", "home");
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId != 2131296757) {
                    if (itemId != 2131296759) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                // the "add" item does nothing here: this screen already is the setup screen
                break;
            }
            // Unlike every other case, the third item does not show the dialog. It opens the main
            // screen with navigate_to=more and finishes this one.
            case 2: {
                LoginActivity activity = (LoginActivity) target;
                int itemId = item.getItemId();
                if (itemId == 2131296758) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(603979776);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId == 2131296757) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != 2131296759) {
                        return false;
                    }

                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(603979776);
                    intent.putExtra("navigate_to", "more");
                    activity.startActivity(intent);
                    activity.finish();
                }
                break;
            }
            // Here the "add" item also finishes this screen after launching setup, which no other
            // case does.
            case 18: {
                VehicleProfileActivity activity = (VehicleProfileActivity) target;
                int itemId = item.getItemId();
                if (itemId == 2131296758) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(67108864);
                    intent.putExtra("navigate_to", "home");
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId == 2131296757) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    if (itemId != 2131296759) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
        }

        // Reached only after a handled item, so all three known ids report the click as consumed.
        return true;
    }

    /**
     * Sends one gzip-compressed JSON POST and maps the outcome to a BackendResponse. Status 500
     * means the connection could not be opened and 400 means the body could not be written. A
     * redirect carries its target URL, and 200 carries the wait time parsed from the body.
     */
    public BackendResponse send(BackendRequest request) throws IOException {
        BackendConfig config = (BackendConfig) this.target;
        URL url = request.url;
        String tag = Logger.tagFor("CctTransportBackend");
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Making request to: %s", url));
        }

        HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
        // The connect timeout is fixed at 30000 ms (30 s), while the read timeout comes from the
        // config.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(config.readTimeout);
        connection.setDoOutput(true);
        // Redirects are not followed automatically. A 301, 302 or 307 is returned with its
        // Location so the caller decides whether to resend.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "datatransport/3.1.8 android/");
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = request.apiKey;
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }

        // Closing gzipStream first writes the gzip trailer, and it must happen before
        // getResponseCode or the server sees a truncated body. ConnectException and
        // UnknownHostException extend IOException, so their catch must stay before the IOException
        // one.
        try (OutputStream outputStream = connection.getOutputStream();
                OutputStream gzipStream = new GZIPOutputStream(outputStream)) {
            config.encoder.encode(request.body, new BufferedWriter(new OutputStreamWriter(gzipStream)));
        } catch (ConnectException | UnknownHostException e) {
            // getOutputStream opens the connection, so an unreachable or unresolvable host lands
            // here and is reported as 500 with no wait time.
            Logger.error("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new BackendResponse(500, null, 0L);
        } catch (EncodingException | IOException e) {
            // Any other write failure, including one from the encoder, is reported as 400 rather
            // than thrown.
            Logger.error("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new BackendResponse(400, null, 0L);
        }

        // IOExceptions from here on are not caught and leave this method.
        int responseCode = connection.getResponseCode();
        String statusTag = Logger.tagFor("CctTransportBackend");
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode));
        }
        Logger.debug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
        Logger.debug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"));
        // A Location that is not a valid URL makes new URL throw MalformedURLException, which is
        // an IOException.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            String location = connection.getHeaderField("Location");
            return new BackendResponse(responseCode, new URL(location), 0L);
        }

        // Only 200 responses have their body read; every other status returns with a wait time of
        // 0.
        if (responseCode != 200) {
            return new BackendResponse(responseCode, null, 0L);
        }

        // The body is only un-gzipped when the server declares gzip, since Accept-Encoding does
        // not guarantee it.
        try (InputStream inputStream = connection.getInputStream();
                InputStream responseStream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                        ? new GZIPInputStream(inputStream)
                        : inputStream) {
            long waitMillis = ResponseParser.parse(new BufferedReader(new InputStreamReader(responseStream))).waitMillis;
            return new BackendResponse(responseCode, null, waitMillis);
        }
    }

    @Override
    public void onSuccess(Object result) {
        // result must be a String or null. A null or empty token is ignored and nothing is stored
        // or sent.
        String token = (String) result;
        if (token != null && !token.isEmpty()) {
            Context context = (Context) this.target;
            // The token is saved before any network call, so it is kept even when createApi
            // returns null or the upload fails.
            context.getSharedPreferences("fcm_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putString("fcm_token", token)
                    .apply();

            // Only the application context is stored, so the static field never holds this Context
            // (for example an Activity). An existing value is never replaced.
            if (RetrofitClient.appContext == null) {
                RetrofitClient.appContext = context.getApplicationContext();
            }

            RenroMexAPI api = RetrofitClient.createApi();
            if (api != null) {
                String deviceId = AuthHelper.getDeviceId(context);
                String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                api.registerFCMToken(deviceId, new FCMTokenRequest(token, androidId))
                        .enqueue(new androidx.emoji2.text.j_2(15));
            }
        }
    }

    /**
     * Returns true only when ContentCommitHelper.commit returns null. A failed permission request
     * returns false before anything is committed.
     */
    public boolean commitContent(TaggedHolder holder, int flags, Bundle extras) {
        int sdkInt = Build.VERSION.SDK_INT;
        boolean committed = false;
        // Only on API 25+ with bit 1 of flags set is read permission requested and the
        // InputContentInfo attached to the extras.
        if (sdkInt >= 25 && (flags & 1) != 0) {
            try {
                ((InputContentSource) holder.value).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return committed;
            }

            InputContentInfo info = (InputContentInfo) ((InputContentSource) holder.value).getInputContentInfo();
            // The caller's Bundle is copied, not modified, so adding the info key has no effect
            // outside this call.
            if (extras == null) {
                extras = new Bundle();
            } else {
                extras = new Bundle(extras);
            }

            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
        }

        // When the permission branch is skipped, extras is passed on as given and may be null.
        InputContentSource source = (InputContentSource) holder.value;
        ClipData clip = new ClipData(source.getDescription(), new ClipData.Item(source.getContentUri()));
        ContentBuilder builder;
        // API 31+ uses TaggedHolder, older versions use LegacyContentBuilder. Both get the same
        // clip and source 2, so the payload fields match on either path.
        if (sdkInt >= 31) {
            builder = new TaggedHolder(clip, 2);
        } else {
            LegacyContentBuilder legacyBuilder = new LegacyContentBuilder();
            builder = legacyBuilder;
            legacyBuilder.clip = clip;
            legacyBuilder.source = 2;
        }

        builder.setLinkUri(source.getLinkUri());
        builder.setExtras(extras);
        ContentPayload payload = builder.build();
        if (ContentCommitHelper.commit((ContentTarget) this.target, payload) == null) {
            committed = true;
        }

        return committed;
    }

    @Override
    public Object execute() {
        Object target = this.target;
        // Cases 24, 25 and 26 need specific target types; any other caseId treats target as a
        // FullScanFragment.
        switch (this.caseId) {
            case 26: {
                EventStore store = (EventStore) ((DeviceRequestManager) target).eventStore;
                SQLiteDatabase database = store.getDatabase();
                // The delete and the timestamp update share one transaction, so a failure in
                // either leaves both tables unchanged.
                database.beginTransaction();

                try {
                    database.compileStatement("DELETE FROM log_event_dropped").execute();
                    // now() is concatenated as a number literal. Only this numeric value is
                    // inserted into the SQL text.
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.now()).execute();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }

                return null;
            }
            case 25: {
                EventStore store = (EventStore) (SessionStore) target;
                // Example: now = 1,000,000 ms and retentionMs = 600,000 gives cutoff 400,000. Rows
                // with timestamp_ms below 400,000 are counted, then deleted.
                long cutoff = store.clock.now() - store.config.retentionMs;
                SQLiteDatabase database = store.getDatabase();
                database.beginTransaction();

                int deleted;
                try {
                    String[] args = new String[]{String.valueOf(cutoff)};
                    // Counting per transport_name happens in the same transaction as the delete.
                    // This keeps the recorded drop counts equal to the rows actually removed.
                    Cursor cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", args);

                    try {
                        while (cursor.moveToNext()) {
                            int count = cursor.getInt(0);
                            String transportName = cursor.getString(1);
                            store.recordDropped(count, DropReason.MESSAGE_TOO_OLD, transportName);
                        }
                    } finally {
                        cursor.close();
                    }

                    // The same args array is reused so the count and the delete use the same
                    // cutoff. The Integer returned is the number of rows deleted, and 0 if none
                    // were old enough.
                    deleted = database.delete("events", "timestamp_ms < ?", args);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }

                return deleted;
            }
            // Returns the result of running the collector over every log_event_dropped row. The
            // summary starts with a null source and reason, an empty entries list and an empty
            // detail string.
            case 24: {
                EventStore store = (EventStore) (RequestStore) target;
                EventSummary summary = new EventSummary();
                summary.source = null;
                summary.entries = new ArrayList<>();
                summary.reason = null;
                summary.detail = "";
                HashMap map = new HashMap<>();
                SQLiteDatabase database = store.getDatabase();
                database.beginTransaction();

                DroppedLogResult result;
                try {
                    // The read runs inside a transaction so the collector sees one consistent
                    // snapshot of the table.
                    result = (DroppedLogResult) EventStore.readCursor(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]),
                            new DroppedEventCollector(store, map, summary, 3));
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }

                return result;
            }
            default: {
                FullScanFragment uploader = (FullScanFragment) target;
                // Every transport context the store returns is enqueued with the same arguments, 1
                // and false. An empty result schedules nothing.
                for (TransportContextFactory context : (Iterable<TransportContextFactory>) ((EventStore) uploader.store).queryTransportContexts(new PlatformTaskHelper(13))) {
                    uploader.scheduler.enqueue(context, 1, false);
                }

                return null;
            }
        }
    }
}
