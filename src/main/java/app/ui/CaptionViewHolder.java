/*
 * RecyclerView row holder with one public caption view, which stays null until a caller assigns
 * it.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class CaptionViewHolder
extends RecyclerView.ViewHolder {
    public TextView caption;

    public CaptionViewHolder(View view) {
        super(view);
    }
}
