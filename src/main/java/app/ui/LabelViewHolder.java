package app.ui;

import android.view.View;
import android.widget.TextView;

import g0.Y_2;

/**
 * The label field is unset until whoever creates this holder assigns it.
 */
public final class LabelViewHolder
extends Y_2 {
    public TextView label;

    public LabelViewHolder(View view) {
        super(view);
    }
}
