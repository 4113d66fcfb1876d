package app.ui;

import android.view.View;
import android.widget.TextView;

import g0.Y_2;

/**
 * The caption field is unset until whoever creates this holder assigns it.
 */
public final class CaptionViewHolder
extends Y_2 {
    public TextView caption;

    public CaptionViewHolder(View view) {
        super(view);
    }
}
