/*
 * Holds the data point count and health score that endTrip reads from trip_summary.
 */
package car.diag.db;

public final class TripSummary {
    public int dataPoints;
    public double healthScore;
}
