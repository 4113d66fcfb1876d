/*
 * Runs the timed trip-recording screen. onViewCreated wires the shared ObdManager, the database,
 * the TripManager singleton and a new ObdDataCollector. It registers TripFragmentCallbacks as the
 * listener on both the trip manager and the collector, and attaches a TripClickListener mode to
 * each of the start, stop and reset buttons. stopTrip stops collection, puts back the OBD
 * listeners saved before the trip and resumes polling; when a snapshot exists it also ends the
 * trip, shows its length and calls the server's trip-credit API. onDestroyView tears down a trip
 * left running and restores the connection.
 */
package app.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.obd2.R;
import com.renromex.obd2.services.OBDForegroundService;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import app.listeners.ObdListAdapter;
import app.ui.dialog.ScanProgressDialog;
import app.bluetooth.obd.ObdManager;
import app.bluetooth.obd.ConnectionListener;
import app.bluetooth.obd.LogListener;
import app.obd.ObdDataCollector;
import app.diagnostics.ObdLogger;
import app.diagnostics.AuthHelper;
import car.diag.db.RenroMexDatabase;
import car.diag.db.TripManager;
import obd.RetrofitClient;
import obd.connection.ConnectionManager;

public class TripFragment extends Fragment {
    private static final String TAG = "TripNewFragment";

    public boolean started = false;
    public boolean tripActive = false; // Track if trip is currently scanning
    public ObdManager obdManager;

    public RecyclerView recyclerView;
    public MaterialButton  startButton, stopButton, resetButton;
    public ProgressBar progressBar;
    public TextView statusText,  detailText, timerText;
    public ObdListAdapter adapter;
    public ArrayList itemList;
    public ScanProgressDialog dialog;
    public MaterialCardView cardView;

    public Handler uiHandler;
    public Handler  timerHandler;

