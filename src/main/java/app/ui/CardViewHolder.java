/*
 * RecyclerView row holder exposing a Material card and four text views as public fields; the
 * constructor assigns none of them, so callers must.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import androidx.recyclerview.widget.RecyclerView;

public final class CardViewHolder
extends RecyclerView.ViewHolder {
    public MaterialCardView card;
    public TextView titleText;
    public TextView subtitleText;
    public TextView detailText;
    public TextView statusText;

    public CardViewHolder(View view) {
        super(view);
    }
}
