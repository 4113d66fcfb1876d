/*
 * Routes a click to one of several screen actions, chosen by the integer kind fixed at
 * construction; target is cast to the type that kind expects. Simple kinds close a screen, pop a
 * fragment back stack, toggle log auto-refresh, call a callback or start an activity. The two
 * longest kinds read a vehicle form and check it field by field, stopping with a toast at the
 * first failure. They then fill gaps from the vehicle catalog or fixed defaults and update or
 * insert a vehicle_profile row. Another kind expands or collapses a list row and loads its nested
 * DTC rows from the database.
 */
package app.listeners;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.LiveDataFragment;
import car.diag.db.AnomalyRecord;
import car.diag.db.ParameterDefinition;
import car.diag.db.RenroMexDatabase;
import app.ui.ActionCallback;
import app.ui.DtcListItem;
import app.ui.ExpandableViewHolder;
import app.ui.LogAdapter;
import app.ui.TripAdapter;

import com.renromex.obd2.MainActivity;
import com.renromex.obd2.R;
import com.renromex.obd2.activities.AIDiagnosisInputActivity;
import com.renromex.obd2.activities.FAQActivity;
import com.renromex.obd2.activities.FullScanActivity;
import com.renromex.obd2.activities.LogViewerActivity;
import com.renromex.obd2.activities.VehicleProfileActivity;
import com.renromex.obd2.activities.VehicleSetupActivity;
import com.renromex.obd2.models.OBDProtocol;
import com.renromex.obd2.models.PIDData;
import com.renromex.obd2.models.VehicleModel;

import java.util.ArrayList;
import java.util.Iterator;

