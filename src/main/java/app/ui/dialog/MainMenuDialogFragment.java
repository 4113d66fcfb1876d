/*
 * Bottom-sheet main menu that inflates its layout, looks up one row per menu entry, and sends
 * every row click to a MenuItemClickListener keyed by a position number. The lookups must happen
 * in onViewCreated, after onCreateView has inflated the layout. A debug card is shown or hidden
 * from the app's debuggable flag, while the developer-logs row still gets its listener either way.
 */
package app.ui.dialog;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.renromex.obd2.R;
import com.google.android.material.card.MaterialCardView;

public class MainMenuDialogFragment extends BottomSheetDialogFragment {

    public LinearLayout vehicleProfileRow;
    public LinearLayout activationRow;
    public LinearLayout supportRow;
    public LinearLayout languageRow;
    public LinearLayout clearRow;
    public MaterialCardView debugCard;
    public LinearLayout developerLogsRow;

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.dialog_main_menu, viewGroup, false);
    }


    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each lookup assumes the id exists in the inflated layout; a missing id leaves the field
        // null, and the setOnClickListener call below then throws.
        this.vehicleProfileRow = view.findViewById(R.id.main_menu_vehicle_profile);
        this.activationRow = view.findViewById(R.id.main_menu_activation);
        this.supportRow = view.findViewById(R.id.main_menu_support);
        this.languageRow = view.findViewById(R.id.main_menu_language);
        this.clearRow = view.findViewById(R.id.main_menu_clear_saved_data);
        this.debugCard = view.findViewById(R.id.cardDebug);
        this.developerLogsRow = view.findViewById(R.id.rowDeveloperLogs);
        // The debug card shows only in debuggable builds.
        boolean debuggable = (this.requireContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        this.debugCard.setVisibility(debuggable ? View.VISIBLE : View.GONE);
        // Positions 0 to 5 mean vehicle profile, activation, support, language, clear saved data
        // and developer logs in MenuItemClickListener, so changing a number here changes which
        // action the row runs.
        this.vehicleProfileRow.setOnClickListener(new MenuItemClickListener(this, 0));
        this.activationRow.setOnClickListener(new MenuItemClickListener(this, 1));
        this.supportRow.setOnClickListener(new MenuItemClickListener(this, 2));
        this.languageRow.setOnClickListener(new MenuItemClickListener(this, 3));
        this.clearRow.setOnClickListener(new MenuItemClickListener(this, 4));
        this.developerLogsRow.setOnClickListener(new MenuItemClickListener(this, 5));
    }



}
