package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder برای RecyclerView جزئیات پارامتر
 */
public final class DetailViewHolder extends RecyclerView.ViewHolder {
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
