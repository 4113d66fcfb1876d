/*
 * Renders scanned Bluetooth devices as list rows and flags names that look like OBD adapters.
 * getView combines isLikelyObdDevice with each item's discovered and last-connected flags to pick
 * the icon, text style, visible labels and background. Rows are recycled through a
 * DeviceViewHolder kept as the view's tag.
 */
package app.ui;

import com.renromex.obd2.R;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renromex.obd2.activities.BluetoothScanActivity;
import com.renromex.obd2.models.DeviceItem;

import java.util.ArrayList;

public final class DeviceListAdapter
extends ArrayAdapter<DeviceItem> {
    /**
     * These are lowercase fragments checked by substring; for example, a name "ELM327" lowercases
     * to "elm327", which contains "elm".
     */
    public static final String[] KEYWORDS = new String[]{"obd", "elm", "obdii", "obd2", "vlink", "vgate", "konnwei", "icar", "veepeak", "renromex", "diag", "scan"};
    public static final int COLOR_DISCOVERED_MATCH = Color.parseColor("#F1F8E9");
    public static final int COLOR_MATCH = Color.parseColor("#FFF5F5");
    public static final int COLOR_DISCOVERED = Color.parseColor("#E3F2FD");
    public final LayoutInflater inflater;

    public DeviceListAdapter(BluetoothScanActivity bluetoothScanActivity, ArrayList<DeviceItem> arrayList) {
        super(bluetoothScanActivity, 0, arrayList);
        this.inflater = LayoutInflater.from(bluetoothScanActivity);
    }

    /**
     * Returns false for null or empty names. Otherwise it returns true on the first keyword found
     * anywhere in the lowercased name, so "OBDII Scanner" matches on "obd" before later keywords
     * are checked.
     */
    public static boolean isLikelyObdDevice(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        String lowerName = name.toLowerCase();
        String[] keywords = KEYWORDS;
        int count = keywords.length;
        for (int i = 0; i < count; ++i) {
            if (!lowerName.contains(keywords[i])) continue;
            return true;
        }
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DeviceViewHolder holder;
        // A null convertView means a fresh row: inflate it and cache the looked-up views in a
        // holder tag, so recycled rows skip findViewById.
        if (view == null) {
            view = this.inflater.inflate(R.layout.item_device, parent, false);
            holder = new DeviceViewHolder();
            holder.icon = view.findViewById(R.id.deviceIcon);
            holder.nameText = view.findViewById(R.id.deviceName);
            holder.addressText = view.findViewById(R.id.deviceAddress);
            holder.matchBadge = view.findViewById(R.id.deviceMatchBadge);
            holder.discoveredLabel = view.findViewById(R.id.deviceDiscovered);
            holder.lastConnectedLabel = view.findViewById(R.id.deviceLastConnected);
            view.setTag(holder);
        } else {
            holder = (DeviceViewHolder)view.getTag();
        }
        DeviceItem deviceItem = this.getItem(position);
        // With no item at this position, the row is returned without being bound.
        if (deviceItem == null) {
            return view;
        }
        boolean likelyObd = DeviceListAdapter.isLikelyObdDevice(deviceItem.getName());
        boolean discovered = deviceItem.isDiscoveredInScan();
        boolean lastConnected = deviceItem.isLastConnected();
        holder.nameText.setText(deviceItem.getName());
        holder.addressText.setText(deviceItem.getAddress());
        // Both branches set color, size and icon, because a recycled row otherwise keeps the
        // previous item's styling.
        if (likelyObd) {
            holder.nameText.setTextColor(Color.parseColor("#B71C1C"));
            holder.nameText.setTextSize(15.0f);
            holder.icon.setImageResource(R.drawable.ic_obd_device);
        } else {
            holder.nameText.setTextColor(Color.parseColor("#212121"));
            holder.nameText.setTextSize(14.0f);
            holder.icon.setImageResource(R.drawable.ic_bluetooth_device);
        }
        // Hidden labels are GONE, so they take no space.
        holder.discoveredLabel.setVisibility(discovered ? View.VISIBLE : View.GONE);
        holder.matchBadge.setVisibility(likelyObd ? View.VISIBLE : View.GONE);
        holder.lastConnectedLabel.setVisibility(lastConnected ? View.VISIBLE : View.GONE);
        // Backgrounds are checked most specific first: discovered and matched, then matched only,
        // then discovered only.
        if (discovered && likelyObd) {
            view.setBackgroundColor(COLOR_DISCOVERED_MATCH);
            return view;
        }
        if (likelyObd) {
            view.setBackgroundColor(COLOR_MATCH);
            return view;
        }
        if (discovered) {
            view.setBackgroundColor(COLOR_DISCOVERED);
            return view;
        }
        // -1 as an ARGB int is opaque white; this resets rows recycled from a tinted item.
        view.setBackgroundColor(-1);
        return view;
    }
}
