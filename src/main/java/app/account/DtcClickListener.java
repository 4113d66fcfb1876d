/*
 * Handles the fault-code screen's two buttons by mode. Mode 0 starts a scan once the OBD link is
 * up and a vehicle is active; any other mode hands off to confirmClearAll.
 */
package app.account;

import android.view.View;
import android.widget.Toast;

import app.ui.dialog.ScanProgressDialog;

public final class DtcClickListener implements View.OnClickListener {
    public final int mode;
    public final DtcFragment fragment;

    public DtcClickListener(DtcFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // Each failed precondition shows a Toast and returns before any view or connection
                // state changes.
                if (!fragment.obdManager.connected) {
                    Toast.makeText(fragment.getContext(), "لطفاً ابتدا به دستگاه OBD متصل شوید", Toast.LENGTH_LONG).show();
                    return;
                }
                if (fragment.activeVehicle == null) {
                    Toast.makeText(fragment.getContext(), "خودرویی فعال یافت نشد", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new progress dialog is built only when none is showing, so a second tap does
                // not stack dialogs.
                if (fragment.progressDialog == null || !fragment.progressDialog.isShowing()) {
                    fragment.progressDialog = new ScanProgressDialog(fragment.requireContext());
                    fragment.progressDialog.show();
                }
                fragment.headerLayout.setVisibility(View.VISIBLE);
                fragment.startButton.setEnabled(false);
                fragment.scanDateView.setText("در حال آماده\u200cسازی اسکن...");
                // Normal data collection stops before the scan is queued. DtcActionTask mode 3
                // restores the data callback and resumes polling when it ends.
                fragment.connectionManager.stopDataCollection();

                fragment.executor.execute(new DtcActionTask(fragment, 3));
                break;

            default :
                fragment.confirmClearAll();
                break;
        }
    }
}
