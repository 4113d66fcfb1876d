package trips;

import car.diag.db.Trip;

/**
 * Receives taps on a row of the simple trip history (ChatAdapter mode 2).
 */
public interface TripListener {
    public void onTripClick(Trip trip);
}
