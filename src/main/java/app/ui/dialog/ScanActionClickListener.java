/*
 * Click handler for the two buttons of MechanicContactDialog. Action 0 validates the phone, saves
 * the contact if asked, opens the share chooser with the dialog's shareText, and closes the sheet.
 * Any other action validates and saves the same way. It then shows an alert previewing the share
 * text, with confirm and cancel buttons, instead of sharing at once, and the sheet stays open.
 */
package app.ui.dialog;

import app.activity.ActionClickListener;
import app.activity.PopupClickListener;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renromex.obd2.R;
import com.google.android.material.button.MaterialButton;

import androidx.appcompat.app.AlertDialog;

public final class ScanActionClickListener implements View.OnClickListener {
    public final int action;
    public final MechanicContactDialog dialog;
    public ScanActionClickListener(MechanicContactDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {

        MechanicContactDialog dialog;
        switch (this.action){
                    case 0:
                        dialog = this.dialog;
                        // An invalid phone stops here with an error on the field, so nothing is
                        // saved or shared.
                        if (dialog.isPhoneValid()) {
                            dialog.saveMechanic();
                            // Saving comes before sharing, so the contact is stored even if the
                            // share chooser then fails.
                            dialog.shareMechanic(dialog.shareText);
                            dialog.dismiss();
                        }
                        break;
                    default:
                        dialog = this.dialog;
                        if (dialog.isPhoneValid()) {
                            String shareMessage = dialog.shareText;
                            // The contact is saved before the preview appears, so cancelling the
                            // preview does not undo the save.
                            dialog.saveMechanic();
                            View customView = LayoutInflater.from(dialog.requireContext()).inflate(R.layout.dialog_share_confirmation, null);
                            ((TextView)customView.findViewById(R.id.share_text)).setText(shareMessage);
                            MaterialButton confirmButton = customView.findViewById(R.id.btn_confirm_share);
                            MaterialButton cancelButton = customView.findViewById(R.id.btn_cancel_share);
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(dialog.requireContext());
                            dialogBuilder.setView(customView);
                            // create is used rather than show, so the same alert instance can be
                            // handed to both button listeners before it appears.
                            AlertDialog alertDialog = dialogBuilder.create();
                            // Confirm gets the message and the alert dialog; cancel only closes
                            // the alert dialog.
                            PopupClickListener click = new PopupClickListener(dialog,shareMessage, alertDialog);
                            confirmButton.setOnClickListener(
                                    click
                            );
                            ActionClickListener cancel=new ActionClickListener(dialog,alertDialog,5);
                            cancelButton.setOnClickListener(cancel);
                            // Unlike action 0, this branch never dismisses the sheet; it stays
                            // open behind the alert.
                            alertDialog.show();
                        }
        }
    }
}
