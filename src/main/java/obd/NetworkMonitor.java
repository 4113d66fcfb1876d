package obd;

import supplier.ValueSupplier;

import android.net.ConnectivityManager;
import android.util.Log;

import com.bumptech.glide.manager.m;
import com.bumptech.glide.manager.o_2;

import java.io.File;
import java.io.IOException;

/**
 * Serves both as a connectivity monitor and as a cache editor; what the fields hold depends on the role.
 */
public final class NetworkMonitor implements m {
	public Object cache;
	public Object entry;
	public Object state;
	public boolean connected;
	
	public NetworkMonitor(disk.DiskCache cache, disk.CacheEntry entry) {
		this.cache = cache;
		this.entry = entry;
		// In the editor role, state tracks which values were written. It is only created for an
		// entry that is not yet readable.
		this.state = entry.readable ? null : new boolean[cache.valueCount];
	}

	@Override
	public boolean a() {
		// In the monitor role, state supplies the ConnectivityManager.
		connected =
				((ConnectivityManager) ((ValueSupplier) state).get()).getActiveNetwork()
				!= null;
		try {
			((ConnectivityManager) ((ValueSupplier) state).get())
					.registerDefaultNetworkCallback((o_2) cache);
			return true;
		} catch (RuntimeException e) {
			if (Log.isLoggable("ConnectivityMonitor", Log.WARN)) {
				Log.w("ConnectivityMonitor", "Failed to register callback", e);
			}
			return false;
		}
	}

	@Override
	public void unregister() {
		((ConnectivityManager) ((ValueSupplier) state).get()).unregisterNetworkCallback((o_2) cache);
	}
	
	public NetworkMonitor() {
		
	}
	
	public void complete() throws IOException {
	  disk.DiskCache.completeEdit(((disk.DiskCache) cache), this, false);
	}
	
	public File getFile() {
		// Locks the cache so the editor check and the directory creation happen atomically with
		// respect to other users of that cache.
		synchronized (((disk.DiskCache) cache)) {
			disk.CacheEntry entryRef = (disk.CacheEntry) entry;
			
			// Only the entry's current editor may write, and any other caller gets
			// IllegalStateException.
			if (entryRef.currentEditor != this) {
				 throw new IllegalStateException();
			}
			// Marks value 0 as written for an entry not yet readable.
			if (!entryRef.readable) {
				((boolean[]) state)[0] = true;
			}
			
			File file = entryRef.files[0];
			((disk.DiskCache) cache).directory.mkdirs();
			return file;
		}
	}
}
