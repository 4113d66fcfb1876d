/*
 * Builds the home screen in onViewCreated, which fetches the OBD and database singletons and binds
 * every view. It then fills the vehicle spinner, computes the health score, shows a cached banner
 * before asking the API for a fresh one, and wires each tappable view to HomeClickListener.
 * onResume repeats the spinner, score and sign-in label work, so these reflect data that changed
 * while the fragment was paused. Both paths rely on the singletons set in onViewCreated, which
 * runs before onResume.
 */
package app.account;

import app.wrapper.ThemeColors;

import app.listeners.ItemSelectedDispatcher;

import app.ui.VehicleProfileAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.bluetooth.obd.ObdManager;
import app.diagnostics.AuthHelper;
import car.diag.db.RenroMexDatabase;
import com.renromex.obd2.R;
import com.renromex.obd2.models.VehicleProfile;
import com.renromex.obd2.views.HealthGaugeView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

/**
 * Home dashboard for the active vehicle. It shows the vehicle picker, the connection status, a
 * health score from the newest completed trip, a cached banner, and menu rows that each pass an
 * integer code to HomeClickListener.
 */
public class DashboardFragment extends Fragment {

    public Spinner vehicleSpinner;
    public ArrayList<VehicleProfile> vehicles;
    public TextView statusText;
    public HealthGaugeView healthGauge;
    /**
     * Shared OBD session, read only for its connection flag when the health section is redrawn.
     */
    public ObdManager sessionState;
    public TextView primaryLabel;
    public TextView secondaryLabel;
    public MaterialButton primaryButton;
    public MaterialButton secondaryButton;
    public LinearLayout vehicleRow;
    public LinearLayout diagnosticsRow;
    public FrameLayout reportsCard;
    public FrameLayout historyCard;
    /**
     * Database singleton that supplies the vehicle list, the active vehicle and the readable
     * database for the raw health queries.
     */
    public RenroMexDatabase vehicleRepository;
    public ImageView bannerImage;
    public MaterialCardView bannerCard;
    /**
     * Starts empty and takes the cached link whenever a cached banner image exists.
     */
    public String bannerLinkUrl = "";
    public LinearLayout subscriptionRow, shippingRow;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_dashboard, container, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebuilding the spinner needs both the repository and the spinner view, and onViewCreated
        // sets both.
        if (vehicleRepository != null && vehicleSpinner != null) setupVehicleSpinner();
        updateHealthScore();
        updateAuthLabel(getView());
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both singletons must be set before setupVehicleSpinner and updateHealthScore run below,
        // since both methods read them directly.
        sessionState = ObdManager.getInstance(getContext());
        vehicleRepository = RenroMexDatabase.getInstance(getContext());

        vehicleSpinner = view.findViewById(R.id.vehicleSpinner);
        statusText = view.findViewById(R.id.healthStatusText);
        healthGauge = view.findViewById(R.id.healthGauge);
        vehicleRow = view.findViewById(R.id.menuVehicleProfiles);
        diagnosticsRow = view.findViewById(R.id.menuDiagnostics);
        reportsCard = view.findViewById(R.id.menuReports);
        historyCard = view.findViewById(R.id.menuHistory);
        subscriptionRow = view.findViewById(R.id.menuSubscription);
        shippingRow = view.findViewById(R.id.menuShipping);
        primaryButton = view.findViewById(R.id.primaryActionButton);
        secondaryButton = view.findViewById(R.id.secondaryActionButton);
        primaryLabel = view.findViewById(R.id.primaryActionText);
        secondaryLabel = view.findViewById(R.id.secondaryActionText);
        bannerImage = view.findViewById(R.id.homeBannerImage);
        bannerCard = view.findViewById(R.id.homeBannerCard);

        setupVehicleSpinner();
        updateHealthScore();

        // ✅ بنر — اول از کش نمایش بده — بعد API تازه به‌روز می‌کند
        if (getContext() != null) {
            android.content.SharedPreferences p = getContext()
                    .getSharedPreferences("banner_cache", android.content.Context.MODE_PRIVATE);
            String savedUrl  = p.getString("banner_image_url", "");
            String savedLink = p.getString("banner_link_url", "");
            // With no cached URL, the link field stays empty and no image is loaded here.
            if (!savedUrl.isEmpty()) {
                bannerLinkUrl = savedLink;
                loadBanner(savedUrl);
            }
            // The client is initialised before getApi. A null API skips the refresh, so only the
            // cached banner, if any, is shown.
            obd.RetrofitClient.init(getContext());
            com.renromex.obd2.api.RenroMexAPI api = obd.RetrofitClient.getApi();
            if (api != null) {
                api.getBanner().enqueue(new app.runnables.BannerCallback(this, savedUrl, 14, false));
            }
        }

        // ✅ اتصال click listeners
        primaryButton.setOnClickListener(new HomeClickListener(this, 0));
        // Together with the primary button's code 0, each view passes its own code to
        // HomeClickListener: language 1, banner 2, secondary button 3, then menu rows 4 to 9,
        // developer logs 10 and the gauge 11.
        secondaryButton.setOnClickListener(new HomeClickListener(this, 3));
        vehicleRow.setOnClickListener(new HomeClickListener(this, 4));
        diagnosticsRow.setOnClickListener(new HomeClickListener(this, 5));
        reportsCard.setOnClickListener(new HomeClickListener(this, 6));
        historyCard.setOnClickListener(new HomeClickListener(this, 7));
        subscriptionRow.setOnClickListener(new HomeClickListener(this, 8));
        shippingRow.setOnClickListener(new HomeClickListener(this, 9));
        view.findViewById(R.id.btnDeveloperLogs).setOnClickListener(new HomeClickListener(this, 10));
        view.findViewById(R.id.BtnlangSelect).setOnClickListener(new HomeClickListener(this, 1));
        healthGauge.setOnClickListener(new HomeClickListener(this, 11));
        updateAuthLabel(view);

