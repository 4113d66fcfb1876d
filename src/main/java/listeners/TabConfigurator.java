/*
 * Sets the title of each tab as a TabLayoutMediator builds the tabs of a two-page pager. The mode
 * passed to the constructor picks which set of titles is used, and the tab's position picks
 * between the live title and the history title.
 */
package listeners;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Tab titles for the two-page screens: page 0 is the live page, page 1 its history.
 * Mode 1 is DiagnosticsActivity (trouble codes), 2 FullScanActivity, 3 TripActivity.
 */
public final class TabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {

    public final int mode;

    public TabConfigurator(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        // Position 1 is checked before the mode, so modes 1 and 2 share one history title and only
        // mode 3 gets its own. Every other position, 0 included, falls through to the switch
        // below.
        if (position == 1) {
            tab.setText(mode == 3
                    ? "\u062a\u0627\u0631\u06cc\u062e\u0686\u0647 \u0633\u0641\u0631\u0647\u0627"
                    : "\u062a\u0627\u0631\u06cc\u062e\u0686\u0647");
            return;
        }
        switch (mode) {
            case 2:
                tab.setText("\u0627\u0633\u06a9\u0646 \u0641\u0639\u0627\u0644");
                return;
            case 3:
                tab.setText("\u0633\u0641\u0631 \u0641\u0639\u0644\u06cc");
                return;
            // Any mode other than 2 or 3 lands here, including 1 and unexpected values such as 0.
            default:
                tab.setText("\u06a9\u062f\u0647\u0627\u06cc \u0641\u0639\u0627\u0644");
                return;
        }
    }
}
