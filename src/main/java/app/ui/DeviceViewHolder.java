/*
 * A plain view cache, not a RecyclerView holder; DeviceListAdapter stores it as a row's tag to
 * skip repeated lookups.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class DeviceViewHolder {
    public ImageView icon;
    public TextView nameText;
    public TextView addressText;
    public TextView matchBadge;
    public TextView discoveredLabel;
    public TextView lastConnectedLabel;

    public DeviceViewHolder() {
    }
}
