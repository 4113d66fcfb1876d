/*
 * Shows the outcome of a finished scan. It stops the loading state, re-enables the start button,
 * passes the saved snapshot and codes to showSnapshot, and shows a summary Toast.
 */
package app.account;

import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import car.diag.db.AnomalyRecord;

public final class DtcScanResultTask implements Runnable {
    public final DtcFragment fragment;
    public final AnomalyRecord snapshot;
    public final ArrayList errors;
    public final HashMap storedDtcs;
    public final HashMap pendingDtcs;


    public DtcScanResultTask(DtcFragment fragment, AnomalyRecord snapshot, ArrayList errors, HashMap storedDtcs, HashMap pendingDtcs) {
        this.fragment = fragment;
        this.snapshot = snapshot;
        this.errors = errors;
        this.storedDtcs = storedDtcs;
        this.pendingDtcs = pendingDtcs;
    }

    @Override
    public final void run() {
        // Does nothing when the fragment was detached while the scan ran in the background.
        if (!fragment.isAdded() || fragment.getContext() == null) return;

        fragment.setLoading(false);
        fragment.startButton.setEnabled(true);

        fragment.showSnapshot(snapshot, errors);

        // The empty check uses the codes read back from the database. The numbers in the longer
        // Toast are the sizes of the two request maps; for example, 2 stored and 1 pending entries
        // show 2 and 1.
        if (errors.isEmpty()) {
            Toast.makeText(fragment.getContext(), "\u200f\u2705 هیچ خطایی یافت نشد!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(fragment.getContext(), "\u200f\u2705 اسکن کامل شد: " + storedDtcs.size() + " ذخیره شده\u060c " + pendingDtcs.size() + " در انتظار", Toast.LENGTH_LONG).show();
        }

    }
}
