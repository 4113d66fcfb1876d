/*
 * RecyclerView row holder exposing two Material buttons and five text views as public fields.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import androidx.recyclerview.widget.RecyclerView;

public final class ButtonViewHolder
extends RecyclerView.ViewHolder {
    public MaterialButton primaryButton;
    public MaterialButton secondaryButton;
    public TextView titleText;
    public TextView subtitleText;
    public TextView detailText;
    public TextView statusText;
    public TextView countText;

    /**
     * Only passes the row view up; all fields stay null until a caller assigns them.
     */
    public ButtonViewHolder(View view) {
        super(view);
    }
}
