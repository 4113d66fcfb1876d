package app.ui.dialog;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder for the mechanics list; adds nothing to RecyclerView.ViewHolder.
 */
public final class ContactViewHolder extends RecyclerView.ViewHolder {
    public ContactViewHolder(View view) {
        super(view);
    }
}
