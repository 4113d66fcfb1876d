/*
 * Checks which rule-based issues TripInsightAnalyzer reports for a single trip, with an empty list
 * and null passed as its other two arguments. One test checks that overheating raises the critical
 * R002 and that a trip with no coolant readings gets no R105. The other checks that a warning is
 * ranked before an info issue, and that the top insight is the first issue's message.
 */
package app.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renromex.obd2.models.AITripAnalysis;
import com.renromex.obd2.models.TripInsightResult;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripInsightAnalyzerTest {

    @Test
    public void overheatingTripCallsForCoolingSystemCheck() {
        AITripAnalysis trip = new AITripAnalysis(1, 1, "2026-12-01 08:00:00");
        // An average of 115 with 240 of overheating duration is enough to trigger R002.
        trip.setAvgCoolantTemp(115);
        trip.setOverheatingDuration(240);

        TripInsightResult result = new TripInsightAnalyzer().analyze(trip, new ArrayList<>(), null);

        TripInsightResult.Issue overheating = null;
        for (TripInsightResult.Issue issue : result.getIssues()) {
            if ("R002".equals(issue.getId())) overheating = issue;
        }
        // The failure message includes how many issues were found, which helps when R002 is
        // missing.
        assertTrue("R002 expected in " + result.getIssues().size() + " issues", overheating != null);
        assertEquals("critical", overheating.getSeverity());
        // A critical issue must lower the score, so its impact is below zero.
        assertTrue(overheating.getScoreImpact() < 0);

        // A long trip without a single coolant reading (average 0) gives no thermostat warning.
        AITripAnalysis unread = new AITripAnalysis(3, 1, "2026-12-01 08:00:00");
        // Only the duration is set, so the average coolant stays 0, the value that stands for no
        // reading.
        unread.setDurationSeconds(1200);
        for (TripInsightResult.Issue issue : new TripInsightAnalyzer().analyze(unread, new ArrayList<>(), null).getIssues()) {
            assertFalse("R105".equals(issue.getId()));
        }
    }

    @Test
    public void theMostSevereIssuesLeadTheTopInsights() {
        AITripAnalysis trip = new AITripAnalysis(2, 1, "2026-12-01 08:00:00");
        trip.setAvgCoolantTemp(60);      // R001, info: engine still cold
        trip.setAvgFuelTrimLong(12);     // R003, warning: lean mixture
        trip.setAvgFuelTrimShort(6);

        TripInsightResult result = new TripInsightAnalyzer().analyze(trip, new ArrayList<>(), null);

        // R003 is a warning and R001 only info, so R003 must be first in the issue list.
        assertEquals("R003", result.getIssues().get(0).getId());
        // The first top insight is exactly the first issue's user message.
        assertEquals(result.getIssues().get(0).getUserMessage(), result.getTopInsights().get(0));
    }
}
