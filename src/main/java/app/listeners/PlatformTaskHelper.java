package app.listeners;

/**
 * Mode 0 is the session list's selection presenter (SessionHistoryAdapter.presenter); the list
 * only checks that one is set.
 */
public final class PlatformTaskHelper {

    public final int mode;

    public PlatformTaskHelper(int mode) {
        this.mode = mode;
    }
}
