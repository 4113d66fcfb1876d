/*
 * ScanSink whose extras start as a copy of another sink's entries.
 */
package app.extras;

public final class CopiedExtras extends ScanSink {
    public CopiedExtras(ScanSink initialExtras) {
        extras.putAll(initialExtras.extras);
    }

    public CopiedExtras() {
        this(EmptyExtras.INSTANCE);
    }
}
