/*
 * Shows a form where the user enters symptoms for an AI diagnosis, together with summaries of the
 * active vehicle's latest completed DTC scan and latest AI trip analysis. onCreate checks the
 * login and starts an asynchronous subscription check. The layout is not built there but later by
 * setupUi, which showConnectionStatus calls on its offline path. setupUi reads the local database
 * and sets hasDtcScan and hasTripAnalysis. updateAnalyzeButton enables analysis only when both
 * flags are true. Static helpers take the activity as a parameter so listener classes can call
 * them: they build share text, fetch the selected history sessions, open the mechanic share dialog
 * and format UTC timestamps as Jalali dates.
 */
package com.renromex.obd2.activities;

import app.activity.BaseActivity;

import app.listeners.AIDiagnosisClickListener;
import app.listeners.AIDiagnosisDialogClickListener;
import app.listeners.ChatHistoryCollector;
import app.listeners.ActivityLinkSpan;
import app.listeners.TabSelectListener;

import car.diag.db.RenroMexDatabase;
import car.diag.db.AnomalyRecord;

import app.ui.dialog.MechanicContactDialog;

import app.ui.SessionHistoryAdapter;

import app.diagnostics.AuthHelper;
import app.diagnostics.DrivingAdvice;

import app.listeners.DiagnosisCallback;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renromex.obd2.LoginActivity;
import com.renromex.obd2.R;
import com.renromex.obd2.api.RenroMexAPI;
import com.renromex.obd2.api.responses.ChatSessionsResponse;
import com.renromex.obd2.models.AITripAnalysis;
import com.renromex.obd2.models.ChatMessage;
import com.renromex.obd2.models.VehicleDataPayload;
import com.renromex.obd2.models.VehicleProfile;
import com.renromex.obd2.models.subscription.Subscription;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import app.callbacks.CallbackDispatcher;

import obd.RetrofitClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * صفحه ورود علائم برای تحلیل هوش مصنوعی با Bottom Navigation و Toolbar
 */
public class AIDiagnosisInputActivity extends BaseActivity {

    /**
     * Created in onCreate and used for the subscription check and for fetching chat history while
     * sharing; it stays null when onCreate redirects a logged-out user.
     */
    public RenroMexAPI api;
    public Subscription subscription;
    /**
     * Non-cancelable dialog shown during the subscription check; dismissLoading hides it only when
     * it exists and is showing, so extra calls do nothing.
     */
    public ProgressDialog loadingDialog;
    /**
     * Not assigned in this class; shareSelectedSessions reads its sessions list and selected array
     * by the same index, and shareReport restores the share button only when it is non-null.
     */
    public SessionHistoryAdapter historyAdapter;

    /**
     * All view fields stay null until setupUi inflates the layout, so any method that touches them
     * must run after setupUi.
     */
    public CardView cardView;
    public EditText symptomsInput;
    public MaterialButton analyzeButton;
    public TextView dtcSummaryText, dtcEmptyText, dtcCountText;
    public TextView tripSummaryText, tripEmptyText, tripScoreText;
    public LinearLayout statusLayout;
    public TextView footerText;
    public LinearLayout emptyStateLayout;
    public TabLayout tabLayout;
    public FrameLayout fragmentContainer;
    public RecyclerView historyList;
    public ExtendedFloatingActionButton shareFab; // FAB برای اشتراک‌گذاری

    // ── متغیرهای تشخیص داده‌ها ──────────────────────────────────────
    public RenroMexDatabase diagnosticsRepository;
    /**
     * Both flags must be true for the analyze button to be enabled; only setupUi sets them.
     */
    public boolean hasDtcScan = false;
    public boolean hasTripAnalysis = false;

    public int creditLogId = -1;

    // Bottom Navigation
    public BottomNavigationView bottomNav;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ── بررسی ورود کاربر ──────────────────────────────────────────
        if (!AuthHelper.isLoggedIn(this)) {
            // کاربر لاگین نکرده - هدایت به صفحه ورود
            startActivity(new Intent(this, LoginActivity.class));
            // Returning right after finish keeps the dialog and the network request from starting
            // for a logged-out user.
            finish();
            return;
        }

        // ── بررسی وضعیت اشتراک ────────────────────────────
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("در حال بررسی اشتراک...");
        loadingDialog.setCancelable(false);
        // Because the dialog cannot be cancelled, the screen stays blocked until dismissLoading is
        // called.
        loadingDialog.show();

