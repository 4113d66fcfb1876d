/*
 * Holds the four text views of a notification row; the constructor leaves them null, and
 * MultiListAdapter fills them right after creating the holder.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class NotificationViewHolder extends RecyclerView.ViewHolder {
    public TextView dateView;
    public TextView iconView;
    public TextView messageView;
    public TextView titleView;

    public NotificationViewHolder(View view) {
        super(view);
    }
}
