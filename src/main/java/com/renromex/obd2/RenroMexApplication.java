package com.renromex.obd2;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.google.firebase.FirebaseApp;

import app.carousel.DispatchRunnable;
import obd.RetrofitClient;

/**
 * Process start: the API client's logging gets a context, the notification channels exist before
 * any service posts, and connection logs queued while offline are sent (DispatchRunnable 21 makes
 * blocking calls, so it runs on its own thread).
 */
public class RenroMexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RetrofitClient.appContext = this;
        FirebaseApp.initializeApp(this);
        createNotificationChannels();
        new Thread(new DispatchRunnable(21, this), "ConnectionLogSync").start();
    }

    public final void createNotificationChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager == null) {
            return;
        }
        manager.createNotificationChannel(new NotificationChannel("renromex_push", "\u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627", NotificationManager.IMPORTANCE_DEFAULT));
        NotificationChannel connection = new NotificationChannel("obd_connection", "\u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u062f\u06cc\u0627\u06af", NotificationManager.IMPORTANCE_LOW);
        connection.setShowBadge(false);
        connection.setSound(null, null);
        manager.createNotificationChannel(connection);
    }
}
