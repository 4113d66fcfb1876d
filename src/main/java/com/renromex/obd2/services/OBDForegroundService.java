/*
 * Foreground service that keeps the car diagnostic connection alive in the background with one
 * persistent notification under NOTIF_ID. Each start intent carries an action: stop ends the
 * service, trip-on swaps in the trip-recording text, and start, trip-off, unknown or missing
 * actions show the connection text. Both notifications reuse the same id, so switching actions
 * replaces the shown notification in place, and each one opens MainActivity through
 * buildContentIntent.
 */
package com.renromex.obd2.services;

import com.renromex.obd2.R;
import app.account.PlatformCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.renromex.obd2.MainActivity;

import androidx.core.app.NotificationCompat;

/**
 * OBDForegroundService — Foreground service برای نگه داشتن اتصال به دیاگ خودرو
 * در پس‌زمینه
 *
 * Intent action ها:
 *   ACTION_START    → اعلان اتصال
 *   ACTION_STOP     → توقف سرویس
 *   ACTION_TRIP_ON  → اعلان ثبت سفر
 *   ACTION_TRIP_OFF → بازگشت به اعلان اتصال
 */
public class OBDForegroundService extends Service {

    public static final int DEFAULT_ID = 0;

    static final String ACTION_START   = "obd.ACTION_START";
    static final String ACTION_STOP    = "obd.ACTION_STOP";
    static final String ACTION_TRIP_ON = "obd.ACTION_TRIP_ON";
    static final String ACTION_TRIP_OFF = "obd.ACTION_TRIP_OFF";

    static final int    NOTIF_ID       = 1001;

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance with no badge and no sound keeps the ongoing notification quiet. The
            // channel is created on every start command, before startForeground needs it.
            NotificationChannel ch = new NotificationChannel("obd_connection", "اتصال به دیاگ", NotificationManager.IMPORTANCE_LOW);
            ch.setShowBadge(false); ch.setSound(null, null);
            NotificationManager nm = (NotificationManager) PlatformCompat.getNotificationService(this);
            if (nm != null) nm.createNotificationChannel(ch);
        }

        // A null intent, which the system delivers when it restarts a START_STICKY service, is
        // treated as ACTION_START, and so is an intent with no action.
        String action = intent != null ? intent.getAction() : ACTION_START;
        if (action == null) action = ACTION_START;

        switch (action) {
            case ACTION_STOP:
                // true also removes the notification, and START_NOT_STICKY stops the system from
                // restarting the service.
                stopForeground(true);
                stopSelf();
                return START_NOT_STICKY;

            case ACTION_TRIP_ON:
                // اعلان هنگام ثبت سفر
                NotificationCompat.Builder b = new NotificationCompat.Builder(this, "obd_connection");
                b.setSmallIcon(R.drawable.ic_notification); b.setContentTitle("RenroMex — سفر در حال ثبت");
                b.setContentText("داده‌های سفر جمع‌آوری می‌شوند — اپ را نبندید");
                b.setOngoing(true); b.setSilent(true);
                b.setPriority(NotificationCompat.PRIORITY_DEFAULT); b.setContentIntent(buildContentIntent());
                // Uses the same NOTIF_ID as the connection notification, so this replaces it
                // instead of adding a second one.
                startForeground(NOTIF_ID, b.build());
                return START_STICKY;

            case ACTION_START:
            case ACTION_TRIP_OFF:
            default:
                NotificationCompat.Builder b0 = new NotificationCompat.Builder(this, "obd_connection");
                b0.setSmallIcon(R.drawable.ic_notification); b0.setContentTitle("RenroMex");
                b0.setContentText("متصل به دیاگ خودرو");
                b0.setOngoing(true); b0.setSilent(true);
                b0.setPriority(NotificationCompat.PRIORITY_LOW); b0.setContentIntent(buildContentIntent());
                startForeground(NOTIF_ID, b0.build());
                return START_STICKY;
        }
    }

    @Override public final IBinder onBind(Intent intent) { return null; }

    public final PendingIntent buildContentIntent() {
        Intent i = new Intent(this, MainActivity.class);
        // setFlags replaces all existing flags; SINGLE_TOP reuses MainActivity when it is already
        // on top.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flag |= PendingIntent.FLAG_IMMUTABLE;
        // A fixed request code of 0 with FLAG_UPDATE_CURRENT makes every call return the same
        // PendingIntent, updated in place.
        return PendingIntent.getActivity(this, 0, i, flag);
    }
}
