/*
 * Feeds picks from the vehicle profile lists back into the activity: action 0 treats the tapped
 * item as the make and loads its models, and any other value treats it as a model of the make
 * picked before.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.renromex.obd2.activities.VehicleProfileActivity;

/**
 * Listeners for VehicleProfileActivity.
 */
public final class VehicleProfileItemListener implements AdapterView.OnItemClickListener {

    public final int action;           // 0=make picked, other=model picked
    public final VehicleProfileActivity activity;

    public VehicleProfileItemListener(VehicleProfileActivity activity, int action) {
        this.action   = action;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VehicleProfileActivity a = activity;
        switch (action) {
            case 0:
                // Stored on the activity so a later model pick can pair with it; the list items
                // must be strings for this cast.
                a.selectedMake = (String) parent.getItemAtPosition(position);
                a.loadModels(a.selectedMake);
                break;
            default:
                String model = (String) parent.getItemAtPosition(position);
                // The make comes from the earlier pick as stored on the activity, so a model
                // picked before any make is passed with whatever value the activity holds.
                a.applyCatalogDefaults(a.selectedMake, model);
                break;
        }
    }
}
