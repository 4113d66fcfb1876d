package util;

import com.renromex.obd2.models.DrivingPattern;
import com.renromex.obd2.models.EngineState;

import java.util.HashMap;

/**
 * Reads the latest trip values by parameter name. A missing name reads as 0.0, the same as a
 * reported zero; names must match exactly, including case.
 */
public abstract class MapLookup {
    public static Object getRpm(HashMap map) {
        return map.getOrDefault("Engine RPM", 0.0);
    }

    public static Object getLongTermFuelTrimB1(HashMap map) {
        return map.getOrDefault("Long Term Fuel Trim B1", 0.0);
    }

    public static Object getMafAirFlow(HashMap map) {
        return map.getOrDefault("MAF Air Flow", 0.0);
    }

    public static Object getIntakeAirTemp(HashMap map) {
        return map.getOrDefault("Intake Air Temp", 0.0);
    }

    public static Object getIntakeManifoldPressure(HashMap map) {
        return map.getOrDefault("Intake Manifold Pressure", 0.0);
    }

    public static Object getTimingAdvance(HashMap map) {
        return map.getOrDefault("Timing Advance", 0.0);
    }

    public static Object getO2Sensor1Bank1(HashMap map) {
        return map.getOrDefault("O2 Sensor 1 Bank 1", 0.0);
    }

    /**
     * Seconds counted so far in the engine state, or Integer 0 when the state has none yet.
     */
    public static Object durationOf(HashMap map, EngineState state) {
        return map.getOrDefault(state, 0);
    }

    /**
     * Snapshots counted so far for the driving pattern, or Integer 0 when it has none yet.
     */
    public static Object countOf(HashMap map, DrivingPattern pattern) {
        return map.getOrDefault(pattern, 0);
    }
}
