package obd;

import app.carousel.DispatchRunnable;

import android.content.Context;

import java.util.HashMap;

/**
 * Offline lookup of trouble codes: entry holds the Context, cache maps each code to its DtcInfo.
 */
public final class NetworkMonitor {
	public Object cache;
	public Object entry;
	public volatile boolean connected;
	
	public NetworkMonitor(Context context) {
		this.entry = context.getApplicationContext();
		this.cache = new HashMap();
		// DispatchRunnable 6 reads assets/dtc_database.csv into cache and then sets connected.
		new Thread(new DispatchRunnable(6, this), "dtc-database-load").start();
	}

	/** The offline entry for the code, or null when it is unknown or the file is still loading. */
	public DtcInfo getDtcInfo(String code) {
		return code != null && connected ? (DtcInfo) ((HashMap) cache).get(code.trim().toUpperCase()) : null;
	}
}
