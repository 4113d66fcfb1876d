package com.google.android.material.datepicker;

import app.obd.ObdDataCollector;
import app.runnables.TaggedRunnable;

/**
 * Callback of the bitmap PID scan (mode 2, the only one used) for the ObdDataCollector that
 * started it. Errors are handled on the collector's handler by TaggedRunnable 20, results by 21.
 */
public final class BitmapScanCallback {
    public final int mode;
    public final ObdDataCollector collector;

    public BitmapScanCallback(int mode, ObdDataCollector collector) {
        this.mode = mode;
        this.collector = collector;
    }

    /** Reports a scan error; "BITMAP_NOT_SUPPORTED" and "BITMAP_PARSE_FAILED" start the per-PID scan. */
    public final void onError(String error) {
        collector.handler.post(new TaggedRunnable(this, error, 20));
    }
}
