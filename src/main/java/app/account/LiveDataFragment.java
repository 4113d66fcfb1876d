/*
 * Shows RPM, speed and coolant temperature on three gauges plus a connection status line, taking
 * its values from SensorCache rather than querying the adapter. updateDisplay does all the
 * refreshing: it picks one of three status states and sets each gauge from the cached map.
 * pollRunnable is built with this fragment, posted in onResume, and removed in onPause and
 * onDestroyView, and isPolling is set alongside those steps.
 */
package app.account;

import app.wrapper.ThemeColors;

import app.listeners.ClickDispatcher;

import app.bluetooth.obd.ObdManager;
import app.diagnostics.SensorCache;
import util.LogFormatter;
import app.tasks.ComprehensiveDataRunnable;
import obd.connection.ConnectionManager;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renromex.obd2.R;
import com.renromex.obd2.views.GaugeView;

import java.util.Map;

/**
 * Live data screen - Display real-time OBD data with gauges
 */
public class LiveDataFragment extends Fragment {

    public TextView statusText;
    public GaugeView rpmGauge, speedGauge, coolantGauge;

    public ObdManager obdManager;
    public Handler handler;
    public ComprehensiveDataRunnable pollRunnable;
    /**
     * Set to true just before pollRunnable is posted in onResume, and back to false in onPause.
     */
    public boolean isPolling = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_live_data, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageButton backButton = view.findViewById(R.id.backButton);

        // Back-button clicks are routed through a ClickDispatcher holding this fragment.
        backButton.setOnClickListener(new ClickDispatcher(11, this));
        statusText = view.findViewById(R.id.status_text);
        rpmGauge = view.findViewById(R.id.rpm_gauge);
        speedGauge = view.findViewById(R.id.speed_gauge);
        coolantGauge = view.findViewById(R.id.coolant_gauge);

        // Initialize gauges with proper configurations
        rpmGauge.setMaxValue(8000);
        rpmGauge.setWarningValue(6000);
        rpmGauge.setUnit("RPM");

        speedGauge.setMaxValue(200);
        speedGauge.setWarningValue(160);
        speedGauge.setUnit("km/h");

        coolantGauge.setMaxValue(120);
        coolantGauge.setWarningValue(95);
        coolantGauge.setUnit("°C");

        // Initialize OBD manager
        obdManager = ObdManager.getInstance(getContext());

        // Setup polling with comprehensive data runnable
        handler = new Handler();
        pollRunnable = new ComprehensiveDataRunnable(9, this);

        // Initial load of displayed data
        updateDisplay();
    }



    /**
     * Update the live data display - Pure data display logic
     * Reads the latest sensor values and updates the UI
     */
    public void updateDisplay() {
        // Status is disconnected, connected without fresh data, or live. Data counts as fresh only
        // when the cache is non-empty and its last update is less than 3000 ms old.
        boolean isConnected = obdManager.isConnected();
        Map<String, Double> currentData = SensorCache.getLastValues();
        boolean hasData = currentData != null && !currentData.isEmpty();
        boolean isFresh = hasData && (System.currentTimeMillis()
                - SensorCache.getLastUpdate() < 3000);

        // Update status display
        if (!isConnected) {
            statusText.setText("Disconnected ✗");
            statusText.setTextColor(ThemeColors.getDisconnectedColor(requireContext()));
        } else if (!isFresh) {
            statusText.setText("Connected - No Data \u26a0");
            statusText.setTextColor(PlatformCompat.getHoloOrange(requireContext()));
        } else {
            long timeSinceUpdate = System.currentTimeMillis()
                    - SensorCache.getLastUpdate();
            // Example: an update 2500 ms ago gives 2500 / 1000 = 2 with integer division and the
            // "updated 2s ago" text, while 800 ms gives 0 and the Live text.
            int secondsAgo = (int) (timeSinceUpdate / 1000);

            if (secondsAgo < 1) {
                statusText.setText("Connected ✓ Live");
            } else {
                statusText.setText(LogFormatter.formatAge(secondsAgo, "Connected ✓ (updated ", "s ago)"));
            }
            statusText.setTextColor(PlatformCompat.getHoloGreen(requireContext()));
        }

        // Read the latest values and update gauges
        Map<String, Double> data = SensorCache.getLastValues();

        android.util.Log.d("DataFragment", "=== Loading Live Data ===");
        android.util.Log.d("DataFragment", "Data map size: " + data.size());
        android.util.Log.d("DataFragment", "Available keys: " + data.keySet());
        if (data.isEmpty()) {
            android.util.Log.w("DataFragment", "\u26a0\ufe0f OBDDataManager.lastOBDData is EMPTY! No data to display.");
            android.util.Log.w("DataFragment", "Check if FastOBD2Poller is running and parsing data.");
        }

        // A missing key resets its gauge to 0 instead of keeping the old reading, so a stale value
        // is not left on screen.
        if (data.containsKey("RPM")) {
            float rpm = data.get("RPM").floatValue();
            android.util.Log.d("DataFragment", "Display RPM: " + rpm);
            rpmGauge.setValue(rpm);
        } else {
            android.util.Log.w("DataFragment", "RPM key missing from OBDDataManager");
            rpmGauge.setValue(0);
        }

        if (data.containsKey("Speed")) {
            float speed = data.get("Speed").floatValue();
            android.util.Log.d("DataFragment", "Display Speed: " + speed);
            speedGauge.setValue(speed);
        } else {
            android.util.Log.w("DataFragment", "Speed key missing from OBDDataManager");
            speedGauge.setValue(0);
        }

        if (data.containsKey("CoolantTemp")) {
            float coolant = data.get("CoolantTemp").floatValue();
            coolantGauge.setValue(coolant);
        } else {
            coolantGauge.setValue(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ConnectionManager centralConnManager = ConnectionManager.getInstance(requireContext());
        // The toast only informs the user; polling starts below whether or not the adapter reports
        // a connection.
        if (!centralConnManager.obdAdapter.connected) {
            Toast.makeText(requireContext(), "\u200f\u26a0\ufe0f اتصال به OBD2 برقرار نیست", Toast.LENGTH_SHORT).show();
            android.util.Log.w("DataFragment", "Resumed Live Data screen but OBD2 not connected");
        } else {
            android.util.Log.d("DataFragment", "Live Data screen resumed with active OBD2 connection");
        }

        isPolling = true;
        handler.post(pollRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPolling = false;
        // The flag is cleared first, then any queued poll is removed from the handler.
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes any pending poll again in case the view is torn down, and handler is checked
        // because it is only set in onViewCreated.
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
        }
    }

}
