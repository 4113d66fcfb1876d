package com.google.android.material.datepicker;

import app.obd.ObdDataCollector;
import app.runnables.TaggedRunnable;

/**
 * Callback of the bitmap PID scan (mode 2, the only one used): b is the ObdDataCollector that
 * started it. Errors are handled on the collector's handler by TaggedRunnable 20, results by 21.
 */
public final class h_2 {
    public final int a;
    public final Object b;

    public h_2(int a, Object b) {
        this.a = a;
        this.b = b;
    }

    /** Reports a scan error; "BITMAP_NOT_SUPPORTED" and "BITMAP_PARSE_FAILED" start the per-PID scan. */
    public final void o(String error) {
        ((ObdDataCollector) b).handler.post(new TaggedRunnable(this, error, 20));
    }
}