        bannerCard.setOnClickListener(new HomeClickListener(this, 2));
    }

    /**
     * Reloads all vehicles and preselects the first one flagged active, or index 0 if none is. For
     * A inactive, B active and C active, the spinner starts on B at index 1.
     */
    public final void setupVehicleSpinner() {
        vehicles = vehicleRepository.getAllVehicles();
        int selectedIndex = 0;
        if (vehicles.isEmpty()) {
            // An empty result is replaced by a fresh list, and the spinner is then left without a
            // selection and disabled.
            vehicles = new ArrayList<>();
        } else {
            for (int i = 0; i < vehicles.size(); i++) {
                if (vehicles.get(i).isActive()) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        VehicleProfileAdapter spinnerAdapter = new VehicleProfileAdapter(getContext(), vehicles);
        vehicleSpinner.setAdapter(spinnerAdapter);

        // setSelection with animate false positions the spinner before the selection listener is
        // attached two lines below.
        if (!vehicles.isEmpty()) vehicleSpinner.setSelection(selectedIndex, false);
        vehicleSpinner.setEnabled(!vehicles.isEmpty());

        vehicleSpinner.setOnItemSelectedListener(new ItemSelectedDispatcher(1, this));
    }

    /**
     * Redraws the connection status, action buttons, gauge and prompt labels for the active
     * vehicle. With no active vehicle it only shows a toast and returns, leaving every view as it
     * was.
     */
    public final void updateHealthScore() {
        VehicleProfile activeVehicle = vehicleRepository.getActiveVehicle();
        if (activeVehicle == null) {
            Toast.makeText(getContext(), "خودرویی فعال یافت نشد", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean connected = sessionState.isConnected();
        statusText.setText(getString(connected ? R.string.diagnostics_status_connected : R.string.diagnostics_status_disconnected));
        statusText.setTextColor(connected ? PlatformCompat.getHoloGreen(requireContext()) : ThemeColors.getErrorColor(requireContext()));

        // The two buttons are always in opposite states: connected disables the primary action and
        // enables the secondary one, and disconnected does the reverse.
        if (connected) {
            primaryButton.setEnabled(false);
            secondaryButton.setEnabled(true);
        } else {
            primaryButton.setEnabled(true);
            secondaryButton.setEnabled(false);
        }

        long vehicleId = activeVehicle.getId();

        // ✅ اول از ai_trip_analysis بخوان
        int healthScore = -1;
        android.database.sqlite.SQLiteDatabase db = vehicleRepository.getReadableDatabase();

        // Takes the AI score of this vehicle's newest completed trip by start time and ignores
        // scores of zero or below; Math.round turns 72.5 into 73.
        android.database.Cursor aiCursor = db.rawQuery(
                "SELECT a.overall_health_score FROM ai_trip_analysis a " +
                        "INNER JOIN trips t ON a.trip_id = t.id " +
                        "WHERE t.vehicle_id = ? AND t.status = 'completed' AND a.overall_health_score > 0 " +
                        "ORDER BY t.start_time DESC LIMIT 1",
                new String[]{String.valueOf(vehicleId)});

        if (aiCursor.moveToFirst()) {
            healthScore = (int) Math.round(aiCursor.getDouble(0));
            aiCursor.close();
        } else {
            // Each cursor is closed on its own path. Unlike the first query, the second one below
            // keeps a score of 0.
            aiCursor.close();
            // Fallback: trip_summary
            android.database.Cursor cursor = db.rawQuery(
                    "SELECT s.health_score FROM trip_summary s " +
                            "INNER JOIN trips t ON s.trip_id = t.id " +
                            "WHERE t.vehicle_id = ? AND t.status = 'completed' " +
                            "ORDER BY t.start_time DESC LIMIT 1",
                    new String[]{String.valueOf(vehicleId)});
            if (cursor.moveToFirst())
                healthScore = (int) Math.round(cursor.getDouble(0));
            cursor.close();
        }

        // With no completed trip in either table, the gauge receives -1.
        if (healthGauge != null) healthGauge.setHealthScore(healthScore);

        // ✅ وقتی هر دو شرط AuthHelper برقرار باشد، برچسب‌ها مخفی می‌شوند
        boolean regDone = AuthHelper.isLoggedIn(getContext()) && AuthHelper.isProfileComplete(getContext());
        int msgVisibility = regDone ? View.GONE : View.VISIBLE;
        primaryLabel.setVisibility(msgVisibility);
        secondaryLabel.setVisibility(msgVisibility);
    }

    // ▶️ بارگذاری بنر از URL
    public final void loadBanner(String imageUrl) {
        // Returns early when the fragment is detached or its view is not bound yet. Otherwise
        // Glide loads the URL, center-crops it and draws it into the banner image.
        if (!isAdded() || getContext() == null || bannerImage == null) return;
        Context context = getContext();
        com.bumptech.glide.Glide
               .with(context).load(imageUrl)
               .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop())
               .into(bannerImage);
    }

    // ✅ متن برچسب کاربر بر اساس وضعیت ورود
    public final void updateAuthLabel(View view) {
        // A null view or context, or a layout without the label, leaves the text unchanged.
        if (view == null || getContext() == null) return;
        android.widget.TextView tv = view.findViewById(R.id.navUserLabel);
        if (tv == null) return;
        // The label follows only the login state, not profile completeness as the prompt labels
        // do.
        if (AuthHelper.isLoggedIn(getContext())) {
            tv.setText("مدیریت اشتراک");
        } else {
            tv.setText("ورود / ثبت‌نام");
        }
    }
}
