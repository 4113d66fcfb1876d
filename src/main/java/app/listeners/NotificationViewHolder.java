package app.listeners;

import android.view.View;
import android.widget.TextView;

import g0.Y_2;

/**
 * The four views stay null until MultiListAdapter assigns them after inflating.
 */
public final class NotificationViewHolder extends Y_2 {
    public TextView dateView;
    public TextView iconView;
    public TextView messageView;
    public TextView titleView;

    public NotificationViewHolder(View view) {
        super(view);
    }
}
