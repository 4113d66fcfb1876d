/*
 * Reacts to tab changes, with the host cast according to mode. Mode 0 drives the diagnosis input
 * screen: the first tab shows the scrolling content, and any other tab shows the history container
 * and requests chat sessions for the active vehicle. Any other mode moves a ViewPager2 to the
 * selected tab with smooth scrolling.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import app.diagnostics.AuthHelper;
import com.google.android.material.tabs.TabLayout;

import com.renromex.obd2.R;
import com.renromex.obd2.activities.AIDiagnosisInputActivity;
import com.renromex.obd2.models.VehicleProfile;

public final class TabSelectListener implements TabLayout.OnTabSelectedListener {
    public final int mode;
    public final KeyEvent.Callback host;

    public TabSelectListener(KeyEvent.Callback host, int i) {
        this.mode = i;
        this.host = host;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tabEvent) {
        switch (this.mode) {
            case 0:
                AIDiagnosisInputActivity activity = (AIDiagnosisInputActivity) this.host;
                int position = tabEvent.getPosition();
                if (position == 0) {
                    activity.fragmentContainer.setVisibility(View.GONE);
                    activity.findViewById(R.id.contentScroll).setVisibility(View.VISIBLE);
                } else {
                    activity.findViewById(R.id.contentScroll).setVisibility(View.GONE);
                    activity.fragmentContainer.setVisibility(View.VISIBLE);
                    
                    String token = AuthHelper.getAuthToken(activity);
                    VehicleProfile vehicle = activity.diagnosticsRepository.getActiveVehicle();
                    // Car key in the form make|model|year
                    String carId = null;
                    // With no active vehicle, carId stays null and sessions are requested without
                    // a car key. Make and model are trimmed and lower-cased, so make " Abc ",
                    // model "Xy" and year 2015 give "abc|xy|2015". A null make or model leaves its
                    // slot empty, as in "|xy|2015".
                    if (vehicle != null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(vehicle.getMake() != null ? vehicle.getMake().trim().toLowerCase() : "");
                        sb.append("|");
                        sb.append(vehicle.getModel() != null ? vehicle.getModel().trim().toLowerCase() : "");
                        sb.append("|");
                        sb.append(vehicle.getYear());
                        carId = sb.toString();
                    }
                    // Every selection of a tab other than the first sends a new request, and
                    // ChatSessionsCallback then replaces the history adapter.
                    activity.api.getChatSessions(token, carId).enqueue(new ChatSessionsCallback(activity));
                }
                break;
            default:
                int i = tabEvent.getPosition();
                ((ViewPager2) this.host).setCurrentItem(i, true);
                break;
        }
    }

    // Only a newly selected tab changes what is shown.
    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
