/*
 * Presents a form for entering a vehicle, in an add mode or a setup mode chosen by the launching
 * intent. onCreate fills the brand suggestions and engine choices from the shared catalog. It
 * hands brand clicks, model clicks, year focus changes, bottom navigation and the save button to
 * listener objects built with this activity. Model and year start disabled.
 */
package com.renromex.obd2.activities;

import com.renromex.obd2.R;
import app.activity.BaseActivity;

import app.listeners.ClickDispatcher;
import app.listeners.VehicleSetupItemClickListener;
import app.listeners.VehicleSetupFocusListener;

import car.diag.db.RenroMexDatabase;

import app.callbacks.CallbackDispatcher;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputEditText;

import java.util.List;

import vehicle.catalog.VehicleCatalog;

public class VehicleSetupActivity extends BaseActivity {
    /**
     * True only when the intent's "mode" extra equals "add"; any other value or no extra leaves it
     * false.
     */
    public boolean isAddMode;

    public EditText nameInput;
    public AutoCompleteTextView makeInput, modelInput;
    public TextInputEditText yearInput;
    public Spinner engineSpinner;
    public RadioGroup transmissionGroup;
    public EditText mileageInput;
    public Button button;
    public BottomNavigationView bottomNav;

    public RenroMexDatabase database;
    public VehicleCatalog catalog;
    /**
     * Starts empty, and nothing in onCreate assigns it.
     */
    public String selectedMake = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_setup);

        Intent i2 = getIntent();
        // Of everything set up in onCreate, only the title depends on the mode.
        if (i2.hasExtra("mode") && "add".equals(i2.getStringExtra("mode"))) {
            isAddMode = true;
            setTitle(getString(R.string.title_add_vehicle));
        } else {
            setTitle(getString(R.string.title_vehicle_setup));
        }

        database = RenroMexDatabase.getInstance(this);
        catalog = VehicleCatalog.getInstance();

        nameInput = findViewById(R.id.nameInput);
        makeInput = findViewById(R.id.makeInput);
        modelInput = findViewById(R.id.modelInput);
        yearInput = findViewById(R.id.yearInput);
        engineSpinner = findViewById(R.id.engineSpinner);
        transmissionGroup = findViewById(R.id.transmissionGroup);
        mileageInput = findViewById(R.id.mileageInput);
        button = findViewById(R.id.btnSave);
        bottomNav = findViewById(R.id.bottomNavigationView);

        // Set Brand
        List<String> brands = catalog.getBrandNames();
        ArrayAdapter<String> brandAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, brands);
        makeInput.setAdapter(brandAdapter);
        // One listener class serves both fields, built with 0 for the brand field and 1 for the
        // model field.
        makeInput.setOnItemClickListener(new VehicleSetupItemClickListener(this, 0));

        // Set Model
        modelInput.setOnItemClickListener(new VehicleSetupItemClickListener(this, 1));

        yearInput.setOnFocusChangeListener(new VehicleSetupFocusListener(0, this));

        // Set Engine
        List<String> transmissions = catalog.getEngineTypes();
        ArrayAdapter<String> transAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, transmissions);
        // Engine choices come from the catalog's engine types, in the catalog's order.
        engineSpinner.setAdapter(transAdapter);

        // Logic
        modelInput.setEnabled(false);
        // Along with the model field above, the year field starts disabled, and nothing in
        // onCreate enables either of them again.
        yearInput.setEnabled(false);

        bottomNav.setSelectedItemId(R.id.nav_add);
        bottomNav.setOnItemSelectedListener(new CallbackDispatcher(19, this));

        button.setOnClickListener(new ClickDispatcher(4, this));
    }

}
