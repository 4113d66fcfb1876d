/*
 * Supplies the two pages of a tabbed ViewPager2 screen and chooses the fragment pair by mode: 0
 * for trips, 1 for full scans, and any other value for DTCs.
 */
package app.ui;

import androidx.fragment.app.Fragment;

import app.account.DtcFragment;
import app.account.DtcHistoryFragment;
import app.account.FullScanFragment;
import app.account.ScanHistoryFragment;
import app.account.TripFragment;
import app.account.TripHistoryFragment;
import app.activity.BaseActivity;

/**
 * آداپتر صفحه‌های ViewPager برای تب‌ها
 */
public final class TabPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {

    public final int mode;

    public TabPagerAdapter(BaseActivity activity, int mode) {
        super(activity);
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        // Every mode returns 2, matching the two positions that createFragment tells apart.
        switch (mode) {
            case 0: return 2; // TripFragment (Current, History)
            case 1: return 2; // ScanFragment (Active, History)
            default: return 2; // DtcFragment (Active, History)
        }
    }

    @Override
    public Fragment createFragment(int position) {
        switch (mode) {
            case 0:
                // Position 1 is the history page and any other position is the current page; a new
                // fragment instance is created on each call.
                return position == 1 ? new TripHistoryFragment() : new TripFragment();
            case 1:
                return position == 1 ? new ScanHistoryFragment() : new FullScanFragment();
            default:
                return position == 1 ? new DtcHistoryFragment() : new DtcFragment();
        }
    }
}
