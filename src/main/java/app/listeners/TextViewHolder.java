/*
 * Row holder with three public text views that its constructor leaves null, so whoever creates it
 * must assign them before binding.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TextViewHolder extends RecyclerView.ViewHolder {
    public TextView primaryText;
    public TextView secondaryText;
    public TextView tertiaryText;

    public TextViewHolder(View view) {
        super(view);
    }
}
