package app.listeners;

import android.view.View;
import android.widget.TextView;

import g0.Y_2;

/**
 * The three text fields stay null until whoever creates the holder assigns them.
 */
public final class TextViewHolder extends Y_2 {
    public TextView primaryText;
    public TextView secondaryText;
    public TextView tertiaryText;

    public TextViewHolder(View view) {
        super(view);
    }
}
