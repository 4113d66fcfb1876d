package ranking;

import trips.TripEntry;

import callbacks.TripCallback;

/**
 * Each ranker orders trip entries and exposes a code, symbol and priority.
 */
public interface Ranker {
	int compare(TripEntry trip, TripEntry other);
	char getCode();
	char getSymbol();
	int getPriority();
	
	void apply(TripCallback trip, TripCallback other, int direction);
}
