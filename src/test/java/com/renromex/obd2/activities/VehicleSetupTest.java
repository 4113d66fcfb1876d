/*
 * Tests the vehicle setup screen in first-run mode, in add mode and on invalid input. pick
 * simulates a tap on an autocomplete drop-down entry, fill uses it to pick make before model, and
 * saveVehicle runs the whole save; VehicleProfileTest reuses saveVehicle to create its vehicles.
 * Each test resets the app and starts a local backend first.
 */
package com.renromex.obd2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.renromex.obd2.MainActivity;
import com.renromex.obd2.R;
import com.renromex.obd2.models.VehicleProfile;

import car.diag.db.RenroMexDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;
import testsupport.Rigs;

@RunWith(RobolectricTestRunner.class)
public class VehicleSetupTest {
    static final String PEUGEOT_206 = "\u067e\u0698\u0648 206";
    /**
     * The years 1411 and 1369 used below lie just outside 1370 and 1410, the bounds written in
     * this message.
     */
    static final String YEAR_RANGE = "\u0633\u0627\u0644 \u0633\u0627\u062e\u062a \u0628\u0627\u06cc\u062f \u0628\u06cc\u0646 1370 \u062a\u0627 1410 \u0628\u0627\u0634\u062f";
    static final String TYPE_5 = "206 \u062a\u06cc\u067e 5 \u062f\u0633\u062a\u06cc";

    BackendServer server;

    @Before
    public void setUp() throws java.io.IOException {
        Rigs.resetApp();
        server = Rigs.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Picks an entry of an autocomplete field's drop-down as a tap on it does. */
    static void pick(AutoCompleteTextView field, String entry) {
        // A throwaway ListView on the field's adapter gives onItemClick a parent whose
        // getItemAtPosition reads the same entries.
        ListView list = new ListView(field.getContext());
        list.setAdapter(field.getAdapter());
        for (int i = 0; i < list.getCount(); i++) {
            // Entries are compared with equals, so the text must match the offered entry exactly.
            if (!entry.equals(list.getItemAtPosition(i))) continue;
            // Passing false skips the drop-down filter, so setting the text does not refilter the
            // adapter before the click.
            field.setText(entry, false);
            // The position is also passed as the row id.
            field.getOnItemClickListener().onItemClick(list, null, i, i);
            return;
        }
        // Fails the test when the adapter offers no such entry.
        throw new AssertionError(entry + " not offered");
    }

    /** Fills the form as a user would: name, make and model from the catalog, year, mileage. */
    static void fill(VehicleSetupActivity a, String name, String make, String model, String year) {
        a.nameInput.setText(name);
        pick(a.makeInput, make);
        pick(a.modelInput, model);
        a.yearInput.setText(year);
        a.transmissionGroup.check(R.id.radioManual);
        // Every vehicle saved through fill gets 84000, the mileage VehicleProfileTest expects on
        // its unedited vehicle.
        a.mileageInput.setText("84000");
    }

    @Test
    public void firstRunSetupSavesTheActiveVehicleAndOpensTheDashboardWithThePromo() {
        // With no vehicle saved, MainActivity starts the setup screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent setup = shadowOf(main).getNextStartedActivity();
        VehicleSetupActivity a = Robolectric.buildActivity(VehicleSetupActivity.class, setup).setup().get();
        fill(a, "my car", PEUGEOT_206, TYPE_5, "1388");
        // The model pick took the catalog's engine for it.
        assertEquals("1.6L TU5", a.engineSpinner.getSelectedItem());
        a.button.performClick();

        VehicleProfile v = RenroMexDatabase.getInstance(a).getActiveVehicle();
        assertEquals("my car", v.getCustomName());
        assertEquals(PEUGEOT_206 + "|" + TYPE_5 + "|1388|1.6L TU5|Manual|84000|Valeo J34P",
                v.getMake() + "|" + v.getModel() + "|" + v.getYear() + "|" + v.getEngine() + "|"
                        + v.getTransmission() + "|" + v.getMileage() + "|" + v.getEcuType());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The promo extra goes to MainActivity only after a first-run save.
        assertTrue(next.getBooleanExtra("show_quarterly_promo", false));
        assertTrue(a.isFinishing());
        // Setup does not open again on the next start.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity());
    }

    /** Saves a vehicle through the setup screen, as first-run setup or from the add item. */
    static VehicleSetupActivity saveVehicle(String name, boolean addMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleSetupActivity.class);
        // The "mode" extra "add" is what puts the screen in add mode.
        if (addMode) intent.putExtra("mode", "add");
        VehicleSetupActivity a = Robolectric.buildActivity(VehicleSetupActivity.class, intent).setup().get();
        fill(a, name, PEUGEOT_206, TYPE_5, "1390");
        a.button.performClick();
        // Clears the intents the save started so callers see only the ones they start later.
        shadowOf(a).clearNextStartedActivities();
        return a;
    }

