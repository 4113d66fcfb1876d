package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renromex.obd2.activities.DiagnosticsActivity;

/**
 * Toolbar actions of the diagnostics screen: mode 0 is the back arrow, any other mode the help
 * action, which opens the help page in an external viewer.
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
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.obd-portal.example/diagnostics")));
                return;
        }
    }
}
