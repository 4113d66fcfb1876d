/*
 * Handles the two buttons of ProtocolSelectionDialog. Action 0 retries the connection with the
 * protocol picked in the list. Any other action reports a cancelled connection. Both read the
 * dialog's selectedIndex, protocols and scanSession, so these must be set before a button is
 * pressed.
 */
package app.ui.dialog;

import app.activity.DataUpdateTask;
import app.diagnostics.LogBuffer;
import app.diagnostics.ProtocolOption;

import android.content.DialogInterface;
import android.widget.Toast;

import com.renromex.obd2.MainActivity;

import java.util.List;

public final class ProtocolRetryClickListener implements DialogInterface.OnClickListener{
public final int action;
public final ProtocolSelectionDialog dialog;
    public ProtocolRetryClickListener(ProtocolSelectionDialog dialog,int action) {
        this.action = action;
        this.dialog = dialog;
    }
    public void onClick(DialogInterface dialogInterface, int which) {

        ProtocolSelectionDialog dialog;
        switch (this.action){
                    case 0:
                        dialog = this.dialog;
                        // selectedIndex starts at -1, so confirming with nothing picked fails this
                        // range check and only shows a toast; index 2 with three protocols passes.
                        if (dialog.selectedIndex >= 0 && dialog.selectedIndex < dialog.protocols.size()) {
                            String protocolId = ((ProtocolOption)dialog.protocols.get(dialog.selectedIndex)).id;
                            LogBuffer session = dialog.scanSession;
                            if (session != null) {
                                // The session's activity is cast to MainActivity, so the session
                                // must come from that activity; prepareReconnect runs on the UI
                                // thread before the background retry starts.
                                MainActivity activity = (MainActivity) session.activity;
                                activity.prepareReconnect();
                                MainActivity.showStatus(activity, "تلاش با پروتکل انتخابی...");
                                // The retry runs on a new plain thread with the chosen protocol id
                                // and the session's label and items; nothing here joins or tracks
                                // that thread.
                                new Thread(new DataUpdateTask(session, protocolId, (String) session.label, (List) session.items, 0)).start();
                            }
                        } else {
                            Toast.makeText(dialog.requireContext(), "لطفاً یک پروتکل انتخاب کنید", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Any action other than 0 is the cancel button; with no session, it shows
                    // nothing.
                    default:
                        dialog = this.dialog;
                        if (dialog.scanSession != null) {
                            Toast.makeText((MainActivity)dialog.scanSession.activity, "اتصال لغو شد", Toast.LENGTH_SHORT).show();
                        }
                        break;
        }

    }
}
