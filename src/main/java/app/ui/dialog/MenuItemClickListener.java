/*
 * Click handler shared by every main-menu row; the position given at construction decides what a
 * click does. Positions 0 to 3 and any other value start an activity from the menu fragment's
 * context and then dismiss the menu. Position 4 keeps the menu open and shows a confirmation alert
 * instead.
 */
package app.ui.dialog;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.renromex.obd2.R;
import com.renromex.obd2.activities.ActivationCodeActivity;
import com.renromex.obd2.activities.DeveloperLogsActivity;
import com.renromex.obd2.activities.LanguageSelectorActivity;
import com.renromex.obd2.activities.SupportActivity;
import com.renromex.obd2.activities.VehicleProfileActivity;

public final class MenuItemClickListener implements View.OnClickListener {
    /**
     * Fixed per row in MainMenuDialogFragment.onViewCreated; it must match the case numbers below.
     */
    public final int position;
    public final MainMenuDialogFragment menuDialog;
    public MenuItemClickListener(MainMenuDialogFragment menuDialog, int position) {
        this.position = position;
        this.menuDialog = menuDialog;
    }
public void onClick(View view) {

    switch (this.position) {
        case 0:
            MainMenuDialogFragment menuDialog = this.menuDialog;
            // The activity is started first and the menu dismissed afterwards, so the intent is
            // built while the fragment still has a context.
            menuDialog.startActivity(new Intent(menuDialog.getContext(), VehicleProfileActivity.class));
            menuDialog.dismiss();
            break;
        case 1:
            MainMenuDialogFragment menuDialog2 = this.menuDialog;
            menuDialog2.startActivity(new Intent(menuDialog2.getContext(), ActivationCodeActivity.class));
            menuDialog2.dismiss();
            break;
        case 2:
            MainMenuDialogFragment menuDialog3 = this.menuDialog;
            menuDialog3.startActivity(new Intent(menuDialog3.getContext(), SupportActivity.class));
            menuDialog3.dismiss();
            break;
        case 3:
            MainMenuDialogFragment menuDialog4 = this.menuDialog;
            menuDialog4.startActivity(new Intent(menuDialog4.getContext(), LanguageSelectorActivity.class));
            menuDialog4.dismiss();
            break;
        case 4:
            MainMenuDialogFragment menuDialog5 = this.menuDialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(menuDialog5.requireContext());
            builder.setTitle(menuDialog5.getString(R.string.clear_saved_data_title));
            builder.setMessage(menuDialog5.getString(R.string.clear_saved_data_message));
            // The only button closes the alert through DismissClickListener; this branch does not
            // dismiss the menu.
            builder.setPositiveButton(menuDialog5.getString(R.string.button_ok), new DismissClickListener(0));
            builder.show();
            break;
        // Covers position 5, the developer-logs row, and any other number.
        default:
            MainMenuDialogFragment menuDialog6 = this.menuDialog;
            menuDialog6.startActivity(new Intent(menuDialog6.getContext(), DeveloperLogsActivity.class));
            menuDialog6.dismiss();
    }
}

}
