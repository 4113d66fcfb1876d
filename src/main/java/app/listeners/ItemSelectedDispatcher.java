/*
 * Reacts to spinner selections on two screens, chosen by type. Type 0 passes the position to
 * VehicleProfileActivity.showProfile. Type 1 makes the chosen vehicle the active one on
 * DashboardFragment: first in the repository, then across the fragment's in-memory list. It then
 * refreshes the health score and confirms the change with a toast. Any other type does nothing.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;


import com.renromex.obd2.activities.VehicleProfileActivity;
import com.renromex.obd2.models.VehicleProfile;

import app.account.DashboardFragment;

import java.util.ArrayList;

/**
 * Shared item-selected listener whose behaviour is picked by type. The target must match the type
 * (0: VehicleProfileActivity, 1: DashboardFragment), or
 * the cast throws ClassCastException.
 */
public final class ItemSelectedDispatcher implements AdapterView.OnItemSelectedListener {
    // Selects which of the shared listener behaviours this instance performs
    public final int type;
    public final Object target;

    public ItemSelectedDispatcher(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        Object obj = this.target;
        switch (this.type) {
            case 0:
                ((VehicleProfileActivity) obj).showProfile(i);
                return;
            case 1:
                final DashboardFragment dashboardFragment = (DashboardFragment) obj;
                ArrayList<VehicleProfile> vehicles = dashboardFragment.vehicles;
                // A null or empty list, or a position outside the list, is ignored rather than
                // passed to get().
                if (vehicles == null || vehicles.isEmpty() || i < 0 || i >= dashboardFragment.vehicles.size()) {
                    return;
                }
                VehicleProfile vehicle = (VehicleProfile) dashboardFragment.vehicles.get(i);
                // Picking the vehicle that is already active does nothing, so the repository is
                // not written again and no toast appears.
                if (vehicle == null || vehicle.isActive()) {
                    return;
                }
                dashboardFragment.vehicleRepository.setActiveVehicle(vehicle.getId());
                // Vehicles are compared by reference, so only the selected object ends up flagged
                // active and every other entry is cleared.
                for (VehicleProfile v : vehicles) v.setActive(v == vehicle);
                dashboardFragment.updateHealthScore();
                // A null or blank custom name falls back to the make and model joined by a space;
                // for example, a custom name of only spaces shows the make and model instead.
                String customName = (vehicle.getCustomName() == null || vehicle.getCustomName().trim().isEmpty()) ? vehicle.getMake() + " " + vehicle.getModel() : vehicle.getCustomName();
                Toast.makeText(dashboardFragment.getContext(), "خودرو تغییر یافت: " + customName, Toast.LENGTH_SHORT).show();
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }

    private final void onSelectionDismissed(AdapterView adapterView) {
    }

    private final void onSelectionCleared(AdapterView adapterView) {
    }

    private final void onSelectionHidden(AdapterView adapterView) {
    }

    private final void onSelectionReset(AdapterView adapterView) {
    }
}
