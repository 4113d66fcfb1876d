/*
 * Bare RecyclerView view holder that keeps only the item view passed to it.
 */
package app.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View view) {
        super(view);
    }
}
