package app.listeners;

import android.content.Intent;
import android.view.View;

import com.renromex.obd2.activities.DiagnosticsActivity;
import com.renromex.obd2.activities.FullScanActivity;

/**
 * Toolbar actions of the diagnostics screen: mode 0 is the back arrow, any other mode the toolbar's
 * action view, which opens the full scan of the car's sensors (FullScanActivity).
 */
public final class ToolbarClickListener implements View.OnClickListener {
    public final int mode;
    public final DiagnosticsActivity activity;

    public ToolbarClickListener(DiagnosticsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                return;
            default:
                activity.startActivity(new Intent(activity, FullScanActivity.class));
                return;
        }
    }
}
