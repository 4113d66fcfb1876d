/*
 * Shows the active vehicle's recent fault-code snapshots in a list. onViewCreated finds the views,
 * gets the database and a single-thread executor, and queues DtcHistoryTask mode 0, which reads in
 * the background and posts its result through mainHandler. onResume queues the same load again.
 * When the database or executor is missing, both paths show the empty state instead of loading.
 */
package app.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.obd2.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import car.diag.db.RenroMexDatabase;

/**
 * DTC History Fragment - Displays past DTC snapshots
 */
public class DtcHistoryFragment extends Fragment {
    private static final String TAG = "DTCHistoryFragment";

    /**
     * The tasks posted to mainHandler read recyclerView and emptyView, so both are set before any
     * load is queued.
     */
    public RecyclerView recyclerView;
    public LinearLayout emptyView;

    public RenroMexDatabase database;

    /**
     * A single-thread executor runs loads one at a time in the order they are submitted, so the
     * load from onViewCreated finishes before the one queued by onResume starts.
     */
    public ExecutorService executor;
    public Handler mainHandler;


    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dtc_history, container, false);
    }


    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Find views
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.layout_empty_state);

        // Initialize RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Without a context the managers are left as they are. If they were never set, the check
        // below shows the empty state.
        if (getContext() == null) {
            Log.e(TAG, "Context is null in initManagers");
        } else {
            database = RenroMexDatabase.getInstance(getContext());
            // The executor is reused when the view is recreated and is replaced only once it has
            // been shut down.
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }
            mainHandler = new Handler(Looper.getMainLooper());
        }

        // Load DTC history
        if (database != null && executor != null) {
            executor.execute(new DtcHistoryTask(this, 0));
        } else {
            Log.e(TAG, "dbHelper or executorService is null");
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Reload history when fragment becomes visible
        if (database != null && executor != null) {
            executor.execute(new DtcHistoryTask(this, 0));
        } else {
            Log.e(TAG, "dbHelper or executorService is null");
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            // shutdown lets loads already queued finish but accepts no new ones.
            executor.shutdown();
        }
    }


}
