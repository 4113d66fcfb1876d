/*
 * Runs one of four unrelated screen actions when a dialog button is pressed, chosen by the integer
 * action given at construction; each action casts the stored target to the type it expects.
 * DiagnosisCallback uses action 0 for its offline-mode dialog. Each action must be paired with the
 * matching target type, or onClick throws a ClassCastException.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.renromex.obd2.R;
import com.renromex.obd2.activities.AIDiagnosisInputActivity;
import com.renromex.obd2.activities.SubscriptionActivity;

import app.account.DashboardFragment;
import app.account.DtcActionTask;
import app.account.DtcFragment;
import app.account.TripFragment;
import app.wrapper.ThemeColors;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * The runtime type must match action: DiagnosisCallback for 0, DtcFragment for 1,
     * DashboardFragment for 2, and TripFragment for any other value.
     */
    public final Object target;
    public final int action;

    public ActionClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any action other than 0, 1 or 2, including negative values, falls to the default branch
        // and opens the subscription screen.
        switch (action) {
            case 0: {
                DiagnosisCallback callback = (DiagnosisCallback) this.target;
                AIDiagnosisInputActivity activity = callback.activity;
                activity.hideStatusLayout();
                activity.showResultsLayout();
                Toast.makeText(activity, "برای تحلیل هوشمند به اینترنت نیاز است", Toast.LENGTH_LONG).show();
                return;
            }
            case 1: {
                DtcFragment fragment = (DtcFragment) this.target;
                // Without a live connection nothing is changed, so the loading state and the clear
                // button stay as they were.
                if (!fragment.obdManager.isConnected()) {
                    Toast.makeText(fragment.getContext(), "اتصال Bluetooth قطع شده است", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The loading state, the status text and the disabled button are set before the
                // task is queued; DtcActionTask gets mode 5 and runs on the fragment's executor.
                fragment.setLoading(true);
                fragment.showStatus("در حال پاک کردن خطاها...");
                fragment.clearAllButton.setEnabled(false);
                fragment.connectionManager.resetSession();
                fragment.executor.execute(new DtcActionTask(fragment, 5));
                return;
            }
            case 2: {
                DashboardFragment fragment = (DashboardFragment) this.target;
                // Disconnects first, then resets the status text and colour and swaps button
                // enablement so that only the primary button can be pressed.
                fragment.sessionState.disconnect();
                fragment.statusText.setText(fragment.getString(R.string.home_disconnected_status));
                fragment.statusText.setTextColor(ThemeColors.getTextColor(fragment.requireContext()));
                fragment.primaryButton.setEnabled(true);
                fragment.secondaryButton.setEnabled(false);
                Toast.makeText(fragment.getContext(), "اتصال قطع شد", Toast.LENGTH_SHORT).show();
                Log.d("HomeFragment", "User manually disconnected from OBD device");
                return;
            }
            default: {
                TripFragment fragment = (TripFragment) this.target;
                fragment.startActivity(new Intent(fragment.requireContext(), SubscriptionActivity.class));
                return;
            }
        }
    }
}
