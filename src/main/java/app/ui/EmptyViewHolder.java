package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder برای حالت خالی (وقتی داده‌ای وجود ندارد)
 */
public final class EmptyViewHolder extends RecyclerView.ViewHolder {
    /**
     * Holds no views of its own, so there is nothing to bind per position.
     */
    public EmptyViewHolder(View itemView) { super(itemView); }
}
