package app.listeners;

import android.view.View;
import android.widget.TextView;

import app.recycler.RecyclerHolder;

/**
 * View holder caching the row's views.
 */
public final class MessageViewHolder extends RecyclerHolder {

    /**
     * The constructor leaves every view field null, so whoever builds the row must assign them.
     */
    public View     root;
    public View     bubble;

    public TextView messageText;
    public TextView timeText;
    public TextView senderText;
    public TextView dateText;

    public MessageViewHolder(View itemView) {
        super(itemView);
    }
}
