/*
 * Groups the view references for several card layouts in one RecyclerView holder: header, value
 * content, error, PID list, stats, empty, action, retry, note, buttons, and a trip row. Every
 * field is public and mutable, and the constructor assigns none of them. The adapter that creates
 * a holder must look up and store the views its layout has. Fields for parts that layout lacks
 * stay null, so binding code must touch only the group it filled.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;


/**
 * ViewHolder برای RecyclerView تب‌ها
 */
public final class DashboardViewHolder extends RecyclerView.ViewHolder {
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
    /**
     * pidList is a nested RecyclerView, so it needs its own layout manager and adapter before it
     * shows rows, as SnapshotAdapter sets up for its own PID list.
     */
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

    // ردیف سفر (TripAdapter، item_trip_analysis); its AI block uses the retry fields above
    public TextView title;
    public TextView subtitle;
    public TextView distance;
    public TextView score;
    public ImageView arrow;
    public LinearLayout alertBadge;
    public TextView alertCount;
    public LinearLayout dtcBadge;
    public TextView dtcCount;
    public LinearLayout scoresSummary;
    public TextView engineScore;
    public TextView fuelScore;
    public TextView economyScore;
    public TextView engineState;
    public TextView roadScore;
    public TextView vitals;
    public LinearLayout pidSection;
    public LinearLayout dtcSection;
    public TextView dtcDetails;
    public LinearLayout saipaSection;
    public TextView fuelTypeTitle;
    public TextView fuelTypeDetail;
    public TextView fuelHealth;
    public TextView fuelNote;
    public LinearLayout loftyBackSection;
    public TextView lastMmTitle;
    public TextView lastMmValue;
    public TextView lastMmStatus;
    public TextView lastMmDetail;
    public TextView lastMmExtra;
    public TextView lastMmNote;
    /**
     * These two buttons are separate from primaryButton and secondaryButton, so a trip row keeps
     * its own pair of button references next to the shared ones.
     */
    public MaterialButton btnAiAnalyze;
    public MaterialButton btnDelete;

    /**
     * Stores itemView through the superclass and assigns no field; every view reference above
     * stays null until the creating adapter looks it up and stores it.
     */
    public DashboardViewHolder(View itemView) { super(itemView); }
}
