/*
 * Builds a single trip that has only an average coolant temperature set and runs the trip insight
 * analyzer on it with thresholds from the vehicle catalog. The test checks that a brand's own
 * coolant limit decides whether issue R002 appears.
 */
package vehicle.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.analysis.TripInsightAnalyzer;

import com.renromex.obd2.models.AITripAnalysis;
import com.renromex.obd2.models.TripInsightResult;
import com.renromex.obd2.models.VehicleProfile;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VehicleCatalogTest {

    /**
     * True only when the analyzer, given a 102 °C average and an empty second list, reports issue
     * R002.
     */
    static boolean overheated(VehicleProfile.VehicleThresholds thresholds) {
        AITripAnalysis trip = new AITripAnalysis(1, 1, "2026-12-01 08:00:00");
        trip.setAvgCoolantTemp(102);
        TripInsightAnalyzer analyzer = new TripInsightAnalyzer();
        for (TripInsightResult.Issue issue : analyzer.analyze(trip, new ArrayList<>(), thresholds).getIssues()) {
            if ("R002".equals(issue.getId())) return true;
        }
        return false;
    }

    /** A Pride's TU3 runs at most 92 °C, so 102 °C overheats it; the default 97 °C allows it. */
    @Test
    public void aBrandsOwnThresholdsReachTheTripAnalysis() {
        String pride = "\u067e\u0631\u0627\u06cc\u062f";
        // The engine type is looked up once by make and model and reused for the unknown brand, so
        // the brand is the only input that differs.
        String engine = VehicleCatalog.getInstance().getEngineType(pride, "\u067e\u0631\u0627\u06cc\u062f 131 (Sedan)");
        VehicleProfile.VehicleThresholds own = VehicleCatalog.thresholdsFor(pride, engine);
        assertEquals(92, own.normalCoolantMax);
        assertTrue(overheated(own));
        VehicleProfile.VehicleThresholds unknown = VehicleCatalog.thresholdsFor("Unknown", engine);
        assertEquals(97, unknown.normalCoolantMax);
        assertTrue(!overheated(unknown));
    }
}
