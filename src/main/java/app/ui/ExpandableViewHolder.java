package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ClickDispatcher;


public final class ExpandableViewHolder
extends RecyclerView.ViewHolder {
    /**
     * Every holder starts collapsed; this flag tracks the toggled state.
     */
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
        // All views are looked up once here; the layout must contain the header, since its click
        // listener is set unconditionally.
        LinearLayout header = (LinearLayout)view.findViewById(2131296616);
        this.titleText = (TextView)view.findViewById(2131297144);
        this.subtitleText = (TextView)view.findViewById(2131297157);
        this.detailText = (TextView)view.findViewById(2131297121);
        this.statusText = (TextView)view.findViewById(2131297055);
        this.countText = (TextView)view.findViewById(2131297063);
        this.arrowIcon = (ImageView)view.findViewById(2131296644);
        this.childList = (RecyclerView)view.findViewById(2131296854);
        header.setOnClickListener((View.OnClickListener)new ClickDispatcher(6, this));
    }
}
