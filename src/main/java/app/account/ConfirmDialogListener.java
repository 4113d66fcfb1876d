/*
 * Runs the positive button of a confirmation dialog owned by DashboardFragment2. Type 0 signs the
 * user out: it removes the stored session, subscription and quota keys, sets is_logged_in to false
 * and then refreshes the host. Any other type opens LoginActivity.
 */
package app.account;

import com.renromex.obd2.LoginActivity;

public class ConfirmDialogListener implements android.content.DialogInterface.OnClickListener {

    public final int type;
    public final DashboardFragment2 host;

    public ConfirmDialogListener(DashboardFragment2 host, int type) {
        this.type = type;
        this.host = host;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        if (type == 0) {

            host.requireContext()
                    .getSharedPreferences("RenroMexSession", android.content.Context.MODE_PRIVATE)
                    .edit().remove("jwt_token").remove("user_id")
                    .remove("phone").remove("name").putBoolean("is_logged_in", false)
                    .remove("subscription_active").remove("subscription_end_date")
                    .remove("subscription_plan_type").remove("ai_total_quota")
                    .remove("ai_used").remove("ai_remaining").remove("last_sync")
                    .remove("pending_plan_type").apply();
            // apply updates the in-memory preferences at once, so the refresh already sees the
            // cleared keys.
            host.refreshSubscriptionState();
            host.versionView.setVisibility(android.view.View.GONE);

        } else {

            host.startActivity(new android.content.Intent(host.requireContext(), LoginActivity.class));

        }
    }
}
