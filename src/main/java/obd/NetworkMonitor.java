package obd;

import app.carousel.DispatchRunnable;

import android.content.Context;

import java.util.HashMap;

/**
 * Offline lookup of trouble codes: codes maps each code to its DtcInfo.
 */
public final class NetworkMonitor {
	public final HashMap<String, DtcInfo> codes;
	public final Context context;
	public volatile boolean loaded;
	
	public NetworkMonitor(Context context) {
		this.context = context.getApplicationContext();
		this.codes = new HashMap<>();
		// DispatchRunnable 6 reads assets/dtc_database.csv into codes and then sets loaded.
		new Thread(new DispatchRunnable(6, this), "dtc-database-load").start();
	}

	/** The offline entry for the code, or null when it is unknown or the file is still loading. */
	public DtcInfo getDtcInfo(String code) {
		return code != null && loaded ? codes.get(code.trim().toUpperCase()) : null;
	}
}
