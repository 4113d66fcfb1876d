package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import recycler.RecyclerHolder;

/**
 * ViewHolder برای RecyclerView تب‌ها
 */
public final class DashboardViewHolder extends RecyclerHolder {
    // کارت بالایی (header)
    public LinearLayout headerLayout;
    public TextView headerLabel;
    public ImageView iconView;

    // کارت مقدار (content)
    public TextView titleText;
    public TextView valueText;
    public TextView unitText;
    public TextView subtitleText;

    // کارت خطا (error)
    public LinearLayout errorLayout;
    public TextView errorText;

    // کارت PID ها (pid)
    public LinearLayout pidLayout;
    public RecyclerView pidList;

    // کارت آمار (stats)
    public LinearLayout statsLayout;
    public TextView tempText;
    public TextView signalText;
    public TextView batteryText;
    public TextView statusText;

    // کارت خالی (empty)
    public LinearLayout emptyLayout;
    public TextView emptyText;

    // کارت عملیات (action)
    public LinearLayout actionLayout;
    public TextView actionLabel;
    public TextView actionValue;
    public TextView actionStatus;
    public TextView actionDetail;
    public TextView actionNote;
    public TextView actionExtra;

    // کارت تلاش مجدد (retry)
    public LinearLayout retryLayout;
    public TextView retryLabel;
    public TextView retryValue;
    public TextView retryStatus;
    public TextView retryDetail;
    public TextView retryNote;
    public TextView retryExtra;

    // کارت یادداشت (note)
    public LinearLayout footerLayout;
    public TextView footerLabel;
    public TextView footerValue;
    public TextView footerStatus;
    public TextView footerDetail;
    public TextView footerNote;
    public TextView footerExtra;

    // دکمه‌ها
    public MaterialButton primaryButton;
    public MaterialButton secondaryButton;

    /**
     * Only the item view is stored. Every field above starts null and must be assigned after
     * inflation. Code binding this holder may only touch fields it has set, or it will hit
     * NullPointerException.
     */
    public DashboardViewHolder(View itemView) { super(itemView); }
}
