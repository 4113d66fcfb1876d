package app.wrapper;

import android.content.Context;

/**
 * Status text colours, taken from the framework's holo palette. Context.getColor(int) needs
 * API 23.
 */
public final class ThemeColors {

    // Status text after the user disconnected by hand.
    public static int getTextColor(Context context) {
        return context.getColor(android.R.color.holo_red_light);
    }

    public static int getDisconnectedColor(Context context) {
        return context.getColor(android.R.color.holo_red_light);
    }

    public static int getErrorColor(Context context) {
        return context.getColor(android.R.color.holo_red_dark);
    }

    public static int getWarningColor(Context context) {
        return context.getColor(android.R.color.holo_orange_dark);
    }

    public static int getSuccessColor(Context context) {
        return context.getColor(android.R.color.holo_green_dark);
    }

    // Log viewer auto-refresh toggle: on.
    public static int activeColor(Context context) {
        return context.getColor(android.R.color.holo_green_dark);
    }

    // Log viewer auto-refresh toggle: paused.
    public static int inactiveColor(Context context) {
        return context.getColor(android.R.color.darker_gray);
    }
}
