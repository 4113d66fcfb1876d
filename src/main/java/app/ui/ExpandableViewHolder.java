/*
 * Holds an expandable RecyclerView row: a clickable header, five text views, an arrow icon and a
 * nested child list, all looked up once in the constructor. It keeps the owning LogAdapter and an
 * expanded flag that starts false. Header taps go to a ClickDispatcher built with code 6 and this
 * holder.
 */
package app.ui;

import com.renromex.obd2.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ClickDispatcher;


public final class ExpandableViewHolder
extends RecyclerView.ViewHolder {
    public boolean expanded;
    public final LogAdapter owner;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView detailText;
    public final TextView statusText;
    public final TextView countText;
    public final ImageView arrowIcon;
    public final RecyclerView childList;

    public ExpandableViewHolder(LogAdapter logAdapter, View view) {
        super(view);
        this.expanded = false;
        this.owner = logAdapter;
        // The header is only used to attach the click listener, so it is not kept as a field.
        LinearLayout header = view.findViewById(R.id.expandHeader);
        this.titleText = view.findViewById(R.id.expandTitle);
        this.subtitleText = view.findViewById(R.id.expandSubtitle);
        this.detailText = view.findViewById(R.id.expandDetail);
        this.statusText = view.findViewById(R.id.expandStatus);
        this.countText = view.findViewById(R.id.expandCount);
        this.arrowIcon = view.findViewById(R.id.expandArrow);
        this.childList = view.findViewById(R.id.expandChildList);
        header.setOnClickListener(new ClickDispatcher(6, this));
    }
}