        api = RetrofitClient.createApi();
        // The token goes into the subscription request, and DiagnosisCallback in mode 0 handles
        // the reply; no UI is built at this point.
        String token = AuthHelper.getToken(this);

        // بررسی وضعیت اشتراک
        api.getSubscriptionStatus(token).enqueue(new DiagnosisCallback(this, 0));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tab_menu, menu);

        MenuItem topMenuDiagnosis = menu.findItem(R.id.top_menu_diagnosis);
        if (topMenuDiagnosis != null && topMenuDiagnosis.getActionView() != null) {
            // The action view needs its own click listener, because clicks on a custom action view
            // do not go through onOptionsItemSelected.
            topMenuDiagnosis.getActionView().setOnClickListener(new AIDiagnosisClickListener(this, 0));
        }

        return true;
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow simply closes this activity and does not navigate to a parent screen.
        finish();
        return true;
    }

    public final void setupUi() {
        // Runs only after the subscription check; on the offline path showConnectionStatus calls
        // it.
        setContentView(R.layout.activity_ai_diagnosis_input);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("عیب یاب هوش مصنوعی");
        }

        diagnosticsRepository = RenroMexDatabase.getInstance(this);
        cardView = findViewById(R.id.card_results);
        symptomsInput = findViewById(R.id.edit_issue);
        analyzeButton = findViewById(R.id.btn_analyze);
        dtcSummaryText = findViewById(R.id.text_dtc_summary);
        dtcEmptyText = findViewById(R.id.text_dtc_empty);
        dtcCountText = findViewById(R.id.text_dtc_count);
        tripSummaryText = findViewById(R.id.text_trip_summary);
        tripEmptyText = findViewById(R.id.text_trip_empty);
        tripScoreText = findViewById(R.id.text_trip_score);
        statusLayout = findViewById(R.id.status_layout);
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        footerText = findViewById(R.id.text_footer_note);
        emptyStateLayout = findViewById(R.id.empty_state_layout);
        tabLayout = findViewById(R.id.tabLayout);
        fragmentContainer = findViewById(R.id.fragment_container);
        historyList = findViewById(R.id.history_list);
        shareFab = findViewById(R.id.share_fab);
        // The extended button shares whichever history sessions are currently selected.
        shareFab.setOnClickListener(v -> shareSelectedSessions(this));

        // Show the results card, hide the other layouts
        showResultsLayout();

        // Make links clickable
        makeLinkSpan(dtcEmptyText, "ابتدا ECU را خطایابی کنید", DiagnosticsActivity.class);
        // A link is added only if the TextView's current text contains these exact phrases, so the
        // layout text must include them.
        makeLinkSpan(tripEmptyText, "ابتدا یک سفر انجام دهید", TripActivity.class);

        // بارگذاری خلاصه DTC
        VehicleProfile dtcActiveVehicle = diagnosticsRepository.getActiveVehicle();
        // With no active vehicle, the DTC card shows its empty text and a grey "0", and the flag
        // stays false.
        if (dtcActiveVehicle == null) {
            Log.d("AIDiagnosisInput", "No active vehicle found");
            hasDtcScan = false;
            dtcEmptyText.setVisibility(View.VISIBLE);
            dtcSummaryText.setVisibility(View.GONE);
            dtcCountText.setText("0");
            dtcCountText.setTextColor(0xFFCFD8DC);
            updateAnalyzeButton();
        } else {
            AnomalyRecord lastScan =
                diagnosticsRepository.getLatestDtcSnapshot(dtcActiveVehicle.getId());

            // A scan counts only when a record exists and its description is "COMPLETED";
            // otherwise the card shows the same empty state as having no vehicle.
            if (lastScan == null || !lastScan.description.equals("COMPLETED")) {
                Log.d("AIDiagnosisInput", "No DTC scan data available");
                hasDtcScan = false;
                dtcEmptyText.setVisibility(View.VISIBLE);
                dtcSummaryText.setVisibility(View.GONE);
                dtcCountText.setText("0");
                dtcCountText.setTextColor(0xFFCFD8DC);
                updateAnalyzeButton();
            } else {
                hasDtcScan = true;
                dtcEmptyText.setVisibility(View.GONE);
                dtcSummaryText.setVisibility(View.VISIBLE);
                updateAnalyzeButton();

                int dtcCount = lastScan.count + lastScan.severity;
                dtcCountText.setText(String.valueOf(dtcCount));
                // The count is red when above zero and green when it is zero.
                dtcCountText.setTextColor(dtcCount > 0 ? 0xFFE53935 : 0xFF43A047);
                String summary = String.format(
                        Locale.getDefault(),
                        "آخرین اسکن: %s\n%d خطا یافت شد",
                        formatJalaliDate(lastScan.timestamp),
                        dtcCount
                );
                dtcSummaryText.setText(summary);
                Log.d("AIDiagnosisInput", "DTC scan summary loaded: " + dtcCount + " errors");
            }
        }

        // بارگذاری خلاصه تحلیل سفر
        VehicleProfile activeVehicle = diagnosticsRepository.getActiveVehicle();
        // The active vehicle is looked up again for the trip section, and the same empty-state
        // handling applies when it is missing.
        if (activeVehicle == null) {
            Log.d("AIDiagnosisInput", "No active vehicle found for trip analysis");
            hasTripAnalysis = false;
            tripEmptyText.setVisibility(View.VISIBLE);
            tripSummaryText.setVisibility(View.GONE);
            tripScoreText.setText("—");
            tripScoreText.setTextColor(0xFFCFD8DC);
            updateAnalyzeButton();
        } else {
            List<AITripAnalysis> analyses =
                diagnosticsRepository.getAiTripAnalyses(activeVehicle.getId());

            if (analyses.isEmpty()) {
                Log.d("AIDiagnosisInput", "No AI trip analysis data available");
                hasTripAnalysis = false;
                tripEmptyText.setVisibility(View.VISIBLE);
                tripSummaryText.setVisibility(View.GONE);
                tripScoreText.setText("—");
                tripScoreText.setTextColor(0xFFCFD8DC);
                updateAnalyzeButton();
            } else {
                hasTripAnalysis = true;
                tripEmptyText.setVisibility(View.GONE);
                tripSummaryText.setVisibility(View.VISIBLE);
                updateAnalyzeButton();

                // The first entry in the list is treated as the latest analysis.
                AITripAnalysis latestAnalysis = analyses.get(0);
                double healthScore = latestAnalysis.getOverallHealthScore();
                // %.0f rounds the score, so 72.6 is shown as "73%".
                tripScoreText.setText(String.format(Locale.getDefault(), "%.0f%%", healthScore));

                // The bounds are inclusive: a score of 85 or 70 is green, 55 or 40 is amber, and
                // 30 is red.
                int scoreColor = healthScore >= 70 ? 0xFF43A047 :
                                healthScore >= 40 ? 0xFFFFA000 : 0xFFE53935;
                tripScoreText.setTextColor(scoreColor);

                // Integer division drops the partial minute, so 185 seconds is shown as 3 minutes.
                int durationMin = latestAnalysis.getDurationSeconds() / 60;
                String tripSummary = String.format(
                        Locale.getDefault(),
                        "آخرین سفر: %s\n%d دقیقه | %.1f کیلومتر",
                        formatJalaliDate(latestAnalysis.getStartTime()),
                        durationMin,
                        latestAnalysis.getTotalDistanceKm()
                );
                tripSummaryText.setText(tripSummary);
                Log.d("AIDiagnosisInput", "Trip analysis summary loaded: " + latestAnalysis.getTripId());
            }
        }

        // AIDiagnosisClickListener in mode 1 handles the analyze tap; the same class in mode 0
        // handles the toolbar action view.
        analyzeButton.setOnClickListener(new AIDiagnosisClickListener(this, 1));

        // ── Bottom Navigation Setup ───────────────────────────────────
        bottomNav = findViewById(R.id.bottom_navigation);

        // Clear the selection
        Menu bottomMenu = bottomNav.getMenu();
        // Group 0 is made non-exclusive for a moment so that every item can be unchecked;
        // exclusivity is restored afterwards so later selections behave normally.
        bottomMenu.setGroupCheckable(0, true, false);
        for (int i = 0; i < bottomMenu.size(); i++) {
            bottomMenu.getItem(i).setChecked(false);
        }
        bottomMenu.setGroupCheckable(0, true, true);

        bottomNav.setOnItemSelectedListener(new CallbackDispatcher(3, this));

        // تب اول: تشخیص جدید
        TabLayout.Tab tabNew = tabLayout.newTab();
        tabNew.setText("تشخیص جدید");
        // addTab selects the new tab only when the layout has no tabs yet, so this first tab
        // starts selected and the second one does not.
        tabLayout.addTab(tabNew, tabLayout.getTabCount() == 0);

        // تب دوم: تشخیص‌های قبلی
        TabLayout.Tab tabHistory = tabLayout.newTab();
        tabHistory.setText("تشخیص‌های قبلی");
        tabLayout.addTab(tabHistory, tabLayout.getTabCount() == 0);

        // Tab selection listener
        tabLayout.addOnTabSelectedListener(new TabSelectListener(this, 0));

    }

    public final void updateAnalyzeButton() {
        // For example, with a completed scan but no trip analysis the button is disabled and the
        // log names only the trip as missing.
        boolean canEnable = hasDtcScan && hasTripAnalysis;
        analyzeButton.setEnabled(canEnable);

        if (!canEnable) {
            String missing = "";
            if (!hasDtcScan && !hasTripAnalysis) {
                missing = "اسکن DTC و سفر";
            } else if (!hasDtcScan) {
                missing = "اسکن DTC";
            } else {
                missing = "سفر";
            }
            Log.d("AIDiagnosisInput", "Analysis disabled. Missing: " + missing);
        }
    }

    /**
     * Links only the first occurrence of linkText within the view's existing text; if the phrase
     * is absent, the view is left unchanged.
     */
    public final void makeLinkSpan(TextView textView, String linkText, Class<?> targetActivity) {
        String fullText = textView.getText().toString();
        int start = fullText.indexOf(linkText);
        if (start < 0) return;

        int end = start + linkText.length();
        SpannableString spannable = new SpannableString(fullText);

        ActivityLinkSpan span = new ActivityLinkSpan(this, targetActivity);
        spannable.setSpan(span, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannable);
        // Without LinkMovementMethod the span would be drawn but taps on it would not be
        // delivered.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A highlight colour of 0 is fully transparent, so pressing the link paints no background.
        textView.setHighlightColor(0);
    }

    // Show the results card and hide the status and empty-state layouts
    public final void showResultsLayout() {
        // Makes the results card visible and hides both the status layout and the empty-state
        // layout.
        cardView.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.GONE);
        emptyStateLayout.setVisibility(View.GONE);
    }

    public final void hideStatusLayout() {
        statusLayout.setVisibility(View.GONE);
    }

    // Offline fallback when the subscription check fails
    public static void showConnectionStatus(AIDiagnosisInputActivity activity) {
        // The UI is built offline only when a key is saved and the app is activated; otherwise the
        // activity shows a network error and closes.
        boolean hasKey   = AuthHelper.hasSavedKey(activity);
        boolean activated = AuthHelper.isActivated(activity);
        if (hasKey && activated) {
            // اجازه ورود — اتصال هست یا نه فرقی ندارد
            Toast.makeText(activity, "حالت آفلاین - اطلاعات ذخیره شده", Toast.LENGTH_SHORT).show();
            // This is where the layout is built on the offline path.
            activity.setupUi();
        } else {
            Toast.makeText(activity, "خطای شبکه. دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    public static void dismissLoading(AIDiagnosisInputActivity activity) {
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
    }

    public static void showSubscriptionExpired(AIDiagnosisInputActivity activity) {
        // The positive button is handled by AIDiagnosisDialogClickListener in mode 0; the negative
        // button only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("اعتبار کافی نیست")
                .setMessage("اعتبار تحلیل هوش مصنوعی شما به پایان رسیده است.\n\nگزینه‌ها:\n• تمدید اشتراک\n• خرید بسته اعتبار")
                .setPositiveButton("خرید اعتبار", new AIDiagnosisDialogClickListener(activity, 0))
                .setNegativeButton("انصراف", null)
                .show();
    }

    // ── Session Preview and Share methods ──────────────────────────────────────────────────

    // Builds the share text of a session with all assistant messages
    public static String buildSessionText(AIDiagnosisInputActivity activity,
            ChatSessionsResponse.SessionSummary summary, List<ChatMessage> messages) {
        // Adds a fixed header, then createdAt exactly as received, then the symptoms only if they
        // are non-empty, then every assistant message in list order; messages with other roles are
        // skipped, and a null list produces only the header and symptoms.
        StringBuilder builder = new StringBuilder("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n\ud83d\udcc5 \u062a\u0627\u0631\u06cc\u062e: ");
        builder.append(summary.createdAt);
        builder.append("\n");
        String userSymptoms = summary.userSymptoms;
        if (userSymptoms != null && !userSymptoms.isEmpty()) {
            builder.append("\ud83d\udde3 \u0639\u0644\u0627\u0626\u0645 \u06a9\u0627\u0631\u0628\u0631: ");
            builder.append(summary.userSymptoms);
            builder.append("\n\n");
        }
        if (messages != null) {
            for (ChatMessage message : messages) {
                if ("assistant".equals(message.role)) {
                    builder.append("\ud83e\udd16 \u062a\u062d\u0644\u06cc\u0644 \u0647\u0648\u0634 \u0645\u0635\u0646\u0648\u0639\u06cc:\n");
                    builder.append(message.content);
                    builder.append("\n\n");
                }
            }
        }
        return builder.toString();
    }

    // Builds the share text of a session from its first AI preview
    public static String buildSessionPreview(AIDiagnosisInputActivity activity,
            ChatSessionsResponse.SessionSummary summary) {
        // Uses the same header and symptoms as buildSessionText, but adds only the first AI
        // preview followed by an ellipsis, and only when that preview is non-empty.
        StringBuilder builder = new StringBuilder("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n\ud83d\udcc5 \u062a\u0627\u0631\u06cc\u062e: ");
        builder.append(summary.createdAt);
        builder.append("\n");
        String userSymptoms = summary.userSymptoms;
        if (userSymptoms != null && !userSymptoms.isEmpty()) {
            builder.append("\ud83d\udde3 \u0639\u0644\u0627\u0626\u0645 \u06a9\u0627\u0631\u0628\u0631: ");
            builder.append(summary.userSymptoms);
            builder.append("\n\n");
        }
        String firstAiPreview = summary.firstAiPreview;
        if (firstAiPreview != null && !firstAiPreview.isEmpty()) {
            builder.append("\ud83e\udd16 \u062a\u062d\u0644\u06cc\u0644 \u0647\u0648\u0634 \u0645\u0635\u0646\u0648\u0639\u06cc:\n");
            builder.append(summary.firstAiPreview);
            builder.append("...\n\n");
        }
        return builder.toString();
    }

    // Fetches the history of each selected session; the last reply hands the report to shareReport
    public static void shareSelectedSessions(AIDiagnosisInputActivity activity) {
        SessionHistoryAdapter adapter = activity.historyAdapter;
        List<ChatSessionsResponse.SessionSummary> chosen = new ArrayList<>();
        for (int i = 0; i < adapter.sessions.size(); i++) {
            // Relies on selected being indexed in parallel with sessions.
            if (adapter.selected[i]) chosen.add((ChatSessionsResponse.SessionSummary) adapter.sessions.get(i));
        }
        // The button stays disabled, with its label changed, until shareReport restores it.
        activity.shareFab.setEnabled(false);
        activity.shareFab.setText("\u062f\u0631 \u062d\u0627\u0644 \u0622\u0645\u0627\u062f\u0647\u200c\u0633\u0627\u0632\u06cc...");
        StringBuilder report = new StringBuilder();
        // The one-element array lets every ChatHistoryCollector share and update the same
        // outstanding-request counter, just as they share the report builder.
        int[] pending = {chosen.size()};
        String token = AuthHelper.getToken(activity);
        for (ChatSessionsResponse.SessionSummary summary : chosen) {
            // One request is sent per chosen session, each with its own summary, and the requests
            // run concurrently.
            activity.api.getChatHistory(token, summary.id).enqueue(new ChatHistoryCollector(activity, report, summary, pending));
        }
    }

    // Re-enables the share FAB and opens the mechanic share dialog
    public static void shareReport(AIDiagnosisInputActivity activity, String text) {
        // The button's enabled state and label are restored only when a history adapter exists.
        if (activity.historyAdapter != null) {
            activity.shareFab.setEnabled(true);
            activity.shareFab.setText(activity.getString(R.string.share_with_mechanic));
        }
        // Appends a fixed footer after the collected report text.
        String shareText = text
                + "\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\n\u0627\u0631\u0633\u0627\u0644\u200c\u0634\u062f\u0647 \u0627\u0632 \u0637\u0631\u06cc\u0642 \u0627\u067e CarDiag";
        MechanicContactDialog dialog = new MechanicContactDialog();
        // The text is assigned before show so the dialog has it when it is created.
        dialog.shareText = shareText;
        dialog.show(activity.getSupportFragmentManager(), "share_mechanic");
    }

    // Formats a UTC timestamp as a Jalali date in Tehran time
    public static String formatJalaliDate(String utcDate) {
        // A null timestamp gives an empty string.
        if (utcDate == null) return "";
        try {
            java.text.SimpleDateFormat utcFmt = new java.text.SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
            // The input must be in the "yyyy-MM-dd HH:mm:ss" form and is read as UTC.
            utcFmt.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            java.util.Date utc = utcFmt.parse(utcDate);

            java.util.TimeZone tehran =
                    java.util.TimeZone.getTimeZone("Asia/Tehran");
            // The calendar fields are read in Tehran time, so near midnight the date can differ
            // from the UTC date.
            java.util.Calendar cal = java.util.Calendar.getInstance(tehran);
            cal.setTime(utc);

            int gy = cal.get(java.util.Calendar.YEAR);
            int gm = cal.get(java.util.Calendar.MONTH) + 1;
            int gd = cal.get(java.util.Calendar.DAY_OF_MONTH);
            int h  = cal.get(java.util.Calendar.HOUR_OF_DAY);
            int mi = cal.get(java.util.Calendar.MINUTE);

            int[] j = gregorianToJalali(gy, gm, gd);
            // Produces text such as "1403/01/01  09:05", with two spaces between the date and the
            // time.
            return String.format(java.util.Locale.US,
                    "%d/%02d/%02d  %02d:%02d", j[0], j[1], j[2], h, mi);
        } catch (Exception e) {
            // Any parse or conversion failure returns the input string unchanged.
            return utcDate;
        }
    }

    // Converts a Gregorian date to the Jalali (Persian) calendar
    public static int[] gregorianToJalali(int gy, int gm, int gd) {
        // Counts days from a fixed Gregorian epoch, shifts them to the Jalali epoch, then peels
        // off 33-year cycles, 4-year blocks and single years; for example 2024-03-20 gives 154863
        // days, which is 12 cycles plus 10227 days, or exactly 7 blocks, so the result is year
        // 1403, month 1, day 1.
        int[] gregorianMonthDays = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int[] jalaliMonthDays = {31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29};
        int gy2 = gy - 1600;
        int gm2 = gm - 1;
        // Counts days to the start of the year with the leap rules: every 4 years, except
        // centuries, except every 400 years.
        int gDayNo = (gy - 1597) / 4 + gy2 * 365 - (gy - 1501) / 100;
        gDayNo = (gy - 1201) / 400 + gDayNo;
        for (int i = 0; i < gm2; i++) {
            gDayNo += gregorianMonthDays[i];
        }
        // The leap day is added only for months after February in a leap year; subtracting 79
        // moves the origin from January 1 to the Jalali new year.
        int days = gd - 1
                + (gm2 > 1 && (gy2 % 4 == 0 && gy2 % 100 != 0 || gy2 % 400 == 0) ? gDayNo + 1 : gDayNo)
                - 79;
        // A 33-year Jalali cycle has 12053 days (33 × 365 + 8), and a 4-year block has 1461 days.
        int jNp = days / 12053;
        days %= 12053;
        int jy = days / 1461 * 4 + (jNp * 33 + 979);
        days %= 1461;
        // The first year of each 4-year block has 366 days, so once days reaches 366 one day is
        // removed before dividing by 365.
        if (days >= 366) {
            int remaining = days - 1;
            jy += remaining / 365;
            days = remaining % 365;
        }
        // Walks the month lengths (six of 31 days, five of 30, then 29), stopping after month 11
        // so the last month takes whatever days remain.
        int jm = 0;
        for (; jm < 11; jm++) {
            int monthDays = jalaliMonthDays[jm];
            if (days < monthDays) {
                break;
            }
            days -= monthDays;
        }
        // Month and day are returned 1-based.
        return new int[]{jy, jm + 1, days + 1};
    }

    public static VehicleDataPayload.InsightEntry toInsightEntry(DrivingAdvice dr) {
        VehicleDataPayload.InsightEntry e = new VehicleDataPayload.InsightEntry();
        int status = dr.status;
        String statusName;
        // Status codes 0 and 4 both map to NO_DATA, 1 to OK, 2 to WARNING and 3 to CRITICAL.
        if (status == 0) {
            statusName = "NO_DATA";
        } else if (status == 1) {
            statusName = "OK";
        } else if (status == 2) {
            statusName = "WARNING";
        } else if (status == 3) {
            statusName = "CRITICAL";
        } else if (status == 4) {
            statusName = "NO_DATA";
        } else {
            throw null;
        }
        e.status = statusName;
        e.title = dr.title;
        String summary = dr.summary;
        String detail = dr.detail;
        // When both summary and detail are present they are joined with a space; if only one is
        // present it is used alone; if neither is, the explanation is null.
        e.explanation = summary != null &&
                        detail != null ?
                summary + " " + detail :
                summary != null ? summary :
                detail;
        // The suggestion is copied unchanged into action.
        e.action = dr.suggestion;
        return e;
    }

}
