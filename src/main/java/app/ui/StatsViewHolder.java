package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder برای RecyclerView آمار
 */
public final class StatsViewHolder extends RecyclerView.ViewHolder {
    /**
     * The constructor binds no views. These stay null until assigned after construction.
     */
    public TextView labelText;  // عنوان آمار
    public TextView valueText;  // مقدار اصلی
    public TextView subText;    // مقدار فرعی

    public StatsViewHolder(View itemView) { super(itemView); }
}
