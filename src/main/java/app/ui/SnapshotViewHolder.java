package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


/**
 * ViewHolder برای RecyclerView اسنپ‌شات‌ها
 */
public final class SnapshotViewHolder extends RecyclerView.ViewHolder {
    public TextView timeText;       // تاریخ و زمان
    public TextView pidsText;       // تعداد PID ها
    public TextView durationText;   // مدت زمان اسکن
    /**
     * Shown only for the expanded row.
     */
    public LinearLayout detailsLayout; // بخش جزئیات
    public RecyclerView pidList; // لیست PID ها
    /**
     * Rotated 180 degrees while expanded.
     */
    public ImageView arrowIcon; // آیکون فلش

    public SnapshotViewHolder(View itemView) { super(itemView); }
}