    @Test
    public void theAddItemSavesAnotherVehicleBesideTheActiveOneAndJustCloses() {
        saveVehicle("first", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The add item of the bottom navigation starts the setup screen in add mode.
        main.bottomNav.setSelectedItemId(R.id.nav_add);
        Intent add = shadowOf(main).getNextStartedActivity();
        VehicleSetupActivity a = Robolectric.buildActivity(VehicleSetupActivity.class, add).setup().get();
        assertTrue(a.isAddMode);
        fill(a, "second", PEUGEOT_206, TYPE_5, "1390");
        a.button.performClick();

        assertTrue(a.isFinishing());
        // In add mode the screen only closes and starts no other activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        java.util.ArrayList<VehicleProfile> all = RenroMexDatabase.getInstance(a).getAllVehicles();
        assertEquals(2, all.size());
        // Adding a vehicle leaves the active one unchanged.
        assertEquals("first", RenroMexDatabase.getInstance(a).getActiveVehicle().getCustomName());

        // Back on the dashboard the picker switches to the new vehicle and back again.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.account.DashboardFragment home = (app.account.DashboardFragment) main.fragmentManager.findFragmentById(R.id.fragment_container);
        for (String name : new String[]{"second", "first"}) {
            for (int i = 0; i < home.vehicles.size(); i++) {
                // The position is found by name, since the spinner's order is not assumed.
                if (name.equals(home.vehicles.get(i).getCustomName())) home.vehicleSpinner.setSelection(i);
            }
            // Idling lets the spinner's listener store the chosen vehicle as active.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(name, RenroMexDatabase.getInstance(a).getActiveVehicle().getCustomName());
        }
    }

    @Test
    public void anEmptyMakeAYearOutOfRangeOrAnOverlongMileageIsRefusedAndNothingIsSaved() {
        VehicleSetupActivity a = Robolectric.buildActivity(VehicleSetupActivity.class).setup().get();
        a.nameInput.setText("my car");
        a.mileageInput.setText("84000");
        // No make was picked, so the save is refused as invalid data.
        a.button.performClick();
        assertEquals(a.getString(R.string.error_invalid_vehicle_data), ShadowToast.getTextOfLatestToast());

        fill(a, "my car", PEUGEOT_206, TYPE_5, "1411");
        a.button.performClick();
        assertEquals(YEAR_RANGE, ShadowToast.getTextOfLatestToast());
        // Leaving the year field warns at once.
        a.yearInput.setText("1369");
        // Focus moves from the year field to mileage; losing focus makes the year field check its
        // value and show the warning at once.
        a.yearInput.requestFocus();
        int shown = ShadowToast.shownToastCount();
        a.mileageInput.requestFocus();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(YEAR_RANGE, ShadowToast.getTextOfLatestToast());
        // A mileage past the int range is refused with a toast rather than crashing the screen.
        fill(a, "my car", PEUGEOT_206, TYPE_5, "1390");
        // Eleven digits exceed the int maximum of 2147483647, which has ten.
        a.mileageInput.setText("99999999999");
        a.button.performClick();
        assertEquals("\u06a9\u06cc\u0644\u0648\u0645\u062a\u0631 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a", ShadowToast.getTextOfLatestToast());

        assertTrue(RenroMexDatabase.getInstance(a).getAllVehicles().isEmpty());
        // The screen stays open after every refusal, so the user can correct the form.
        assertFalse(a.isFinishing());
    }
}
