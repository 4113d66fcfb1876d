package app.ui;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import g0.Y_2;

/**
 * Plain holder; its buttons and texts stay unset until the creating adapter assigns them.
 */
public final class ButtonViewHolder
extends Y_2 {
    public MaterialButton primaryButton;
    public MaterialButton secondaryButton;
    public TextView titleText;
    public TextView subtitleText;
    public TextView detailText;
    public TextView statusText;
    public TextView countText;

    public ButtonViewHolder(View view) {
        super(view);
    }
}
