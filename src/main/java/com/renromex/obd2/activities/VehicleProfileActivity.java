/*
 * Lets the user view and edit stored vehicle profiles, with brand, model, ECU and engine choices
 * drawn from a shared catalog. onCreate loads every saved vehicle, picks the one marked active and
 * fills the form through showProfile. Picking a brand calls loadModels to rebuild the model
 * suggestions, and picking a model calls applyCatalogDefaults to prefill ECU and engine.
 * selectedMake carries the brand between those two steps. Profile switching, saving and bottom
 * navigation go to dispatcher objects built with this activity.
 */
package com.renromex.obd2.activities;

import com.renromex.obd2.R;
import app.activity.BaseActivity;

import app.listeners.ClickDispatcher;
import app.listeners.ItemSelectedDispatcher;

import app.ui.VehicleProfileAdapter;

import car.diag.db.RenroMexDatabase;

import app.callbacks.CallbackDispatcher;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.renromex.obd2.models.VehicleModel;
import com.renromex.obd2.models.VehicleProfile;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import vehicle.catalog.VehicleCatalog;

public class VehicleProfileActivity extends BaseActivity {
    public Spinner profileSpinner;
    public EditText nameInput, mileageInput;
    public AutoCompleteTextView makeInput, modelInput, ecuInput;
    public Spinner engineSpinner;
    public RadioGroup transmissionGroup;
    public Button button;
    public BottomNavigationView bottomNav;

    public RenroMexDatabase database;
    public VehicleCatalog catalog;
    /**
     * The profile now shown in the form; only showProfile assigns it.
     */
    public VehicleProfile selectedProfile;
    public ArrayList<VehicleProfile> profiles;
    /**
     * Holds the last brand chosen from suggestions or loaded from a profile. Typing a brand
     * without picking a suggestion leaves it unchanged, so the model listener may pass an older
     * brand, or an empty one that applyCatalogDefaults ignores.
     */
    public String selectedMake = "";

