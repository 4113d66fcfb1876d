package app.analysis;

import com.renromex.obd2.models.TripInsightResult;

import java.util.Comparator;

/**
 * Orders issues by descending severity rank, so the most severe sort first (the top insights are
 * the first three). Within the same rank, multi-sensor issues come first, then higher score impact.
 */
public final class IssueSeverityComparator implements Comparator {
    public final TripInsightAnalyzer insightEngine;

    public IssueSeverityComparator(TripInsightAnalyzer insightEngine) {
        this.insightEngine = insightEngine;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        TripInsightResult.Issue a = (TripInsightResult.Issue) lhs;
        TripInsightResult.Issue b = (TripInsightResult.Issue) rhs;
        // Severity rank: critical 3, warning 2, anything else 1
        String aSev = a.getSeverity();
        // The match is exact and case-sensitive. getSeverity must not return null, or equals
        // throws.
        int aRank = aSev.equals("warning") ? 2 : aSev.equals("critical") ? 3 : 1;
        String bSev = b.getSeverity();
        int bRank = bSev.equals("warning") ? 2 : bSev.equals("critical") ? 3 : 1;
        int cmp = bRank - aRank;
        if (cmp == 0) {
            // Same severity: multi-sensor first, then by score impact
            boolean aMulti = a.isMultiSensor();
            boolean bMulti = b.isMultiSensor();
            if (aMulti != bMulti) {
                cmp = aMulti ? -1 : 1;
            } else {
                int aImpact = a.getScoreImpact();
                int bImpact = b.getScoreImpact();
                // Reversed operands put larger impacts first.
                cmp = bImpact - aImpact;
            }
        }
        return cmp;
    }
}
