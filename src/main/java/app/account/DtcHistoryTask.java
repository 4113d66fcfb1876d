/*
 * Loads fault-code history for DtcHistoryFragment. Mode 0 reads the active vehicle and its latest
 * snapshots, then posts the list as TaggedRunnable code 12, or posts mode 1 when there is no
 * active vehicle. Mode 1 shows a Toast and switches to the empty state.
 */
package app.account;

import android.view.View;
import android.widget.Toast;

import com.renromex.obd2.models.VehicleProfile;

import java.util.ArrayList;

import app.runnables.TaggedRunnable;

public final class DtcHistoryTask implements Runnable {
    public final int mode;
    public final DtcHistoryFragment fragment;

    public DtcHistoryTask(DtcHistoryFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 :
                VehicleProfile activeVehicle = fragment.database.getActiveVehicle();
                if (activeVehicle == null) {
                    // Mode 1 is posted rather than run inline because it changes views.
                    fragment.mainHandler.post(new DtcHistoryTask(fragment, 1));
                    return;
                }
                // Load last 10 snapshots
                ArrayList snapshots = fragment.database.getDtcSnapshots(10, activeVehicle.getId());
                fragment.mainHandler.post(new TaggedRunnable(fragment, snapshots, 12));
                break;
            default :
                // If the fragment has lost its context before this runs, nothing is shown and the
                // views stay unchanged.
                if (fragment.getContext() == null) {
                    break;
                }
                Toast.makeText(fragment.getContext(), "خودرویی فعال یافت نشد", Toast.LENGTH_SHORT).show();
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.emptyView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
