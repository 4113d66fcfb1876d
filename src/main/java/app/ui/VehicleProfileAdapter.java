/*
 * Feeds vehicle profiles to a spinner: getView builds the closed item and getDropDownView each
 * dropdown row, from separate layouts, and both show displayName. All lookups go through the
 * profiles list that was also handed to the base adapter.
 */
package app.ui;

import com.renromex.obd2.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renromex.obd2.models.VehicleProfile;

import java.util.ArrayList;

public final class VehicleProfileAdapter
extends ArrayAdapter<VehicleProfile> {
    public final Context context;
    public final ArrayList<VehicleProfile> profiles;

    public VehicleProfileAdapter(Context context, ArrayList<VehicleProfile> arrayList) {
        super(context, R.layout.item_vehicle_spinner, arrayList);
        this.context = context;
        this.profiles = arrayList;
    }

    /**
     * A non-blank custom name wins and is returned untrimmed. Otherwise make and model are joined
     * and trimmed: make "Kia" with no model gives "Kia", and with neither the fixed fallback label
     * is returned.
     */
    public static String displayName(VehicleProfile vehicleProfile) {
        if (vehicleProfile.getCustomName() != null && !vehicleProfile.getCustomName().trim().isEmpty()) {
            return vehicleProfile.getCustomName();
        }
        String make = vehicleProfile.getMake() != null ? vehicleProfile.getMake() : "";
        String model = vehicleProfile.getModel() != null ? vehicleProfile.getModel() : "";
        String name = (make + " " + model).trim();
        if (name.isEmpty()) {
            return "\u062e\u0648\u062f\u0631\u0648";
        }
        return name;
    }

    @Override
    public int getCount() {
        return this.profiles.size();
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup viewGroup) {
        View itemView = view;
        // Only a null convertView is inflated; a recycled view is reused and just relabeled.
        if (view == null) {
            itemView = LayoutInflater.from(this.context).inflate(R.layout.item_vehicle_spinner_dropdown, viewGroup, false);
        }
        // If the inflated layout has no view with this id, the row is returned without text.
        TextView textView = (TextView)itemView.findViewById(16908308);
        VehicleProfile vehicleProfile = this.profiles.get(position);
        if (textView != null && vehicleProfile != null) {
            textView.setText(VehicleProfileAdapter.displayName(vehicleProfile));
        }
        return itemView;
    }

    @Override
    public VehicleProfile getItem(int position) {
        // Out-of-range positions return null here, whereas getView and getDropDownView index the
        // list directly and need a valid position.
        if (position >= 0 && position < this.profiles.size()) {
            return (VehicleProfile)this.profiles.get(position);
        }
        return null;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View itemView = view;
        if (view == null) {
            itemView = LayoutInflater.from(this.context).inflate(R.layout.item_vehicle_spinner, viewGroup, false);
        }
        TextView textView = (TextView)itemView.findViewById(16908308);
        VehicleProfile vehicleProfile = this.profiles.get(position);
        if (textView != null && vehicleProfile != null) {
            textView.setText(VehicleProfileAdapter.displayName(vehicleProfile));
        }
        return itemView;
    }
}