    @Override public final void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_vehicle_profile);
        setTitle(getString(R.string.title_vehicle_profile));
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        database = RenroMexDatabase.getInstance(this);
        catalog = VehicleCatalog.getInstance();

        profileSpinner = findViewById(R.id.profileSpinner);
        nameInput = findViewById(R.id.nameInput);
        makeInput = findViewById(R.id.makeInput);
        modelInput = findViewById(R.id.modelInput);
        engineSpinner = findViewById(R.id.engineSpinner);
        transmissionGroup = findViewById(R.id.transmissionGroup);
        mileageInput = findViewById(R.id.mileageInput);
        ecuInput = findViewById(R.id.ecuInput);
        button = findViewById(R.id.btnSave);
        bottomNav = findViewById(R.id.bottomNavigationView);

        // Set Brand
        List<String> brands = catalog.getBrandNames();
        ArrayAdapter<String> brandAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, brands);
        makeInput.setAdapter(brandAdapter);
        // Fires only when a suggestion is chosen, not on free typing.
        makeInput.setOnItemClickListener((parent, view, position, id) -> {
            selectedMake = (String) parent.getItemAtPosition(position);
            loadModels(selectedMake);
        });

        // Set Model
        modelInput.setOnItemClickListener((parent, view, position, id) -> {
            String selectedModel = (String) parent.getItemAtPosition(position);
            applyCatalogDefaults(selectedMake, selectedModel);
        });

        // Known ECU types
        List<String> ecus = new ArrayList<>();
        // Seventeen fixed ECU suggestions, the same for every brand; the field still accepts free
        // text.
        ecus.add("Bosch ME7.4.4");
        ecus.add("Bosch ME7.4.9");
        ecus.add("Bosch ME7.8.8");
        ecus.add("Bosch ME17.8.8");
        ecus.add("Bosch ME17.8.10");
        ecus.add("Bosch ME17.9.7");
        ecus.add("Bosch ME17.9.71");
        ecus.add("Bosch MED17.8.8");
        ecus.add("Sagem S2000");
        ecus.add("Sagem S2000-10");
        ecus.add("Valeo J34P");
        ecus.add("Continental S110140201A");
        ecus.add("Siemens VDO");
        ecus.add("EZU");
        ecus.add("Delphi MT80");
        ecus.add("Delphi MT86");
        ecus.add("Delphi MT92");
        ArrayAdapter<String> ecuAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, ecus);
        ecuInput.setAdapter(ecuAdapter);

        // Set Engine
        List<String> transmissions = catalog.getEngineTypes();
        // showProfile and applyCatalogDefaults select engines by exact string match against this
        // adapter, so it has to be set before either runs.
        ArrayAdapter<String> transAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, transmissions);
        engineSpinner.setAdapter(transAdapter);

        // Load Data & Logic
        modelInput.setEnabled(false);
        // Together with the line above, model and ECU start disabled; loadModels enables the model
        // field and applyCatalogDefaults enables ECU.
        ecuInput.setEnabled(false);
        profiles = database.getAllVehicles();

        if (!profiles.isEmpty()) {
            // Find the active vehicle
            int activeIdx = 0;
            // Takes the first profile flagged active; if none is flagged, index 0 stays and the
            // first stored vehicle is shown.
            for (int i = 0; i < profiles.size(); i++) {
                if (profiles.get(i).isActive()) {
                    activeIdx = i;
                    break;
                }
            }

            VehicleProfileAdapter pa = new VehicleProfileAdapter(this, profiles);
            profileSpinner.setAdapter(pa);
            // false skips the selection animation. The listener is attached only after this, and
            // showProfile fills the form directly for the starting index.
            profileSpinner.setSelection(activeIdx, false);
            showProfile(activeIdx);

            profileSpinner.setOnItemSelectedListener(new ItemSelectedDispatcher(0, this));
        } else {
            Toast.makeText(this, "\u0647\u06cc\u0686 \u062e\u0648\u062f\u0631\u0648\u06cc\u06cc \u06cc\u0627\u0641\u062a \u0646\u0634\u062f", Toast.LENGTH_SHORT).show();
            // finish() does not return from onCreate, so the navigation and save listeners below
            // are still set before the screen closes.
            finish();
        }

        bottomNav.setSelectedItemId(0);
        bottomNav.setOnItemSelectedListener(new CallbackDispatcher(18, this));

        button.setOnClickListener(new ClickDispatcher(3, this));
    }

    public final void showProfile(int idx) {
        // A null list or an out-of-range index leaves the form unchanged; with 3 profiles, idx 3
        // or -1 does nothing.
        if (profiles == null || idx < 0 || idx >= profiles.size()) return;
        selectedProfile = profiles.get(idx);

        nameInput.setText(selectedProfile.getCustomName());

        // Auto-Select Brand
        makeInput.setText(selectedProfile.getMake(), false);
        // setText with filter false keeps the suggestion popup closed. The models are reloaded
        // before the model text is written, so the model suggestions match this brand.
        selectedMake = selectedProfile.getMake();
        loadModels(selectedMake);

        // Auto-Select Model
        modelInput.setText(selectedProfile.getModel(), false);
        // Catalog defaults are applied first and then overridden. A non-empty stored ECU replaces
        // the suggested one, and a stored engine that is present in the spinner replaces the
        // suggested engine.
        applyCatalogDefaults(selectedMake, selectedProfile.getModel());

        // Force ECU (Override if exists)
        if (selectedProfile.getEcuType() != null && !selectedProfile.getEcuType().isEmpty()) {
            ecuInput.setText(selectedProfile.getEcuType(), false);
        }

        // Select the stored engine
        String engineFromDb = selectedProfile.getEngine();
        // A stored engine missing from the catalog list leaves the spinner on whatever
        // applyCatalogDefaults or an earlier profile selected.
        if (engineFromDb != null && !engineFromDb.isEmpty()) {
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) engineSpinner.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i).equals(engineFromDb)) {
                    engineSpinner.setSelection(i);
                    break;
                }
            }
        }

        // Any value other than exactly "Auto", including null, checks the manual button.
        if ("Auto".equals(selectedProfile.getTransmission())) transmissionGroup.check(R.id.radioAuto); else transmissionGroup.check(R.id.radioManual);
        mileageInput.setText(String.valueOf(selectedProfile.getMileage()));
    }

    /**
     * An empty or null brand or model returns without touching ECU or engine. Otherwise the
     * catalog ECU replaces the field text and enables the field, even when the catalog value is
     * empty. For example, if the spinner holds three engine types and the catalog suggests the
     * second, index 1 is selected; with no exact match the selection stays as it was.
     */
    public final void applyCatalogDefaults(String brand, String model) {
        if (TextUtils.isEmpty(brand) || TextUtils.isEmpty(model)) return;

        // ECU suggested by the catalog
        String ecu = catalog.getEcuType(brand, model);
        ecuInput.setText(ecu, false);
        ecuInput.setEnabled(true);

        // Engine type suggested by the catalog
        String suggestedEngine = catalog.getEngineType(brand, model);
        if (!TextUtils.isEmpty(suggestedEngine)) {
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) engineSpinner.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i).equals(suggestedEngine)) {
                    engineSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Builds a fresh adapter of model names on each call, replacing the old suggestions while
     * keeping any text already in the model field. An empty brand returns early and leaves the
     * model field as it was, disabled included.
     */
    public final void loadModels(String brand) {
        if (TextUtils.isEmpty(brand)) return;
        List<VehicleModel> models = catalog.getModelsForBrand(brand);
        List<String> modelNames = new ArrayList<>();
        for (VehicleModel m : models) modelNames.add(m.getModelName());
        ArrayAdapter<String> modelAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, modelNames);
        modelInput.setAdapter(modelAdapter);
        modelInput.setEnabled(true);
    }

    @Override public final boolean onSupportNavigateUp() { finish(); return true; }
}
