package app.listeners;

import android.view.View;

import app.ui.SessionHistoryAdapter;

import com.renromex.obd2.activities.AIDiagnosisInputActivity;

/**
 * Mode 0 is the session list's selection presenter (SessionHistoryAdapter.presenter); the list
 * tells it the number of selected sessions after every change.
 */
public final class PlatformTaskHelper {

    public final int mode;

    public PlatformTaskHelper(int mode) {
        this.mode = mode;
    }

    /** Mode 0: the share button shows while at least one session is selected. */
    public void onSelectionChanged(SessionHistoryAdapter adapter, int selectedCount) {
        AIDiagnosisInputActivity activity = ((ChatSessionsCallback) adapter.callbackHost.target).activity;
        activity.shareFab.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
    }
}
