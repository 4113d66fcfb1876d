/*
 * Groups one-line static helpers, each forwarding to a single Android Context, Notification,
 * StrictMode or StaticLayout call and passing its result through unchanged.
 */
package app.account;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.os.StrictMode;
import android.os.UserManager;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;

import com.renromex.obd2.services.OBDForegroundService;

public abstract class PlatformCompat {

    /**
     * This getter and getNotificationManager both return the NotificationManager typed as Object,
     * so callers must cast it.
     */
    public static Object getNotificationService(OBDForegroundService service) {
        return service.getSystemService(NotificationManager.class);
    }

    public static Object getUserManager(Context context) {
        return context.getSystemService(UserManager.class);
    }

    public static void enableResourceMismatchDetection(StrictMode.ThreadPolicy.Builder builder) {
        builder.detectResourceMismatches();
    }

    public static void applyTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic heuristic) {
        builder.setTextDirection(heuristic);
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED from the context's own
     * permission check.
     */
    public static int checkMediaLocationPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION);
    }

    public static Notification.Action.Builder createActionBuilder(Icon icon, CharSequence title, PendingIntent pendingIntent) {
        return new Notification.Action.Builder(icon, title, pendingIntent);
    }

    public static Object getNotificationManager(Context context) {
        return context.getSystemService(NotificationManager.class);
    }

    /**
     * Both colour helpers resolve through Context.getColor, which applies the current theme;
     * LiveDataFragment uses them for its status text.
     */
    public static int getHoloGreen(Context context) {
        return context.getColor(android.R.color.holo_green_light);
    }

    public static int getHoloOrange(Context context) {
        return context.getColor(android.R.color.holo_orange_light);
    }
}
