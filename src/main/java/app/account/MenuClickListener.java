/*
 * Each instance is bound to one host fragment and a fixed id chosen when it is attached to a view,
 * and onClick switches on that id. Most branches start an activity through the host's context, and
 * requireContext throws if the fragment is detached at tap time. The dialog branches hand their
 * positive buttons to ConfirmDialogListener, where type 1 opens login and type 0 signs out, or to
 * DismissClickListener.
 */
package app.account;

import android.content.Intent;
import android.view.View;

import com.renromex.obd2.LoginActivity;
import com.renromex.obd2.R;
import com.renromex.obd2.activities.ActivationCodeActivity;
import com.renromex.obd2.activities.DeveloperLogsActivity;
import com.renromex.obd2.activities.LanguageSelectorActivity;
import com.renromex.obd2.activities.NotificationsActivity;
import com.renromex.obd2.activities.ShippingInfoActivity;
import com.renromex.obd2.activities.SubscriptionActivity;
import com.renromex.obd2.activities.SupportActivity;
import com.renromex.obd2.activities.VehicleProfileActivity;
import app.diagnostics.AuthHelper;
import app.ui.dialog.DismissClickListener;
import androidx.appcompat.app.AlertDialog;

/**
 * Routes menu taps in DashboardFragment2 by id. Any id from 0 to 10 has its own branch, and every
 * other id opens ActivationCodeActivity.
 */
public final class MenuClickListener implements View.OnClickListener {

    public final int id;
    public final DashboardFragment2 host;

    public MenuClickListener(DashboardFragment2 host, int id) {
        this.id = id;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {

        // Arrow cases never fall through, so each id runs exactly one branch.
        switch (id) {

            case 0 -> host.startActivity(
                    new Intent(host.requireContext(), LoginActivity.class)
            );

            case 1 -> host.startActivity(
                    new Intent(host.requireContext(), LanguageSelectorActivity.class)
            );

            case 2 -> {
                // Notifications need a signed-in user. Otherwise a dialog offers login, and the
                // return keeps NotificationsActivity from starting; the null negative listener
                // just lets that button dismiss the dialog.
                if (!AuthHelper.isLoggedIn(host.requireContext())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(host.requireContext());
                    builder.setTitle("ورود لازم است");
                    builder.setMessage("برای مشاهده اعلان‌ها باید وارد شوید.");
                    builder.setPositiveButton("ورود", new ConfirmDialogListener(host, 1));
                    builder.setNegativeButton("انصراف", null);
                    builder.show();
                    return;
                }

                host.startActivity(
                        new Intent(host.requireContext(), NotificationsActivity.class)
                );
            }

            case 3 -> host.startActivity(new Intent(host.requireContext(), SupportActivity.class));

            case 4 -> {
                // The license dialog is built from string resources and closed through
                // DismissClickListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(host.requireContext());
                builder.setTitle(host.getString(R.string.dialog_license_title));
                builder.setMessage(host.getString(R.string.dialog_license_message));
                builder.setPositiveButton(host.getString(R.string.dialog_close), new DismissClickListener(1));
                builder.show();
            }

            case 5 -> {
                // Nothing is cleared on this tap; the session is removed only if the user presses
                // the positive button.
                AlertDialog.Builder builder = new AlertDialog.Builder(host.requireContext());
                builder.setTitle("خروج از حساب");
                builder.setMessage("آیا مطمئن هستید که می‌خواهید از حساب کاربری خود خارج شوید؟");
                builder.setPositiveButton("خروج", new ConfirmDialogListener(host, 0));
                builder.setNegativeButton("انصراف", null);
                builder.show();
            }

            // The subscription screen opens without the login check that the notifications branch
            // makes.
            case 6 -> host.startActivity(
                    new Intent(host.requireContext(), SubscriptionActivity.class)
            );

            // Ids 7 and 8 open the same shipping screen.
            case 7 -> host.startActivity(new Intent(host.requireContext(), ShippingInfoActivity.class));
            case 8 -> host.startActivity(new Intent(host.requireContext(), ShippingInfoActivity.class));
            case 9 -> host.startActivity(new Intent(host.requireContext(), VehicleProfileActivity.class));
            case 10 -> host.startActivity(new Intent(host.requireContext(), DeveloperLogsActivity.class));
            // Any id outside 0 to 10, negatives included, lands here.
            default -> host.startActivity(new Intent(host.requireContext(), ActivationCodeActivity.class));
        }
    }
}
