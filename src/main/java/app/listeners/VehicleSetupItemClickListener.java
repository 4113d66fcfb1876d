/*
 * Reacts to picks in the VehicleSetupActivity drop-downs, chosen by type. Type 0 handles a make:
 * it records selectedMake, fills the model drop-down with that make's model names from the
 * catalog, and resets the model and year fields. Any other type handles a model: it looks up the
 * engine type for the stored make and model and selects the matching entry in engineSpinner. The
 * model step relies on the make step having set selectedMake first.
 */
package app.listeners;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.renromex.obd2.activities.VehicleSetupActivity;
import com.renromex.obd2.models.VehicleModel;

import java.util.ArrayList;
import java.util.List;

public final class VehicleSetupItemClickListener implements AdapterView.OnItemClickListener {
    public final int type;
    public final VehicleSetupActivity activity;

    public VehicleSetupItemClickListener(VehicleSetupActivity vehicleSetupActivity, int i) {
        this.type = i;
        this.activity = vehicleSetupActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        VehicleSetupActivity vehicleSetupActivity = this.activity;
        switch (this.type) {
            case 0:
                String make = (String) adapterView.getItemAtPosition(i);
                // selectedMake is assigned before the emptiness check, so an empty pick still
                // overwrites the previous make and leaves the model list as it was.
                vehicleSetupActivity.selectedMake = make;
                if (TextUtils.isEmpty(make)) {
                    return;
                }
                // Model names keep the catalog's order.
                List<VehicleModel> models = vehicleSetupActivity.catalog.getModelsForBrand(vehicleSetupActivity.selectedMake);
                ArrayList modelNames = new ArrayList();
                for (VehicleModel vehicleModel : models) {
                    modelNames.add(vehicleModel.getModelName());
                }
                // The model list is rebuilt for the chosen make, and the previous model and
                // yearInput values are cleared. setText(..., false) stops the cleared text from
                // opening the filter drop-down.
                ArrayAdapter adapter = new ArrayAdapter(vehicleSetupActivity, android.R.layout.simple_dropdown_item_1line, modelNames);
                vehicleSetupActivity.modelInput.setAdapter(adapter);
                vehicleSetupActivity.modelInput.setEnabled(true);
                vehicleSetupActivity.modelInput.setText("", false);
                vehicleSetupActivity.yearInput.setEnabled(true);
                vehicleSetupActivity.yearInput.setText("");
                return;
            default:
                String model = (String) adapterView.getItemAtPosition(i);
                String selectedMake = vehicleSetupActivity.selectedMake;
                // Without a stored make the lookup is skipped, for example when a model is picked
                // before any make.
                if (TextUtils.isEmpty(selectedMake) || TextUtils.isEmpty(model)) {
                    return;
                }
                String engine = vehicleSetupActivity.catalog.getEngineType(selectedMake, model);
                if (TextUtils.isEmpty(engine)) {
                    return;
                }
                ArrayAdapter engineAdapter = (ArrayAdapter) vehicleSetupActivity.engineSpinner.getAdapter();
                // The first entry equal to the engine type is selected; with entries A and B and
                // engine type B, index 1 is chosen. When no entry matches, the spinner keeps its
                // current selection.
                for (int index = 0; index < engineAdapter.getCount(); index++) {
                    if (((String) engineAdapter.getItem(index)).equals(engine)) {
                        vehicleSetupActivity.engineSpinner.setSelection(index);
                        return;
                    }
                }
                return;
        }
    }
}
