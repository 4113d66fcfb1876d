/*
 * Holds the six text views of one log row; LogAdapter fills them right after inflating item_log,
 * since the constructor assigns none.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder برای RecyclerView لاگ‌ها
 */
public final class LogViewHolder extends RecyclerView.ViewHolder {
    public TextView timeText;
    public TextView tagText;
    public TextView levelText;
    public TextView messageText;
    public TextView extraText;
    public TextView rawText;

    public LogViewHolder(View itemView) { super(itemView); }
}