/** Click listener whose behaviour is selected by {@code kind}. */
public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 7 and 11 have actions, and any other value makes every
     * click do nothing.
     */
    public final int kind;
    /**
     * Cast on each click to the type the kind needs, so a target that does not match its kind
     * throws ClassCastException when clicked, not at construction.
     */
    public final Object target;

    public ClickDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Always uses kind 5. The DtcListItem argument is not stored, so only the callback is
     * reachable from onClick.
     */
    public ClickDispatcher(ActionCallback actionCallback, DtcListItem dtcListItem) {
        this.kind = 5;
        this.target = actionCallback;
    }

    @Override
    public final void onClick(View view) {
        // Every case ends in return, so exactly one action runs per click.
        switch (kind) {
            case 0:
                ((FAQActivity) target).finish();
                return;
            case 1:
                ((FullScanActivity) target).finish();
                return;
            case 2:
                LogViewerActivity logViewerActivity = (LogViewerActivity) target;
                // The flag is flipped first and the toggle redrawn from the new value. The refresh
                // task is posted only when auto-refresh has just been turned on; turning it off
                // posts nothing.
                boolean z = logViewerActivity.autoRefresh;
                logViewerActivity.autoRefresh = !z;
                logViewerActivity.updatePauseToggle();
                if (logViewerActivity.autoRefresh) {
                    logViewerActivity.handler.post(logViewerActivity.refreshTask);
                }
                return;
            case 3:
                VehicleProfileActivity vehicleProfileActivity = (VehicleProfileActivity) target;
                // Inputs are trimmed, so a field holding only spaces counts as empty in the checks
                // below.
                String trim = vehicleProfileActivity.nameInput.getText().toString().trim();
                String trim2 = vehicleProfileActivity.makeInput.getText().toString().trim();
                String trim3 = vehicleProfileActivity.modelInput.getText().toString().trim();
                // With no spinner selection the engine is stored as an empty string rather than
                // null.
                String obj = vehicleProfileActivity.engineSpinner.getSelectedItem() != null
                        ? vehicleProfileActivity.engineSpinner.getSelectedItem().toString()
                        : "";
                // Any checked id other than the manual radio, including no checked button (-1), is
                // stored as Auto.
                String str = vehicleProfileActivity.transmissionGroup.getCheckedRadioButtonId()
                                == R.id.radioManual
                        ? "Manual"
                        : "Auto";
                String trim4 = vehicleProfileActivity.mileageInput.getText().toString().trim();
                // The ECU type is not on this form: the profile's stored value is kept, and a null
                // or empty one is replaced by a fixed default string.
                String ecuType = vehicleProfileActivity.selectedProfile.getEcuType();
                if (ecuType == null || ecuType.isEmpty()) ecuType = "Bosch ME7.4.9";
                // Checks run in the order nickname, make and model, mileage present, mileage
                // numeric; the first failure shows a toast and returns before the database is
                // touched.
                if (TextUtils.isEmpty(trim)) {
                    Toast.makeText(
                                    vehicleProfileActivity,
                                    vehicleProfileActivity.getString(R.string.error_nickname_empty),
                                    Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (TextUtils.isEmpty(trim2) || TextUtils.isEmpty(trim3)) {
                    Toast.makeText(
                                    vehicleProfileActivity,
                                    vehicleProfileActivity.getString(
                                            R.string.error_invalid_vehicle_data),
                                    Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (trim4.isEmpty()) {
                    Toast.makeText(
                                    vehicleProfileActivity,
                                    "\u0644\u0637\u0641\u0627\u064b \u06a9\u06cc\u0644\u0648\u0645\u062a\u0631 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f",
                                    Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                int parseInt;
                try {
                    // Only an optional sign and digits that fit in an int parse; input such as 12a
                    // or 3000000000 throws and is reported by the catch.
                    parseInt = Integer.parseInt(trim4);
                } catch (NumberFormatException e) {
                    Toast.makeText(
                                    vehicleProfileActivity,
                                    "\u06a9\u06cc\u0644\u0648\u0645\u062a\u0631 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a",
                                    Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // Takes the first catalog model of this make whose name equals the typed model
                // exactly, case-sensitive; if none matches the loop ends with null and idle RPM
                // falls back to 800.
                Iterator it = vehicleProfileActivity.catalog.getModelsForBrand(trim2).iterator();
                VehicleModel vehicleModel;
                do {
                    if (!it.hasNext()) {
                        vehicleModel = null;
                        break;
                    }
                    vehicleModel = (VehicleModel) it.next();
                } while (!vehicleModel.getModelName().equals(trim3));
                int normalIdleRpm = vehicleModel != null ? vehicleModel.getNormalIdleRpm() : 800;
                // A second scan with the same test supplies the normal coolant temperature, which
                // falls back to 90 when no model matches.
                Iterator it2 = vehicleProfileActivity.catalog.getModelsForBrand(trim2).iterator();
                VehicleModel vehicleModel2;
                do {
                    if (!it2.hasNext()) {
                        vehicleModel2 = null;
                        break;
                    }
                    vehicleModel2 = (VehicleModel) it2.next();
                } while (!vehicleModel2.getModelName().equals(trim3));
                int normalCoolantTemp = vehicleModel2 != null ? vehicleModel2.getNormalCoolantTemp() : 90;
                SQLiteOpenHelper databaseHelper = vehicleProfileActivity.database;
                long id = vehicleProfileActivity.selectedProfile.getId();
                // The year is not on this form, so the stored year is written back unchanged.
                int year = vehicleProfileActivity.selectedProfile.getYear();
                SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("custom_name", trim);
                contentValues.put("make", trim2);
                contentValues.put("model", trim3);
                contentValues.put("year", Integer.valueOf(year));
                contentValues.put("engine", obj);
                contentValues.put("transmission", str);
                contentValues.put("mileage", Integer.valueOf(parseInt));
                contentValues.put("ecu_type", ecuType);
                // The last oil change mileage is not on the form, so the stored value is kept.
                contentValues.put("last_oil_change_km", Integer.valueOf(vehicleProfileActivity.selectedProfile.getLastOilChangeKm()));
                contentValues.put("normal_idle_rpm", Integer.valueOf(normalIdleRpm));
                contentValues.put("normal_coolant_temp", Integer.valueOf(normalCoolantTemp));
                // update returns the number of rows changed. Any positive count shows success and
                // closes the screen; 0, for example when no row has this id, leaves the form open
                // with an error toast.
                if (writableDatabase.update(
                                "vehicle_profile", contentValues, "id = ?", new String[] {String.valueOf(id)})
                        > 0) {
                    Toast.makeText(
                                    vehicleProfileActivity,
                                    vehicleProfileActivity.getString(R.string.vehicle_updated_success),
                                    Toast.LENGTH_SHORT)
                            .show();
                    vehicleProfileActivity.finish();
                    return;
                }
                Toast.makeText(
                                vehicleProfileActivity,
                                "\u062e\u0637\u0627 \u062f\u0631 \u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u062e\u0648\u062f\u0631\u0648",
                                Toast.LENGTH_SHORT)
                        .show();
                return;
            case 4:
                VehicleSetupActivity vehicleSetupActivity = (VehicleSetupActivity) target;
                // Unlike the edit case there is no existing row here, so every column comes from
                // the form, the catalog or a fixed default, and the year is also typed in.
                String trim5 = vehicleSetupActivity.nameInput.getText().toString().trim();
                String trim6 = vehicleSetupActivity.makeInput.getText().toString().trim();
                String trim7 = vehicleSetupActivity.modelInput.getText().toString().trim();
                String trim8 = vehicleSetupActivity.yearInput.getText().toString().trim();
                String obj2 = vehicleSetupActivity.engineSpinner.getSelectedItem() != null
                        ? vehicleSetupActivity.engineSpinner.getSelectedItem().toString()
                        : "";
                String str2 = vehicleSetupActivity.transmissionGroup.getCheckedRadioButtonId()
                                == R.id.radioManual
                        ? "Manual"
                        : "Auto";
                String trim9 = vehicleSetupActivity.mileageInput.getText().toString().trim();
                // Checks run in order: nickname, make and model, year present, year numeric and in
                // range, mileage present, mileage numeric. Each failure shows a toast and returns
                // before anything is written.
                if (TextUtils.isEmpty(trim5)) {
                    Toast.makeText(
                                    vehicleSetupActivity,
                                    vehicleSetupActivity.getString(R.string.error_nickname_empty),
                                    Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (TextUtils.isEmpty(trim6) || TextUtils.isEmpty(trim7)) {
                    Toast.makeText(
                                    vehicleSetupActivity,
                                    vehicleSetupActivity.getString(
                                            R.string.error_invalid_vehicle_data),
                                    Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (TextUtils.isEmpty(trim8)) {
                    Toast.makeText(
                                    vehicleSetupActivity,
                                    "\u0644\u0637\u0641\u0627\u064b \u0633\u0627\u0644 \u0633\u0627\u062e\u062a \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f",
                                    Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                int parseInt2;
                try {
                    parseInt2 = Integer.parseInt(trim8);
                    // The year must be an integer from 1370 to 1410 inclusive; 1369 or 1411 gets a
                    // range message, while a non-number goes to the catch instead.
                    if (parseInt2 < 1370 || parseInt2 > 1410) {
                        Toast.makeText(
                                        vehicleSetupActivity,
                                        "\u0633\u0627\u0644 \u0633\u0627\u062e\u062a \u0628\u0627\u06cc\u062f \u0628\u06cc\u0646 1370 \u062a\u0627 1410 \u0628\u0627\u0634\u062f",
                                        Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(
                                    vehicleSetupActivity,
                                    "\u0633\u0627\u0644 \u0633\u0627\u062e\u062a \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a",
                                    Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (trim9.isEmpty()) {
                    Toast.makeText(
                                    vehicleSetupActivity,
                                    "\u0644\u0637\u0641\u0627\u064b \u06a9\u06cc\u0644\u0648\u0645\u062a\u0631 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f",
                                    Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                int parseInt3;
                try {
                    parseInt3 = Integer.parseInt(trim9);
                } catch (NumberFormatException e) {
                    Toast.makeText(
                                    vehicleSetupActivity,
                                    "\u06a9\u06cc\u0644\u0648\u0645\u062a\u0631 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a",
                                    Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // The ECU type comes from the catalog for this make and model, with the same fixed
                // default when the lookup gives null or empty.
                String ecuType2 = vehicleSetupActivity.catalog.getEcuType(trim6, trim7);
                if (TextUtils.isEmpty(ecuType2)) {
                    ecuType2 = "Bosch ME7.4.9";
                }
                // The protocol search also requires the model to be valid for the entered year, so
                // the first entry matching both name and year wins; if none does, ISO_14230_FAST
                // is used.
                Iterator it3 = vehicleSetupActivity.catalog.getModelsForBrand(trim6).iterator();
                OBDProtocol protocol;
                while (true) {
                    if (!it3.hasNext()) {
                        protocol = null;
                        break;
                    }
                    VehicleModel vehicleModel3 = (VehicleModel) it3.next();
                    if (vehicleModel3.getModelName().equals(trim7)
                            && vehicleModel3.isValidForYear(parseInt2)) {
                        protocol = vehicleModel3.getPrimaryProtocol();
                        break;
                    }
                }
                if (protocol == null) {
                    protocol = OBDProtocol.ISO_14230_FAST;
                }
                // The idle RPM and coolant lookups below match by name only and ignore the year.
                // With two catalog entries named the same, they take the first even when the
                // protocol came from the second.
                Iterator it4 = vehicleSetupActivity.catalog.getModelsForBrand(trim6).iterator();
                VehicleModel vehicleModel4;
                do {
                    if (!it4.hasNext()) {
                        vehicleModel4 = null;
                        break;
                    }
                    vehicleModel4 = (VehicleModel) it4.next();
                } while (!vehicleModel4.getModelName().equals(trim7));
                int normalIdleRpm2 = vehicleModel4 != null ? vehicleModel4.getNormalIdleRpm() : 800;
                Iterator it5 = vehicleSetupActivity.catalog.getModelsForBrand(trim6).iterator();
                VehicleModel vehicleModel5;
                do {
                    if (!it5.hasNext()) {
                        vehicleModel5 = null;
                        break;
                    }
                    vehicleModel5 = (VehicleModel) it5.next();
                } while (!vehicleModel5.getModelName().equals(trim7));
                int normalCoolantTemp2 = vehicleModel5 != null ? vehicleModel5.getNormalCoolantTemp() : 90;
                RenroMexDatabase databaseHelper2 = vehicleSetupActivity.database;
                // The protocol is stored as its command string, which also goes into the log line
                // below.
                String command = protocol.getCommand();
                SQLiteDatabase writableDatabase2 = databaseHelper2.getWritableDatabase();
                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("custom_name", trim5);
                contentValues2.put("make", trim6);
                contentValues2.put("model", trim7);
                contentValues2.put("year", Integer.valueOf(parseInt2));
                contentValues2.put("engine", obj2);
                contentValues2.put("transmission", str2);
                contentValues2.put("mileage", Integer.valueOf(parseInt3));
                contentValues2.put("ecu_type", ecuType2);
                contentValues2.put("protocol", command);
                // A new profile starts with 0 km oil-change mileage and inactive; whether it
                // becomes active is decided after the insert.
                contentValues2.put("last_oil_change_km", (Integer) 0);
                contentValues2.put("normal_idle_rpm", Integer.valueOf(normalIdleRpm2));
                contentValues2.put("normal_coolant_temp", Integer.valueOf(normalCoolantTemp2));
                contentValues2.put("is_active", (Integer) 0);
                // insert returns the new row id, or -1 when the row could not be written.
                long insert = writableDatabase2.insert("vehicle_profile", null, contentValues2);
                if (insert != -1) {
                    Cursor rawQuery =
                            databaseHelper2
                                    .getReadableDatabase()
                                    .rawQuery("SELECT COUNT(*) FROM vehicle_profile", null);
                    // If moveToFirst fails the count is taken as 0, so no vehicle is activated.
                    // The cursor is closed before setActiveVehicle runs. With 2 or more rows the
                    // current active vehicle is left as it was.
                    int i = rawQuery.moveToFirst() ? rawQuery.getInt(0) : 0;
                    rawQuery.close();
                    // The first stored vehicle becomes the active one
                    if (i == 1) {
                        databaseHelper2.setActiveVehicle(insert);
                    }
                }
                // Logged whether or not the insert worked; after a failure the ID shown is -1.
                Log.d(
                        "DatabaseHelper",
                        "Vehicle added: "
                                + trim5
                                + " ("
                                + trim6
                                + " "
                                + trim7
                                + ", Protocol: "
                                + command
                                + ", Oil change: 0 km, ID: "
                                + insert
                                + ")");
                // A failed insert shows an error toast and leaves the form open for another try.
                if (insert <= 0) {
                    Toast.makeText(
                                    vehicleSetupActivity,
                                    "\u062e\u0637\u0627 \u062f\u0631 \u0630\u062e\u06cc\u0631\u0647\u200c\u0633\u0627\u0632\u06cc \u062e\u0648\u062f\u0631\u0648",
                                    Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                Toast.makeText(
                                vehicleSetupActivity,
                                "\u062e\u0648\u062f\u0631\u0648 \u0630\u062e\u06cc\u0631\u0647 \u0634\u062f",
                                Toast.LENGTH_SHORT)
                        .show();
                // In add mode the screen just closes back to its caller. Otherwise this is the
                // first setup: profile_completed is saved (apply writes it in the background) and
                // MainActivity starts in a cleared task with the promo extra set, so back does not
                // return to setup.
                if (vehicleSetupActivity.isAddMode) {
                    vehicleSetupActivity.finish();
                    return;
                }
                vehicleSetupActivity.getSharedPreferences("vehicle_profile", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("profile_completed", true)
                        .apply();
                Intent intent = new Intent(vehicleSetupActivity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("show_quarterly_promo", true);
                vehicleSetupActivity.startActivity(intent);
                vehicleSetupActivity.finish();
                return;
            case 5:
                // A null callback makes the click a no-op.
                if (((ActionCallback) target) != null) {
                    ((ActionCallback) target).onAction();
                    return;
                }
                return;
            case 6:
                ExpandableViewHolder expandableViewHolder = (ExpandableViewHolder) target;
                // z2 holds the state from before the flip. A collapsed row turns its arrow from 0
                // to 180 degrees and opens; an expanded row turns it from 180 back to 0 and
                // closes.
                boolean z2 = expandableViewHolder.expanded;
                expandableViewHolder.expanded = !z2;
                // Pivot type 1 with 0.5, 0.5 is relative to the view itself, so the arrow turns
                // about its own centre.
                RotateAnimation rotateAnimation = !z2
                        ? new RotateAnimation(0.0f, 180.0f, 1, 0.5f, 1, 0.5f)
                        : new RotateAnimation(180.0f, 0.0f, 1, 0.5f, 1, 0.5f);
                rotateAnimation.setDuration(300L);
                // setFillAfter keeps the arrow at its end angle after the 300 ms run instead of
                // snapping back.
                rotateAnimation.setFillAfter(true);
                expandableViewHolder.arrowIcon.startAnimation(rotateAnimation);
                boolean z3 = expandableViewHolder.expanded;
                RecyclerView recyclerView = expandableViewHolder.childList;
                if (z3) {
                    LogAdapter logAdapter = expandableViewHolder.owner;
                    ArrayList snapshots = logAdapter.items;
                    // The DTC snapshot is the list entry at this holder's adapter position.
                    long snapshotId = ((AnomalyRecord) snapshots.get(expandableViewHolder.getAbsoluteAdapterPosition())).id;
                    // The owner adapter's filter field is used as the database helper here. DTC
                    // rows are read on every expand and not cached, so collapsing and reopening
                    // queries again.
                    ArrayList dTCDetailsForTrip = ((RenroMexDatabase) logAdapter.filter).getDtcsForSnapshot(snapshotId);
                    // The nested list is shown even when the snapshot has no DTC entries. Its adapter
                    // is replaced only when entries exist.
                    if (!dTCDetailsForTrip.isEmpty()) {
                        ArrayList arrayList = new ArrayList();
                        Iterator it6 = dTCDetailsForTrip.iterator();
                        while (it6.hasNext()) {
                            ParameterDefinition dtc = (ParameterDefinition) it6.next();
                            // Each code becomes one row of code, description and severity, in the
                            // order the database returned them.
                            arrayList.add(new PIDData(
                                    dtc.name, dtc.pid, dtc.unit));
                        }
                        // ObdListAdapter is built with kind 1 and the new rows. The layout manager
                        // and adapter are set together each time a non-empty list loads, so an
                        // empty result leaves whatever list was shown before.
                        ObdListAdapter qASectionsAdapter = new ObdListAdapter(1, arrayList);
                        recyclerView.setLayoutManager(
                                new LinearLayoutManager(recyclerView.getContext()));
                        recyclerView.setAdapter(qASectionsAdapter);
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    return;
                }
                // Collapsing only hides the nested list; its adapter and rows stay in place for
                // the next expand.
                recyclerView.setVisibility(View.GONE);
                return;
            case 7:
                TripAdapter tripAdapter = (TripAdapter) target;
                // FLAG_ACTIVITY_NEW_TASK lets the adapter's context start the screen even when
                // that context is not an Activity.
                Intent intent2 = new Intent(tripAdapter.context, AIDiagnosisInputActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                tripAdapter.context.startActivity(intent2);
                return;
            case 11:
                FragmentManager supportFragmentManager =
                        ((LiveDataFragment) target).requireActivity().getSupportFragmentManager();
                supportFragmentManager.popBackStack();
                return;
        }
    }
}
