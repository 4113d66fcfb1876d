package app.listeners;

import android.view.View;

import recycler.RecyclerHolder;

/**
 * Adds no state or behaviour to RecyclerHolder.
 */
public final class ItemViewHolder extends RecyclerHolder {
    public ItemViewHolder(View view) {
        super(view);
    }
}
