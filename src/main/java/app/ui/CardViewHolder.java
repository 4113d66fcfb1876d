package app.ui;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import g0.Y_2;

/**
 * Plain holder; its fields stay unset until the creating adapter assigns them.
 */
public final class CardViewHolder
extends Y_2 {
    public MaterialCardView card;
    public TextView titleText;
    public TextView subtitleText;
    public TextView detailText;
    public TextView statusText;

    public CardViewHolder(View view) {
        super(view);
    }
}
