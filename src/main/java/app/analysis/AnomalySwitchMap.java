/*
 * Translates AnomalyType constants into case numbers by indexing an int array with each constant's
 * ordinal; the four listed types get 1 to 4 and every other slot stays 0.
 */
package app.analysis;

import com.renromex.obd2.models.AnomalyType;

public abstract class AnomalySwitchMap {
    // Maps each anomaly's ordinal to its switch case number
    public static final int[] $SwitchMap$com$renromex$obd2$models$AnomalyType = new int[AnomalyType.values().length];

    static {
        // A separate try around each store means a NoSuchFieldError leaves only that one slot at
        // 0.
        try {
            $SwitchMap$com$renromex$obd2$models$AnomalyType[AnomalyType.HIGH_FUEL_TRIM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$renromex$obd2$models$AnomalyType[AnomalyType.LOW_FUEL_TRIM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$renromex$obd2$models$AnomalyType[AnomalyType.OVERHEATING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$renromex$obd2$models$AnomalyType[AnomalyType.RPM_SPEED_MISMATCH.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
