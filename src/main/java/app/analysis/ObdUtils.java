/*
 * Static helpers that read named OBD readings from a loosely typed HashMap, falling back to 0.0
 * for absent keys, plus thin wrappers for a UTC time zone, locale lists and completing
 * CompletableFutures.
 */
package app.analysis;

import android.icu.util.TimeZone;
import android.os.LocaleList;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public abstract class ObdUtils {
    /**
     * Keys must match exactly, including case and spaces; a key that is present with a null value
     * returns null, not 0.0.
     */
    public static Object getVehicleSpeed(HashMap map) {
        return map.getOrDefault("Vehicle Speed", 0.0);
    }

    public static Object getEngineLoad(HashMap map) {
        return map.getOrDefault("Engine Load", 0.0);
    }

    public static Object getThrottlePosition(HashMap map) {
        return map.getOrDefault("Throttle Position", 0.0);
    }

    public static Object getShortTermFuelTrimB1(HashMap map) {
        return map.getOrDefault("Short Term Fuel Trim B1", 0.0);
    }

    public static TimeZone getUtcTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    public static LocaleList createLocaleList(Locale[] localeArr) {
        return new LocaleList(localeArr);
    }

    public static Object getEngineOilTemp(HashMap map) {
        return map.getOrDefault("Engine Oil Temp", 0.0);
    }

    public static void doNothing() {
    }

    /**
     * complete has no effect if the future is already done, and its boolean result is dropped
     * here.
     */
    public static void completeFuture(CompletableFuture completableFuture, Object obj) {
        completableFuture.complete(obj);
    }

    public static void completeFutureExceptionally(CompletableFuture completableFuture, Throwable th) {
        completableFuture.completeExceptionally(th);
    }

    /**
     * equals is called on localeList, so localeList must be non-null while obj may be anything.
     */
    public static boolean localeListEquals(Object obj, LocaleList localeList) {
        return localeList.equals(obj);
    }

    public static Object getCoolantTemp(HashMap map) {
        return map.getOrDefault("Coolant Temp", 0.0);
    }
}
