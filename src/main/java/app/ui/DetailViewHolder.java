package app.ui;

import android.view.View;
import android.widget.TextView;

import recycler.RecyclerHolder;

/**
 * ViewHolder برای RecyclerView جزئیات پارامتر
 */
public final class DetailViewHolder extends RecyclerHolder {
    /**
     * Only the item view is stored here. Each TextView is null until the creating code assigns it.
     */
    public TextView titleText;  // عنوان پارامتر
    public TextView valueText;  // مقدار فعلی
    public TextView unitText;   // واحد
    public TextView minText;    // مقدار حداقل
    public TextView maxText;    // مقدار حداکثر
    public TextView avgText;    // مقدار میانگین

    public DetailViewHolder(View itemView) { super(itemView); }
}
