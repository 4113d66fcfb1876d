/*
 * Handles a Retrofit reply for DashboardFragment2 and reads the untyped body according to the type
 * given at construction. Type 0 turns the unread count into a badge on host.versionView. Any other
 * type stores the device request status and switches the host between its request form and its
 * status views. The callback is raw, so a type paired with the wrong call fails with
 * ClassCastException at the body cast.
 */
package app.account;

import android.view.View;

public class ApiResponseCallback implements retrofit2.Callback {

    public final DashboardFragment2 host;
    public final int type;            // 0: Notifications, otherwise: Device Request Status

    public ApiResponseCallback(DashboardFragment2 host, int type) {
        this.type   = type;
        this.host   = host;
    }

    @Override
    public void onResponse(retrofit2.Call call, retrofit2.Response response) {
        if (type == 0) {

            // A failed check here leaves the badge exactly as it was; only a successful reply can
            // show or hide it.
            if (host.isAdded() && response.isSuccessful() && response.body() != null
                    && ((com.renromex.obd2.api.responses.NotificationListResponse) response.body()).success) {
                int count = ((com.renromex.obd2.api.responses.NotificationListResponse) response.body()).getUnreadCount();
                if (count > 0) {
                    // The badge holds at most two characters, so 5 shows "5" and 12 shows "9+"; a
                    // count of zero or less hides it.
                    host.versionView.setText(count > 9 ? "9+" : String.valueOf(count));
                    host.versionView.setVisibility(View.VISIBLE);
                } else {
                    host.versionView.setVisibility(View.GONE);
                }
            }

        } else {

            if (!host.isAdded() || !response.isSuccessful() || response.body() == null) return;
            var ds = (com.renromex.obd2.api.responses.DeviceStatusResponse) response.body();
            // Nothing is stored or shown unless the server's success flag is set.
            if (!ds.success) return;

            if (ds.has_request) {
                // Records the submitted flag in the session preferences; the no-request branch
                // below never clears it.
                host.requireContext()
                        .getSharedPreferences("RenroMexSession", android.content.Context.MODE_PRIVATE)
                        .edit().putBoolean("device_request_submitted", true).apply();

                // Shipping details are saved only when a name came back, and any other missing
                // field is stored as an empty string.
                if (ds.full_name != null) {
                    app.diagnostics.AuthHelper.saveShippingInfo(host.requireContext(),
                            ds.full_name != null ? ds.full_name : "",
                            ds.phone != null ? ds.phone : "",
                            ds.province != null ? ds.province : "",
                            ds.city != null ? ds.city : "",
                            ds.postal_code != null ? ds.postal_code : "",
                            ds.address != null ? ds.address : "");
                }

                app.diagnostics.AuthHelper.saveDeviceRequestStatus(host.requireContext(), ds.status,
                        ds.tracking_code, ds.admin_notes);

                if (host.isAdded()) {
                    host.deviceRequestFormLayout.setVisibility(View.GONE);
                    host.deviceRequestStatusLayout.setVisibility(View.VISIBLE);
                }

                if (host.isAdded()) {
                    // A missing status reads as PENDING, and any unrecognised value such as
                    // "CANCELLED" also falls to the default label and color.
                    String status = ds.status != null ? ds.status : "PENDING";
                    int color;
                    String statusLabel;
                    switch (status) {
                        case "APPROVED":   statusLabel = "تایید شده";    color = 0xFF4CAF50; break;
                        case "SHIPPED":    statusLabel = "ارسال شد";     color = 0xFF2196F3; break;
                        case "DELIVERED":  statusLabel = "تحویل داده شد"; color = 0xFF388E3C; break;
                        case "REJECTED":   statusLabel = "رد شد";        color = 0xFFF44336; break;
                        default:           statusLabel = "در انتظار بررسی"; color = 0xFFFF9800; break;
                    }
                    host.statusValueView.setText(statusLabel);
                    host.statusValueView.setBackgroundColor(color);

                    // These views are only ever made visible here, so text from an earlier reply
                    // stays shown if a later reply has no tracking code or notes.
                    if (ds.tracking_code != null && !ds.tracking_code.isEmpty()) {
                        host.statusDetailView.setText("کد رهگیری: " + ds.tracking_code);
                        host.statusDetailView.setVisibility(View.VISIBLE);
                    }
                    if (ds.admin_notes != null && !ds.admin_notes.isEmpty()) {
                        host.adminNotesView.setText(ds.admin_notes);
                        host.adminNotesView.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                if (host.isAdded()) {
                    host.deviceRequestStatusLayout.setVisibility(View.GONE);
                    host.deviceRequestFormLayout.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    @Override
    public void onFailure(retrofit2.Call call, Throwable t) {
    }
}
