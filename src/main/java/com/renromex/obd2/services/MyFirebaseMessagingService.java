/*
 * Firebase Cloud Messaging service that keeps the device token and turns incoming push messages
 * into system notifications. A new token is first stored in private preferences, and then, only
 * for a signed-in user, handed to sendTokenToServer, which asks Firebase for the current token and
 * gives the result to a CallbackDispatcher listener built with 21 and the context. Each received
 * message yields a title and a body, taken from the notification part or overridden by data keys,
 * plus an optional action_url that picks the screen or web page opened on tap.
 */
package com.renromex.obd2.services;

import com.renromex.obd2.R;
import app.callbacks.CallbackDispatcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.renromex.obd2.LoginActivity;
import com.renromex.obd2.MainActivity;
import com.renromex.obd2.activities.AIDiagnosisInputActivity;
import com.renromex.obd2.activities.DiagnosticsActivity;
import com.renromex.obd2.activities.FAQActivity;
import com.renromex.obd2.activities.SubscriptionActivity;
import com.renromex.obd2.activities.SupportActivity;
import com.renromex.obd2.activities.SupportChatActivity;
import com.renromex.obd2.activities.TripActivity;
import androidx.core.app.NotificationCompat;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.diagnostics.AuthHelper;

import android.app.NotificationChannel;

/**
 * سرویس دریافت نوتیفیکیشن‌های Push از Firebase
 *
 * وظایف:
 * - دریافت FCM token و ذخیره آن
 * - دریافت و نمایش notification
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final int DEFAULT_ID = 0;

    // ===== Token =====

    @Override
    public final void onNewToken(String token) {
        super.onNewToken(token);
        // ذخیره token جدید در SharedPreferences
        SharedPreferences p = getSharedPreferences("fcm_prefs", MODE_PRIVATE);
        // apply() writes asynchronously, and the token is saved even when the user is signed out
        // and nothing is sent.
        p.edit().putString("fcm_token", token).apply();
        // اگر کاربر در حال حاضر لاگین است، token را دوباره بگیر
        if (AuthHelper.isSignedIn(this)) {
            // Only re-fetches while signed in; sendTokenToServer repeats the same check.
            sendTokenToServer(this);
        }
    }

    /**
     * دریافت FCM token فعلی
     *
     * توجه: فقط وقتی کاربر لاگین است انجام می‌شود
     */
    public static void sendTokenToServer(Context ctx) {
        // Does nothing when signed out. The token fetch is asynchronous, so this method returns
        // before the listener runs.
        if (!AuthHelper.isSignedIn(ctx)) return;
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new CallbackDispatcher(21, ctx));
    }

    // ===== دریافت پیام =====

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        String title = null, body = null, actionUrl = null;
        if (message.getNotification() != null) {
            title = message.getNotification().getTitle();
            body = message.getNotification().getBody();
        }
        // Data keys win over the notification part: a data "title" replaces the notification
        // title, while missing keys keep the earlier values.
        if (!message.getData().isEmpty()) {
            if (message.getData().containsKey("title")) title = message.getData().get("title");
            if (message.getData().containsKey("body")) body = message.getData().get("body");
            if (message.getData().containsKey("action_url")) actionUrl = message.getData().get("action_url");
        }
        // Without both a title and a body, no notification is shown; an actionUrl alone is not
        // enough.
        if (title == null || body == null) return;

        // اول ایجاد کانال نوتیفیکیشن (Android 8+)
        NotificationManager nm =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists is allowed, so doing it on every message
            // keeps the channel present without extra checks.
            nm.createNotificationChannel(new NotificationChannel("renromex_push", "اعلان‌ها", NotificationManager.IMPORTANCE_DEFAULT));
        }

        // مدیریت action_url
        Intent intent;
        if (actionUrl != null && actionUrl.startsWith("renromex://")) {
            // لینک داخلی
            switch (actionUrl) {
                case "renromex://diagnostics": intent = new Intent(this, DiagnosticsActivity.class); break;
                case "renromex://subscription": intent = new Intent(this, SubscriptionActivity.class); break;
                case "renromex://support": intent = new Intent(this, SupportActivity.class); break;
                case "renromex://faq": intent = new Intent(this, FAQActivity.class); break;
                case "renromex://trip": intent = new Intent(this, TripActivity.class); break;
                case "renromex://ai_diagnosis": intent = new Intent(this, AIDiagnosisInputActivity.class); break;
                case "renromex://login": intent = new Intent(this, LoginActivity.class); break;
                case "renromex://support_chat": intent = new Intent(this, SupportChatActivity.class); break;
                default: intent = new Intent(this, MainActivity.class); break;
            }
            // CLEAR_TOP with SINGLE_TOP reuses an open instance of the target screen instead of
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (actionUrl != null && !actionUrl.isEmpty()) {
            // لینک خارجی — مرورگر
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
        } else {
            // بدون لینک — صفحه اصلی
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // FLAG_IMMUTABLE exists only from API 23 (M) onward, hence the version check.
        int pendFlag = PendingIntent.FLAG_ONE_SHOT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                   ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The truncated current time serves as the request code, so each message gets its own
        // PendingIntent; ONE_SHOT lets it fire only once.
        PendingIntent pi = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, pendFlag);

        NotificationCompat.Builder b = new NotificationCompat.Builder(this, "renromex_push");
        // resource id آیکون نوتیفیکیشن
        b.setSmallIcon(R.mipmap.ic_launcher);
        b.setContentTitle(title);
        b.setContentText(body);
        b.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        b.setAutoCancel(true);
        b.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        b.setContentIntent(pi);

        // A time-based id makes each message its own notification instead of replacing the
        // previous one.
        nm.notify((int) System.currentTimeMillis(), b.build());
    }
}