    public RenroMexDatabase database;
    public TripManager tripManager;
    public ObdDataCollector obdConnection;
    public ObdLogger eventLogger;
    public LogListener savedLogListener = null;   // شنودگر ثبت موجود قبل از Trip
    public ConnectionListener savedConnectionListener = null; // شنودگر اطلاعات دستگاه
    /**
     * snapshotId stays -1 until a trip snapshot exists. stopTrip ends the trip, shows the duration
     * and calls the credit API only when it is not -1.
     */
    public long snapshotId = -1;
    /**
     * startTime is in System.currentTimeMillis milliseconds, and stopTrip subtracts it from the
     * current time to get the trip duration.
     */
    public long startTime;
    public int cycleCount = 0;


    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_new, container, false);

        recyclerView = view.findViewById(R.id.trip_recycler_view);
        startButton = view.findViewById(R.id.trip_start_button);
        stopButton = view.findViewById(R.id.trip_stop_button);
        resetButton = view.findViewById(R.id.trip_reset_button);
        progressBar = view.findViewById(R.id.trip_progress_bar);
        statusText = view.findViewById(R.id.trip_status_text);
        detailText  = view.findViewById(R.id.trip_detail_text);
        timerText = view.findViewById(R.id.trip_timer_text);
        cardView  = view.findViewById(R.id.trip_card_view);

        itemList = new ArrayList<>();
        adapter = new ObdListAdapter(1, itemList);
        recyclerView.setAdapter(adapter);
        // A GridLayoutManager with a span count of 1 lays the items out in a single column.
        recyclerView.setLayoutManager(new GridLayoutManager (requireContext(), 1));


        return view;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        obdManager = ObdManager.getInstance(requireContext());
        database = RenroMexDatabase.getInstance(requireContext());
        Context context = requireContext();
        TripManager manager;
        // TripManager.instance is created lazily while holding a lock on the class, so fragments
        // attaching at the same time share one instance.
        synchronized (TripManager.class) {
            if (TripManager.instance == null) {
                TripManager.instance = new TripManager(context);
            }
            manager = TripManager.instance;
        }
        tripManager = manager;
        // لاگ گزارش رویداد
        eventLogger = ObdLogger.getInstance(requireContext());
        obdConnection = new ObdDataCollector(requireContext());
        uiHandler = new Handler(Looper.getMainLooper());
        timerHandler = new Handler(Looper.getMainLooper());

        // The same callbacks class, holding this fragment, is installed on both TripManager and
        // ObdDataCollector.
        tripManager.listener = new TripFragmentCallbacks(this);
        obdConnection.listener = new TripFragmentCallbacks(this);

        // Each button gets its own TripClickListener mode: 0 for start, 1 for stop, 2 for reset.
        startButton.setOnClickListener(new TripClickListener(this, 0));
        stopButton.setOnClickListener(new TripClickListener(this, 1));
        resetButton.setOnClickListener(new TripClickListener(this, 2));

    }

    /**
     * Maps a display name to its OBD-II PID as two hex digits. Names must match exactly, including
     * case, and any other name gives an empty string. For example, "Engine RPM" gives "0C" and
     * "Vehicle Speed" gives "0D". A null name throws NullPointerException from the string switch.
     */
    public static String getPidCode(String pidName) {
        switch (pidName) {
            case "Control Module Voltage": return "42";
            case "Engine Load": return "04";
            case "Coolant Temp": return "05";
            case "Short Term Fuel Trim B1": return "06";
            case "Long Term Fuel Trim B1": return "07";
            case "Short Term Fuel Trim B2": return "08";
            case "Long Term Fuel Trim B2": return "09";
            case "Fuel Pressure": return "0A";
            case "Intake Manifold Pressure": return "0B";
            case "Engine RPM": return "0C";
            case "Vehicle Speed": return "0D";
            case "Timing Advance": return "0E";
            case "Intake Air Temp": return "0F";
            case "MAF Flow": return "10";
            case "Throttle Position": return "11";
            case "O2 Sensor 1 Voltage": return "14";
            case "O2 Sensor 2 Voltage": return "15";
            case "Absolute Barometric Pressure": return "33";

            case "Fuel Tank Level": return "2F";
            case "Catalyst Temp B1S1": return "3C";

            case "Absolute Load Value": return "43";
            case "Ambient Air Temp": return "46";
            case "Throttle Position B": return "47";
            case "Throttle Position C": return "48";
            case "Accelerator Position D": return "49";
            case "Accelerator Position E": return "4A";
            case "Accelerator Position F": return "4B";
            case "Commanded Throttle": return "4C";
            case "Ethanol Fuel %": return "52";
            case "Hybrid Battery %": return "5B";
            case "Engine Oil Temp": return "5C";
            case "Fuel Injection Timing": return "5D";
            case "Engine Fuel Rate": return "5E";
            case "Fuel Rail Pressure": return "59";

            default: return "";
        }
    }


    public final void stopTrip() {
        // tripActive is cleared first, so onDestroyView will not stop this trip a second time.
        tripActive = false;
        obdConnection.stop();

        // Removing pending timer callbacks stops the on-screen timer from updating.
        if (timerHandler != null) timerHandler.removeCallbacksAndMessages(null);

        // Resume normal polling: restore the listeners saved before the trip
        ConnectionManager connMgrResume = ConnectionManager.getInstance(requireContext());
        eventLogger.logReal("Trip", "FAST_POLLER_RESUMED",
                "Cleanup", "Resumed normal operation");
        // The listeners saved before the trip are put back even when they are still null,
        // replacing the ones the trip used.
        obdManager.logListener = savedLogListener;
        obdManager.connectionListener = savedConnectionListener;
        // ادامه دادن چرخه خواندن اطلاعات دستگاه
        connMgrResume.resumePolling();

        // Complete trip via TripManager
        if (snapshotId != -1) {
            tripManager.endTrip();

            long duration = System.currentTimeMillis() - startTime;
            String durationText;
            // A minute or more shows minutes plus leftover seconds; for example, 125000 ms gives 2
            // minutes and 5 seconds, while 45000 ms gives 45 seconds. Integer division drops
            // partial seconds.
            if (duration >= 60000) {
                long minutes = duration / 60000;
                long seconds = (duration % 60000) / 1000;
                durationText = minutes + " دقیقه و " + seconds + " ثانیه";
            } else {
                long seconds = duration / 1000;
                durationText = seconds + " ثانیه";
            }

            String message = "سفر پایان یافت!\nمدت زمان: " + durationText;
            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();

            // Decrement available trips by calling server API
            String authToken = AuthHelper.getAuthToken(requireContext());
            // One credit is spent for each trip that reaches this block. The server result arrives
            // in TripFragmentCallbacks.
            RetrofitClient.createApi().useTripCredit(authToken).enqueue(new TripFragmentCallbacks(this));

            Log.d(TAG, "Trip completed via TripManager - Snapshot ID: " + snapshotId +
                    ", Cycles: " + cycleCount + ", Duration: " + duration + "ms");
            eventLogger.logReal("Trip", "TRIP_COMPLETE",
                    "Snapshot " + snapshotId, "Cycles: " + cycleCount + ", Duration: " + duration + "ms");


        }

        Context context = requireContext();
        // The foreground service is sent obd.ACTION_TRIP_OFF on every stop, whether or not a
        // snapshot existed.
        context.startService(new Intent(context, OBDForegroundService.class)
                .setAction("obd.ACTION_TRIP_OFF"));

        // UI BEHAVIOR
        resetButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
        stopButton.setEnabled(true);
        startButton.setEnabled(true);
        timerText.setVisibility(View.GONE);
        cardView.setVisibility(View.VISIBLE);


    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Handler callbacks are removed first, so no posted update touches views that are being
        // destroyed.
        if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null);
        if (timerHandler != null) timerHandler.removeCallbacksAndMessages(null);
        // توقف سفر: تکرارکننده داده + Trip
        if (tripActive) {
            obdConnection.stop();
            tripManager.endTrip();
            tripActive = false;
            Context context = requireContext();
            context.startService(new Intent(context, OBDForegroundService.class)
                    .setAction("obd.ACTION_TRIP_OFF"));
        }
        // ریست data/حالت اولیه
        ConnectionManager connMgr = ConnectionManager.getInstance(requireContext());
        // These steps run whether or not a trip was active, so the connection returns to its
        // normal data callback and polling after this screen.
        connMgr.restoreDataCallback();
        // بازیابی شنونده اطلاعات دستگاه
        if (savedConnectionListener != null) {
            // The connection listener is restored only when one was saved before the trip.
            obdManager.connectionListener = savedConnectionListener;
        }
        // ادامه دادن چرخه خواندن اطلاعات دستگاه
        connMgr.resumePolling();
        // Clearing the listener stops TripManager from calling back into this fragment after its
        // view is gone.
        tripManager.listener = null;

    }

}
