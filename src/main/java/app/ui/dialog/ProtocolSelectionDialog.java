/*
 * Dialog fragment that lets the user pick one connection protocol from a single-choice list and
 * then retry or cancel. Callers set vehicleLabel, protocols and scanSession on the instance before
 * showing it; a null or empty list falls back to the default catalog. Item clicks go to
 * DeviceSelectListener with this fragment, and both buttons read the resulting state through
 * ProtocolRetryClickListener.
 */
package app.ui.dialog;

import androidx.appcompat.app.AlertDialog;
import app.listeners.DeviceSelectListener;

import app.diagnostics.LogBuffer;
import app.diagnostics.ProtocolCatalog;
import app.diagnostics.ProtocolOption;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renromex.obd2.MainActivity;
import com.renromex.obd2.R;

import java.util.ArrayList;
import java.util.List;

public class ProtocolSelectionDialog extends DialogFragment {

    /**
     * -1 means no choice yet; ProtocolRetryClickListener treats any value outside 0 to
     * protocols.size() - 1 as no selection.
     */
    public int selectedIndex = -1;
    public String vehicleLabel;
    public List protocols;
    /**
     * Its activity is cast to MainActivity for toasts and the retry. When null, cancel shows
     * nothing and a valid confirm starts no retry.
     */
    public LogBuffer scanSession;

    /**
     * Back presses and outside touches cannot cancel once setCancelable(false) below has run, so
     * the cancel toast usually comes from the negative button's listener instead.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        if (scanSession != null) {
            Toast.makeText((MainActivity) scanSession.activity, "اتصال لغو شد", Toast.LENGTH_SHORT).show();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        // بررسی پروتکل‌ها
        if (protocols == null || protocols.isEmpty()) {
            // The default catalog is written back to the field, so the retry listener indexes the
            // same list the user saw.
            protocols = ProtocolCatalog.getDefaultProtocols();
        }

        // ساخت view از layout
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_protocol_selection, null);

        TextView message = view.findViewById(R.id.protocol_message);
        ListView protocolListView = view.findViewById(R.id.protocol_list_view);




        // Without the list view, the dialog shows only an error message and has no buttons, so
        // neither retry nor cancel can run.
        if (protocolListView == null) {
            Log.e("ProtocolDialog", "ListView not found in layout!");
            builder.setMessage("خطا در نمایش پروتکل‌ها");
            return builder.create();
        }

        message.setText(
                "اتصال با پروتکل پیش‌فرض برقرار نشد.\n" +
                        "لطفاً یکی از پروتکل‌های زیر را برای " + vehicleLabel + " انتخاب کنید:"
        );

        List<String> names = new ArrayList<>();
        // Each row shows the name with the description on a second line, in the same order as
        // protocols, so a list position is also an index into it.
        for (ProtocolOption p : (List<ProtocolOption>) protocols) {
            names.add(p.name + "\n" + p.description);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                requireContext(),
                android.R.layout.select_dialog_singlechoice,
                names
        );

        protocolListView.setAdapter(adapter);
        protocolListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Mode 1 of DeviceSelectListener receives this fragment; selectedIndex must be updated
        // there, or the positive button rejects the choice.
        protocolListView.setOnItemClickListener(new DeviceSelectListener(1, this));

        builder.setView(view);

        ProtocolRetryClickListener retry = new ProtocolRetryClickListener(this,0);

        builder.setPositiveButton("تأیید", retry);

        ProtocolRetryClickListener cancel = new ProtocolRetryClickListener(this,1);

        builder.setNegativeButton("لغو", cancel);
        // Back presses and outside touches cannot close the dialog, so the user has to press one
        // of the two buttons.
        setCancelable(false);
        return builder.create();
    }
}
