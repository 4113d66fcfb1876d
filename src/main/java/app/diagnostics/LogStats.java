package app.diagnostics;

/**
 * Counts over ObdLogger's retained entries: all of them, those with source "REAL" and those with
 * source "ERROR".
 */
public final class LogStats {
    public int total;
    public int real;
    public int errors;
}
