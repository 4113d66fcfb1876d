package app.ui.dialog;

import android.view.View;

import recycler.RecyclerHolder;

/**
 * Row holder for the mechanics list; adds nothing to RecyclerHolder.
 */
public final class ContactViewHolder extends RecyclerHolder {
    public ContactViewHolder(View view) {
        super(view);
    }
}
