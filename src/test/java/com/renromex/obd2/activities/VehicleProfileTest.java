/*
 * Saves two vehicles through the setup screen, sets the second one's oil-change mileage directly
 * in SQL, then opens the profile screen. It selects the second vehicle in the spinner, edits its
 * name, mileage and transmission, and saves. The checks confirm the success toast, that the screen
 * closes, that the first vehicle is unchanged, and that the second keeps its year and the
 * oil-change mileage the form never showed.
 */
package com.renromex.obd2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renromex.obd2.R;
import com.renromex.obd2.models.VehicleProfile;

import car.diag.db.RenroMexDatabase;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.Rigs;

@RunWith(RobolectricTestRunner.class)
public class VehicleProfileTest {

    @Before
    public void setUp() {
        Rigs.resetApp();
    }

    @Test
    public void pickingASavedVehicleAndSavingItsEditsUpdatesThatVehicle() {
        // The first save is a first-run setup and makes that vehicle active; the second is in add
        // mode and leaves the first active.
        VehicleSetupTest.saveVehicle("first", false);
        VehicleSetupTest.saveVehicle("second", true);
        // The mileage of the last oil change is not on the form, so an edit keeps it.
        RenroMexDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "UPDATE vehicle_profile SET last_oil_change_km = ? WHERE custom_name = ?", new Object[] {52000, "second"});
        VehicleProfileActivity p = Robolectric.buildActivity(VehicleProfileActivity.class).setup().get();
        // The active vehicle shows first.
        assertEquals("first", p.nameInput.getText().toString());

        // Position 1 is the second vehicle, since the active one is listed first.
        p.profileSpinner.setSelection(1);
        // Idling lets the spinner's selection listener refill the form with the chosen vehicle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("second", p.nameInput.getText().toString());
        // The ECU type came from the catalog when the model was picked at setup.
        assertEquals("Valeo J34P", p.ecuInput.getText().toString());
        p.nameInput.setText("renamed");
        p.mileageInput.setText("91000");
        p.transmissionGroup.check(R.id.radioAuto);
        p.button.performClick();

        assertEquals(p.getString(R.string.vehicle_updated_success), ShadowToast.getTextOfLatestToast());
        assertTrue(p.isFinishing());
        ArrayList<VehicleProfile> all = RenroMexDatabase.getInstance(p).getAllVehicles();
        // The first vehicle must keep the mileage 84000 and the manual gearbox that fill gave it.
        assertEquals("first|84000|Manual", all.get(0).getCustomName() + "|" + all.get(0).getMileage() + "|" + all.get(0).getTransmission());
        assertEquals("renamed|91000|Auto|1390", all.get(1).getCustomName() + "|" + all.get(1).getMileage()
                + "|" + all.get(1).getTransmission() + "|" + all.get(1).getYear());
        // 52000 was written by SQL and is not on the form, so the save has to keep the stored
        // value.
        assertEquals(52000, all.get(1).getLastOilChangeKm());
    }
}
