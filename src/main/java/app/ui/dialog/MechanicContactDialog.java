/*
 * Bottom sheet for entering a mechanic's name and phone, optionally storing them in a local SQLite
 * table, and sharing a prepared text through the system share chooser. onCreateDialog inflates the
 * view and reads every saved mechanic newest first. When any exist, it reveals a list backed by
 * MultiListAdapter. The confirm and share buttons hand off to ScanActionClickListener, which calls
 * isPhoneValid, then saveMechanic, then shareMechanic or a confirmation popup. Nothing in this
 * class assigns shareText, so whoever creates the dialog must set it before a button is pressed.
 */
package app.ui.dialog;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.listeners.MultiListAdapter;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.obd2.R;
import com.renromex.obd2.models.MechanicContact;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;

import car.diag.db.RenroMexDatabase;

import java.util.ArrayList;

public class MechanicContactDialog extends BottomSheetDialogFragment {

    /**
     * Text that both buttons share; it must be assigned from outside before either button is
     * clicked.
     */
    public String shareText;
    public RenroMexDatabase database;
    /**
     * Raw list of MechanicContact rows loaded in onCreateDialog, newest first, kept on the
     * fragment that MultiListAdapter is given.
     */
    public ArrayList mechanics;
    public MaterialCheckBox saveCheckBox;
    public TextInputEditText nameInput;
    public MaterialButton confirmButton;
    public MaterialButton shareButton;
    public LinearLayout listContainer;
    public View listDivider;
    public TextInputEditText phoneInput;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Inflated with no parent because the view becomes the content of the dialog built below,
        // not of a fragment container.
        View inflate = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_mechanic_contact, null);TextView titleText = inflate.findViewById(R.id.dialog_title);
        nameInput = inflate.findViewById(R.id.input_mechanic_name);
        phoneInput = inflate.findViewById(R.id.input_mechanic_phone);
        saveCheckBox = inflate.findViewById(R.id.checkbox_save_mechanic);
        listContainer = inflate.findViewById(R.id.mechanics_list_container);
        listDivider = inflate.findViewById(R.id.divider);
        confirmButton = inflate.findViewById(R.id.btn_confirm);
        shareButton = inflate.findViewById(R.id.btn_share);
        // Shared helper from getInstance; saveMechanic reuses this reference, so it has to be set
        // here before any button can be clicked.
        database = RenroMexDatabase.getInstance(requireContext());
        ArrayList mechanicsList = new ArrayList<>();
        // Reads every column of the mechanics table by created_at descending, so the most recently
        // saved contact comes first; getColumnIndexOrThrow below throws if name, phone, id or
        // created_at is absent.
        Cursor rawQuery = database.getReadableDatabase().rawQuery("SELECT * FROM mechanics ORDER BY created_at DESC", null);
        while (rawQuery.moveToNext()) {
            String str = rawQuery.getString(rawQuery.getColumnIndexOrThrow("name"));
            String str2 = rawQuery.getString(rawQuery.getColumnIndexOrThrow("phone"));
            MechanicContact mechanicContact = new MechanicContact(str, str2);
            mechanicContact.id = rawQuery.getLong(rawQuery.getColumnIndexOrThrow("id"));
            mechanicContact.createdAt = rawQuery.getLong(rawQuery.getColumnIndexOrThrow("created_at"));
            mechanicsList.add(mechanicContact);
        }
        // Closed once all rows are copied into MechanicContact objects, so nothing below depends
        // on the cursor.
        rawQuery.close();
        mechanics = mechanicsList;
        // With no saved mechanics, the list container and divider keep their layout visibility and
        // no adapter is set.
        if (!mechanicsList.isEmpty()) {
            listContainer.setVisibility( View.VISIBLE);
            listDivider.setVisibility( View.VISIBLE);
            RecyclerView recyclerView = inflate.findViewById(R.id.recycler_mechanics);
            requireContext();
            recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
            ArrayList strArr = new ArrayList();
            for (MechanicContact mechanicContact2 : (ArrayList<MechanicContact>) mechanics) {
                strArr.add(mechanicContact2.getDisplayName());
            }
            new ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, strArr);
            // The adapter receives this fragment, so it is created only after mechanics has been
            // assigned above.
            recyclerView.setAdapter(new MultiListAdapter(this));
        }

        // Action 0 validates, saves and shares at once. Action 1 validates, saves and opens a
        // confirmation popup before sharing.
        confirmButton .setOnClickListener(new ScanActionClickListener(this,0));
        shareButton.setOnClickListener( new ScanActionClickListener(this,1));
        // Theme 0 makes BottomSheetDialog resolve its theme from the context's bottom-sheet dialog
        // theme attribute.
        ThemedDialog sheetDialog = new ThemedDialog(requireContext(), 0);
        sheetDialog.setContentView(inflate);
        return sheetDialog;
    }

    public void onStart() {
        super.onStart();
        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            // 16 is the platform's adjust-resize soft-input mode, so the window shrinks to keep
            // the inputs above the on-screen keyboard. Both null checks are needed because
            // getDialog and its window can be null before creation or after dismissal.
            this.getDialog().getWindow().setSoftInputMode(16);
        }

    }

    /**
     * Reads the trimmed name and phone, using empty strings when a field has no text. It inserts a
     * row only when the save box is checked and the phone is non-empty. No existing row is looked
     * up first, so saving the same contact twice asks for a second insert.
     */
    public final void saveMechanic() {
        String name = nameInput.getText() != null ? nameInput.getText().toString().trim() : "";
        String phone = phoneInput.getText() != null ? phoneInput.getText().toString().trim() : "";

        MechanicContact newMechanic = new MechanicContact(name, phone);

        if (saveCheckBox.isChecked() && !TextUtils.isEmpty(phone)) {
            SQLiteDatabase writableDatabase = database.getWritableDatabase();
            ContentValues row = new ContentValues();
            row.put("name", newMechanic.name);
            row.put("phone", newMechanic.phone);
            // Stored in epoch milliseconds; this value drives the newest-first order in
            // onCreateDialog.
            row.put("created_at", System.currentTimeMillis());

            // insert returns the new row id, or -1 when the row is rejected; the result is only
            // logged.
            long id = writableDatabase.insert("mechanics", null, row);
            Log.d("DatabaseHelper", "Mechanic saved with id: " + id);
        }
    }

    /**
     * Wraps message in a plain-text ACTION_SEND intent and shows a chooser. Any exception from
     * starting it is logged and reported with a short toast instead of crashing.
     */
    public final void shareMechanic(String message) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(intent, "ارسال به تعمیرکار"));
        } catch (Exception e) {
            Log.e("ShareMechanic", "Share error", e);
            Toast.makeText(requireContext(), "خطا در اشتراک‌گذاری", Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Checks the trimmed phone field. When it is empty or malformed, it sets an error on the field
     * and returns false.
     */
    public final boolean isPhoneValid() {
        Editable text = phoneInput.getText();
        String phone = text != null ? text.toString().trim() : "";

        if (TextUtils.isEmpty(phone)) {
            phoneInput.setError("شماره موبایل اجباری است");
            return false;
        } else if (!phone.matches("0?9[0-9]{9}")) {
            phoneInput.setError("شماره موبایل نامعتبر است");
            return false;
        }

        return true;
    }
}
