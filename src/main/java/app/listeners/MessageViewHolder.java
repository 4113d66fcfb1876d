/*
 * Holds one RecyclerView row; the constructor only passes the item view up, so the public view
 * fields stay null until the adapter assigns them.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder caching the row's views.
 */
public final class MessageViewHolder extends RecyclerView.ViewHolder {

    public View     root;
    public View     icon;

    public TextView titleText;
    public TextView detailText;
    public TextView valueText;
    public TextView dateText;

    public MessageViewHolder(View itemView) {
        super(itemView);
    }
}
