/*
 * Holds the latest reading and store time for each sensor key, plus the time of the last store, in
 * static maps shared across callers.
 */
package app.diagnostics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SensorCache {
    public static final ConcurrentHashMap latestValues = new ConcurrentHashMap();
    public static final ConcurrentHashMap valueTimestamps = new ConcurrentHashMap();
    public static long lastUpdateTime = 0;

    /**
     * Null, NaN and infinite readings are skipped, so their key keeps its previous value and time.
     * An empty map changes nothing, but any non-empty map updates lastUpdateTime even if every
     * value was skipped.
     */
    public static synchronized void storeValues(HashMap newValues) {
        if (newValues.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Map.Entry entry : (Set<Map.Entry>) newValues.entrySet()) {
            String key = (String) entry.getKey();
            Double value = (Double) entry.getValue();
            if (value != null && !value.isNaN() && !value.isInfinite()) {
                latestValues.put(key, value);
                valueTimestamps.put(key, now);
            }
        }
        lastUpdateTime = now;
    }

    /** The latest value of each key ("RPM", "Speed", "CoolantTemp"). */
    public static Map<String, Double> getLastValues() {
        // Returns the live concurrent map rather than a copy, so callers see later stores and
        // clears.
        return (Map<String, Double>) latestValues;
    }

    /** When values were last stored, in milliseconds; 0 when nothing is stored. */
    public static synchronized long getLastUpdate() {
        return lastUpdateTime;
    }

    public static synchronized void clearAll() {
        latestValues.clear();
        valueTimestamps.clear();
        lastUpdateTime = 0;
    }
}
