package app.ui;

import android.view.View;
import android.widget.TextView;

import recycler.RecyclerHolder;

/**
 * ViewHolder برای RecyclerView آمار
 */
public final class StatsViewHolder extends RecyclerHolder {
    /**
     * The constructor binds no views. These stay null until assigned after construction.
     */
    public TextView labelText;  // عنوان آمار
    public TextView valueText;  // مقدار اصلی
    public TextView subText;    // مقدار فرعی

    public StatsViewHolder(View itemView) { super(itemView); }
}
