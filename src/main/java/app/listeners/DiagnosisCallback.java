/*
 * Turns Retrofit replies for AIDiagnosisInputActivity into UI changes on that activity, with the
 * integer mode choosing the request kind. The subscription modes store an active subscription on
 * the activity and through AuthHelper; mode 1 then asks for confirmation through
 * AIDiagnosisDialogClickListener. A successful reservation stores its id and builds a
 * VehicleDataPayload from the active vehicle, its latest DTC snapshot, its first listed trip
 * analysis, that trip's anomalies and locally computed insights. It then enqueues startChat,
 * answered by StartChatCallback. Mode 1 failures can fall back to cached data through
 * ActionClickListener action 0.
 */
package app.listeners;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.renromex.obd2.activities.AIDiagnosisInputActivity;
import com.renromex.obd2.activities.SubscriptionActivity;
import com.renromex.obd2.api.requests.StartChatRequest;
import com.renromex.obd2.api.responses.ReserveCreditResponse;
import com.renromex.obd2.api.responses.SubscriptionStatusResponse;
import com.renromex.obd2.models.AITripAnalysis;
import com.renromex.obd2.models.TripInsightResult;
import com.renromex.obd2.models.VehicleDataPayload;
import com.renromex.obd2.models.VehicleProfile;

import org.json.JSONObject;

import app.analysis.TripInsightAnalyzer;
import app.diagnostics.AuthHelper;
import app.diagnostics.EngineAdvisor;
import car.diag.db.AnomalyRecord;
import car.diag.db.ParameterDefinition;
import car.diag.db.ParameterReading;
import vehicle.catalog.VehicleCatalog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the Retrofit callbacks used in AIDiagnosisInputActivity:
 * <ul>
 *   <li>0 – subscription status check</li>
 *   <li>1 – subscription check with credit confirmation before a diagnosis</li>
 *   <li>any other – credit reservation followed by starting the AI chat</li>
 * </ul>
 */
public final class DiagnosisCallback implements Callback {

    /**
     * Picks the branch in both onFailure and onResponse: 0 and 1 as listed above, and any other
     * value means credit reservation. It is final, so one instance serves one request kind.
     */
    public final int mode;
    /**
     * Every UI change goes through this activity, and results are written back to it: subscription
     * in modes 0 and 1, and creditLogId in the reservation branch.
     */
    public final AIDiagnosisInputActivity activity;

    public DiagnosisCallback(AIDiagnosisInputActivity activity, int mode) {
        this.mode     = mode;
        this.activity = activity;
    }

    // ════════════════════════════════════════════════════════════════════════
    //  onFailure
    // ════════════════════════════════════════════════════════════════════════

    @Override
    public void onFailure(Call call, Throwable t) {
        // Called when no HTTP response arrived; server-side errors reach onResponse instead, so
        // each branch here has only the Throwable's message to show.
        AIDiagnosisInputActivity a = activity;

        switch (mode) {

            case 0: // subscription status
                // A failed plain status check only clears the loading indicator and shows the
                // connection status; no cached data is consulted in this mode.
                AIDiagnosisInputActivity.dismissLoading(a);
                AIDiagnosisInputActivity.showConnectionStatus(a);
                break;

            case 1: // subscription check with confirmation
                // The offline path needs both saved offline data and a cached subscription; if
                // either is missing, the user just sees the network error toast.
                if (AuthHelper.hasOfflineData(a) && AuthHelper.hasCachedSubscription(a)) {
                    int cachedCredits = AuthHelper.getCachedCreditCount(a);
                    a.hideStatusLayout();

                    // A positive cached count opens a dialog whose continue button runs
                    // ActionClickListener action 0, which restores the results layout and shows a
                    // toast; the cancel button has no listener. A count of zero or less goes to
                    // the expired screen.
                    if (cachedCredits > 0) {
                        new android.app.AlertDialog.Builder(a)
                                .setTitle("حالت آفلاین")
                                .setMessage("اتصال به سرور برقرار نشد. از اطلاعات ذخیره شده استفاده می‌شود.\n\n"
                                        + "اعتبار موجود (تقریبی): " + cachedCredits + " تحلیل\n\n"
                                        + "ادامه می‌دهید؟")
                                .setPositiveButton("ادامه", new ActionClickListener(0, this))
                                .setNegativeButton("انصراف", null)
                                .show();
                    } else {
                        AIDiagnosisInputActivity.showSubscriptionExpired(a);
                    }
                } else {
                    a.hideStatusLayout();
                    // If t.getMessage() returns null, string concatenation puts the word null at
                    // the end of the toast text.
                    Toast.makeText(a, "خطای شبکه: " + t.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;

            default: // credit reservation
                // Hides the status layout and brings back the results layout before the error
                // toast, so the input screen is shown again.
                a.hideStatusLayout();
                a.showResultsLayout();
                Toast.makeText(a, "خطای شبکه در رزرو اعتبار: " + t.getMessage(), Toast.LENGTH_LONG).show();
                break;
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  onResponse
    // ════════════════════════════════════════════════════════════════════════

    @Override
    public void onResponse(Call call, Response response) {
        // Runs for every HTTP response, successful or not. Each branch checks isSuccessful, a
        // non-null body and the body's success flag before reading any field, and casts the raw
        // body to the response type its mode expects.
        AIDiagnosisInputActivity a = activity;

        switch (mode) {

            case 0: // subscription status
                if (response.isSuccessful()
                        && response.body() != null
                        && ((SubscriptionStatusResponse) response.body()).success) {

                    // Only an active subscription is stored, on the activity and through
                    // AuthHelper, before setupUi builds the screen. Otherwise the user is sent to
                    // SubscriptionActivity and this activity finishes.
                    if (((SubscriptionStatusResponse) response.body()).hasActiveSubscription()) {
                        a.subscription = ((SubscriptionStatusResponse) response.body()).subscription;
                        AuthHelper.saveSubscription(a, a.subscription);
                        AIDiagnosisInputActivity.dismissLoading(a);
                        a.setupUi();
                    } else {
                        AIDiagnosisInputActivity.dismissLoading(a);
                        a.startActivity(new Intent(a, SubscriptionActivity.class));
                        a.finish();
                    }
                } else {
                    // A non-2xx status, an empty body or success false all end here and are
                    // handled like a network failure in this mode.
                    AIDiagnosisInputActivity.dismissLoading(a);
                    AIDiagnosisInputActivity.showConnectionStatus(a);
                }
                break;

            case 1: // subscription check with confirmation
                // Any of the three failure conditions stops the flow. The server's message is
                // preferred over the default text when the error body is JSON with a message key.
                if (!response.isSuccessful()
                        || response.body() == null
                        || !((SubscriptionStatusResponse) response.body()).success) {
                    a.hideStatusLayout();
                    try {
                        String errorMsg = "خطا در بررسی اشتراک";
                        if (response.errorBody() != null) {
                            // errorBody().string() reads the body stream; invalid JSON or an I/O
                            // error throws, and the catch then shows the default text.
                            JSONObject err = new JSONObject(response.errorBody().string());
                            if (err.has("message")) errorMsg = err.getString("message");
                        }
                        Toast.makeText(a, errorMsg, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(a, "خطا در بررسی اشتراک", Toast.LENGTH_LONG).show();
                    }
                    return;
                }

                SubscriptionStatusResponse statusResp = (SubscriptionStatusResponse) response.body();

                // A valid reply without an active subscription sends the user to subscribe and
                // closes this screen; nothing is cached in that case.
                if (!statusResp.hasActiveSubscription()) {
                    a.hideStatusLayout();
                    a.startActivity(new Intent(a, SubscriptionActivity.class));
                    a.finish();
                    return;
                }

                a.subscription = statusResp.subscription;
                AuthHelper.saveSubscription(a, a.subscription);

                // Quota is read after saving, so the stored subscription is updated even when it
                // has no analyses left.
                int remainingQuota = a.subscription.getRemainingQuota();

                // Zero or negative remaining quota blocks the diagnosis. For example, a quota of 0
                // shows the expired screen, while 3 opens the confirmation dialog with 3 in its
                // message.
                if (remainingQuota <= 0) {
                    a.hideStatusLayout();
                    AIDiagnosisInputActivity.showSubscriptionExpired(a);
                    return;
                }

                a.hideStatusLayout();
                // A positive answer hands control to AIDiagnosisDialogClickListener with mode 1;
                // cancelling leaves the status layout hidden and sends no request.
                new android.app.AlertDialog.Builder(a)
                        .setTitle("تایید استفاده از اعتبار")
                        .setMessage(String.format(
                                "اعتبار باقی‌مانده: %d تحلیل\n\n"
                                        + "با انجام این تحلیل، 1 اعتبار از حساب شما کسر می‌شود.\n\n"
                                        + "آیا ادامه می‌دهید؟", remainingQuota))
                        .setPositiveButton("تایید",
                                new AIDiagnosisDialogClickListener(a, 1))
                        .setNegativeButton("انصراف", null)
                        .show();
                break;

            default: // credit reservation
                // A reservation counts as successful only with a 2xx status, a body and its
                // success flag set; anything else goes to the error branch.
                if (response.isSuccessful()
                        && response.body() != null
                        && ((ReserveCreditResponse) response.body()).success) {

                    // The reservation's log_id is kept in creditLogId and later sent in
                    // StartChatRequest, which ties the chat to this reservation.
                    a.creditLogId = ((ReserveCreditResponse) response.body()).log_id;
                    Log.d("AIDiagnosisInput", "Credit reserved successfully. Log ID: " + a.creditLogId);
                    // commitReservedCredit runs before the payload is built and before startChat
                    // is sent, so it has already happened if the chat request later fails.
                    AuthHelper.commitReservedCredit(a);

                    // Symptoms are read and trimmed once, and the same string is passed to both
                    // StartChatRequest and StartChatCallback.
                    String symptoms = a.symptomsInput.getText().toString().trim();
                    a.footerText.setText("در حال تحلیل هوش مصنوعی...");

                    // Fetch actual vehicle profile from DB
                    VehicleProfile vehicle = a.diagnosticsRepository.getActiveVehicle();

                    // With no active vehicle, a placeholder profile is sent with make Unknown, an
                    // empty model and year 2020. Its id is whatever a new VehicleProfile holds,
                    // and that id is still used for the DTC and trip lookups below.
                    if (vehicle == null) {
                        Log.e("AIDiagnosisInput", "No active vehicle found in database!");
                        vehicle = new VehicleProfile();
                        vehicle.setMake("Unknown");
                        vehicle.setModel("");
                        vehicle.setYear(2020);
                    } else {
                        Log.d("AIDiagnosisInput",
                                "Loaded vehicle: " + vehicle.getMake() + " " + vehicle.getModel()
                                        + " | Year: " + vehicle.getYear()
                                        + " | Mileage: " + vehicle.getMileage());
                    }

                    // Build comprehensive vehicle data payload
                    VehicleDataPayload payload = new VehicleDataPayload();
                    payload.make              = vehicle.getMake();
                    payload.model             = vehicle.getModel();
                    payload.year              = vehicle.getYear();
                    // Text fields that may be null are sent as empty strings; make, model and the
                    // numeric fields are copied as they are.
                    payload.engine            = vehicle.getEngine()    != null ? vehicle.getEngine()    : "";
                    payload.transmission      = vehicle.getTransmission() != null ? vehicle.getTransmission() : "";
                    payload.mileage           = vehicle.getMileage();
                    payload.lastOilChangeKm   = vehicle.getLastOilChangeKm();
                    payload.ecuType           = vehicle.getEcuType()   != null ? vehicle.getEcuType()   : "";
                    payload.protocol          = vehicle.getProtocol()  != null ? vehicle.getProtocol()  : "";

                    // ── DTC Codes from latest anomaly record ────────────────
                    AnomalyRecord latestAnomaly = a.diagnosticsRepository
                            .getLatestDtcSnapshot(vehicle.getId());
                    // dtcCodes stays unset, rather than an empty list, when there is no snapshot
                    // or the snapshot has no DTCs.
                    if (latestAnomaly != null) {
                        java.util.ArrayList<ParameterDefinition> dtcList =
                                a.diagnosticsRepository.getDtcsForSnapshot(latestAnomaly.id);
                        if (!dtcList.isEmpty()) {
                            java.util.ArrayList<VehicleDataPayload.DtcEntry> dtcEntries = new java.util.ArrayList<>();
                            // Each stored DTC becomes one entry, in the order the repository
                            // returns them.
                            for (ParameterDefinition dtc : dtcList) {
                                VehicleDataPayload.DtcEntry entry = new VehicleDataPayload.DtcEntry();
                                entry.code        = dtc.name;
                                entry.description = dtc.pid;      // We store description in pid field
                                entry.severity    = dtc.unit;     // We store severity in unit field
                                entry.count       = dtc.byteCount; // We store count in byteCount field
                                dtcEntries.add(entry);
                            }
                            payload.dtcCodes = dtcEntries;
                        }
                    }

                    // ── Latest Trip Analysis from database ──────────────────
                    java.util.ArrayList<AITripAnalysis> trips =
                            a.diagnosticsRepository.getAiTripAnalyses(vehicle.getId());
                    // Trip data, anomalies and computed insights all need a trip; with none, the
                    // payload carries only vehicle fields and possibly DTCs. Only the first
                    // element of the list is used.
                    if (!trips.isEmpty()) {
                        AITripAnalysis trip = trips.get(0);
                        // Trip metrics are copied one to one, with no conversion or rounding here.
                        VehicleDataPayload.TripData td = new VehicleDataPayload.TripData();
                        td.totalDistanceKm           = trip.getTotalDistanceKm();
                        td.durationSeconds           = trip.getDurationSeconds();
                        td.snapshotCount             = trip.getSnapshotCount();
                        td.overallHealthScore        = trip.getOverallHealthScore();
                        td.engineHealthScore         = trip.getEngineHealthScore();
                        td.fuelSystemHealthScore     = trip.getFuelSystemHealthScore();
                        td.fuelEfficiencyScore       = trip.getFuelEfficiencyScore();
                        td.idlePercentage            = trip.getIdlePercentage();
                        td.cityStopGoPercentage      = trip.getCityStopGoPercentage();
                        td.citySmoothPercentage      = trip.getCitySmoothPercentage();
                        td.highwayCruisePercentage   = trip.getHighwayCruisePercentage();
                        td.aggressivePercentage      = trip.getAggressivePercentage();
                        td.avgSpeed                  = trip.getAvgSpeed();
                        td.maxSpeed                  = trip.getMaxSpeed();
                        td.avgRpm                    = trip.getAvgRpm();
                        td.maxRpm                    = trip.getMaxRpm();
                        td.avgEngineLoad             = trip.getAvgEngineLoad();
                        td.maxEngineLoad             = trip.getMaxEngineLoad();
                        td.avgCoolantTemp            = trip.getAvgCoolantTemp();
                        td.maxCoolantTemp            = trip.getMaxCoolantTemp();
                        td.avgFuelTrimShort          = trip.getAvgFuelTrimShort();
                        td.avgFuelTrimLong           = trip.getAvgFuelTrimLong();
                        td.estimatedFuelConsumption  = trip.getEstimatedFuelConsumption();
                        td.estimatedMpg              = trip.getEstimatedMpg();
                        td.coldStartDuration         = trip.getColdStartDuration();
                        td.warmingUpDuration         = trip.getWarmingUpDuration();
                        td.optimalDuration           = trip.getOptimalDuration();
                        td.overheatingDuration       = trip.getOverheatingDuration();
                        td.avgMapPressure            = trip.getAvgMapPressure();
                        td.avgTimingAdvance          = trip.getAvgTimingAdvance();
                        td.avgO2B1S1                = trip.getAvgO2B1S1();
                        td.avgEngineOilTemp          = trip.getAvgEngineOilTemp();
                        td.avgRpmVariation           = trip.getAvgRpmVariation();
                        td.estimatedMisfireCount     = trip.getEstimatedMisfireCount();
                        td.totalAnomalies            = trip.getTotalAnomalies();
                        td.criticalAnomalies         = trip.getCriticalAnomalies();
                        td.warningAnomalies          = trip.getWarningAnomalies();
                        td.dtcCount                  = trip.getDtcCount();
                        payload.tripData = td;

                        // ── Anomalies for this trip ─────────────────────────
                        java.util.ArrayList<ParameterReading> tripAnomalies =
                                a.diagnosticsRepository.getDedupedAnomaliesForTrip(trip.getId());
                        // Anomalies come from the deduplicated query for this trip's id; an empty
                        // result leaves payload.anomalies unset.
                        if (!tripAnomalies.isEmpty()) {
                            java.util.ArrayList<VehicleDataPayload.AnomalyEntry> anomalyEntries = new java.util.ArrayList<>();
                            for (ParameterReading anomaly : tripAnomalies) {
                                VehicleDataPayload.AnomalyEntry entry = new VehicleDataPayload.AnomalyEntry();
                                // ParameterReading.name stores anomalyType, .unit stores severity,
                                // .precision stores occurrence_count, .value stores avg_measured_value
                                entry.anomalyType      = anomaly.name;
                                entry.severity         = anomaly.unit;
                                entry.occurrenceCount  = anomaly.precision;
                                entry.avgMeasuredValue = anomaly.value;
                                entry.description      = anomaly.pid; // stores description
                                anomalyEntries.add(entry);
                            }
                            payload.anomalies = anomalyEntries;
                        }

                        // ── Model-Specific Thresholds ───────────────────────
                        // Look up the thresholds for this car model.
                        // Used by EngineAdvisor for severity classification.
                        VehicleCatalog catalog =
                                VehicleCatalog.getInstance();
                        // These thresholds decide the turbo MAP scale and feed the efficiency and
                        // gearbox advice and the checklist analysis. When the catalog returns null
                        // for this make and engine, the default thresholds are used.
                        VehicleProfile.VehicleThresholds thresholds =
                                VehicleCatalog.thresholdsFor(vehicle.getMake(), vehicle.getEngine());
                        if (thresholds == null) {
                            thresholds = VehicleProfile.VehicleThresholds.defaultThresholds();
                        }

                        // ── Client-Side Computed Insights ───────────────────
                        // Compute scenario-based advisory insights using EngineAdvisor.
                        VehicleDataPayload.ComputedInsights insights = new VehicleDataPayload.ComputedInsights();

                        // Combustion (Engine Uneven Running)
                        Integer misfireCount = trip.getEstimatedMisfireCount() > 0
                                ? trip.getEstimatedMisfireCount() : null;
                        // A misfire estimate of zero or less is passed to misfireAdvice as null,
                        // not 0; RPM variation is truncated to int and the idle percentage
                        // narrowed to float.
                        insights.combustion = AIDiagnosisInputActivity.toInsightEntry(EngineAdvisor.misfireAdvice(
                                (int) trip.getAvgRpmVariation(),
                                (float) trip.getIdlePercentage(),
                                misfireCount));

                        // Warmup (Engine Warmup & Coolant)
                        int warmMins = trip.getWarmingUpDuration() > 0
                                ? Math.max(1, trip.getWarmingUpDuration() / 60) : 0;
                        // warmMins converts warm-up seconds to minutes, with a floor of 1 when any
                        // warm-up was recorded: 150 s gives 2, 30 s gives 1 and 0 gives 0.
                        // prevTemp is a fixed 30 when a cold start was recorded, otherwise the
                        // average coolant temperature itself.
                        float prevTemp = trip.getColdStartDuration() > 0 ? 30f : (float) trip.getAvgCoolantTemp();
                        insights.warmup = AIDiagnosisInputActivity.toInsightEntry(EngineAdvisor.warmupAdvice(
                                (float) trip.getAvgCoolantTemp(), prevTemp, warmMins));

                        // Fuel Stability (Fuel Trims — STFT/LTFT)
                        insights.fuelStability = AIDiagnosisInputActivity.toInsightEntry(EngineAdvisor.fuelTrimAdvice(
                                (float) trip.getAvgFuelTrimShort(),
                                (float) trip.getAvgFuelTrimLong()));

                        // Intake System & Sensors
                        double maxMapPreRef = thresholds.hasTurbo ? 160.0 : 100.0; // Turbo scale vs Vacuum scale
                        // MAP is expressed as a percentage of 160 for turbo engines and of 100
                        // otherwise: an average of 80 gives 50 with a turbo and 80 without. An
                        // average of zero or below is sent as null.
                        Float mapPct = trip.getAvgMapPressure() > 0
                                ? (float) ((trip.getAvgMapPressure() / maxMapPreRef) * 100.0) : null;
                        insights.airSensor = AIDiagnosisInputActivity.toInsightEntry(EngineAdvisor.airUsageAdvice(mapPct));

                        // Stress Status (Engine Stress)
                        float burstRatio    = (float) (trip.getAggressivePercentage() / 100.0);
                        float stressRatio   = (float) (Math.min(trip.getAvgEngineLoad(), 100.0) / 100.0);
                        // Stress weights the aggressive driving share at 0.6 and engine load,
                        // capped at 100, at 0.4. For example, 25 percent aggressive and a load of
                        // 50 give 0.25*0.6 + 0.5*0.4 = 0.35, and a load of 120 counts as 1.0.
                        float stressScore   = (burstRatio * 0.6f) + (stressRatio * 0.4f);
                        insights.engineStress = AIDiagnosisInputActivity.toInsightEntry(EngineAdvisor.intakePressureAdvice(
                                trip.getCriticalAnomalies(), stressScore));

                        // Efficiency (Engine Efficiency Curve / Sweet Spot)
                        float effScore = (float) (trip.getCitySmoothPercentage() * 0.8
                                + trip.getHighwayCruisePercentage() * 0.7);
                        // effScore weights smooth city driving at 0.8 and highway cruising at 0.7
                        // without normalising, so 40 and 30 percent give 32 + 21 = 53.
                        insights.efficiency = AIDiagnosisInputActivity.toInsightEntry(EngineAdvisor.engineEfficiencyAdvice(
                                effScore, thresholds));

                        // Gearbox & Cooling (Transmission Health)
                        insights.gearbox = AIDiagnosisInputActivity.toInsightEntry(EngineAdvisor.gearboxHealthAdvice(
                                (int) trip.getAvgRpm(), thresholds));

                        // Fuel Economy (Driving Impact)
                        float annualImp = (float) (trip.getEstimatedFuelConsumption() * 0.17);
                        // annualImp is 0.17 times the estimated fuel consumption, so 10 gives 1.7;
                        // it is passed with the aggressive percentage and the critical anomaly
                        // count.
                        insights.drivingImpact = AIDiagnosisInputActivity.toInsightEntry(EngineAdvisor.fuelEconomyAdvice(
                                (float) trip.getAggressivePercentage(),
                                annualImp,
                                trip.getCriticalAnomalies()));

                        // Early Warning (Preventive Monitoring)
                        insights.earlyWarning = AIDiagnosisInputActivity.toInsightEntry(EngineAdvisor.earlyWarningAdvice(
                                (int) trip.getAvgRpmVariation(),
                                (float) trip.getAvgFuelTrimLong()));

                        // ── Physical Inspection Checklist (14 Failure Rules) ──
                        TripInsightAnalyzer analyzer = new TripInsightAnalyzer();
                        // The parsed displacement is applied only when strictly between 0.4 and
                        // 9.0; any value outside that range leaves the analyzer's
                        // engineDisplacement unchanged.
                        double dispProfile = TripInsightAnalyzer.parseEngineDisplacement(vehicle.getEngine());
                        if (dispProfile > 0.4 && dispProfile < 9.0) {
                            analyzer.engineDisplacement = dispProfile;
                        }
                        TripInsightResult fullInsight = analyzer.analyze(trip, null, thresholds);

                        // Rule IDs and Persian display names
                        String[][] checklistDefs = {
                                {"R001", "گرم شدن موتور"},
                                {"R002", "دمای موتور"},
                                {"R003", "مخلوط سوخت (فقیر)"},
                                {"R004", "مخلوط سوخت (غنی)"},
                                {"R005", "پایداری دور خلاص (توقف)"},
                                {"R006", "بار موتور در توقف"},
                                {"R100", "نشتی سیستم هوا"},
                                {"R101", "سوخت‌رسانی"},
                                {"R102", "سنسور اندازه‌گیری هوا"},
                                {"R103", "احتراق (مشکل سوخت)"},
                                {"R104", "احتراق (مشکل جرقه)"},
                                {"R105", "شیر حرارتی (ترموستات)"},
                                {"R106", "توان موتور"},
                                {"R107", "هماهنگی سنسورهای هوا"}
                        };

                        // Map issue IDs to matched TripInsightResult.Issues
                        java.util.Map<String, TripInsightResult.Issue> matchedIssues = new java.util.HashMap<>();
                        // Issues are indexed by id. If two share an id the later one wins, and ids
                        // not in checklistDefs are never read.
                        if (fullInsight.getIssues() != null) {
                            for (TripInsightResult.Issue iss : fullInsight.getIssues()) {
                                matchedIssues.put(iss.getId(), iss);
                            }
                        }

                        java.util.List<VehicleDataPayload.ChecklistItem> mappedChecklist = new java.util.ArrayList<>();
                        // Each of the 14 definitions yields one item, in the listed order. A
                        // matched issue supplies its severity in upper case and its action; any
                        // rule without an issue is reported as OK with no action.
                        for (String[] def : checklistDefs) {
                            VehicleDataPayload.ChecklistItem item = new VehicleDataPayload.ChecklistItem();
                            item.ruleId = def[0];
                            item.name   = def[1];

                            TripInsightResult.Issue iss = matchedIssues.get(item.ruleId);
                            if (iss != null) {
                                // getSeverity() must be non-null here, since toUpperCase is called
                                // on it directly.
                                item.status = iss.getSeverity().toUpperCase();
                                item.action = iss.getAction();
                            } else {
                                item.status = "OK";
                                item.action = null;
                            }
                            mappedChecklist.add(item);
                        }
                        insights.checklist = mappedChecklist;

                        payload.computedInsights = insights;
                    }

                    // ── Call startChat ────────────────────────────────────────
                    String authToken = AuthHelper.getAuthToken(a);
                    // The chat request carries the creditLogId stored above, together with the
                    // payload and symptoms; the auth token is read from AuthHelper at send time.
                    StartChatRequest chatRequest = new StartChatRequest(a.creditLogId, payload, symptoms);

                    // StartChatCallback with mode 0 handles the chat reply; this callback's work
                    // ends once the call is enqueued.
                    a.api.startChat(authToken, chatRequest).enqueue(
                            new StartChatCallback(a, symptoms, 0));

                } else {
                    a.hideStatusLayout();
                    a.showResultsLayout();

                    String errorMsg = "خطا در رزرو اعتبار";
                    // Reservation errors prefer the message in the parsed ReserveCreditResponse
                    // body, then a message key in a JSON error body. The default text is kept if
                    // neither exists or parsing throws.
                    if (response.body() != null && ((ReserveCreditResponse) response.body()).message != null) {
                        errorMsg = ((ReserveCreditResponse) response.body()).message;
                    } else {
                        try {
                            if (response.errorBody() != null) {
                                JSONObject err = new JSONObject(response.errorBody().string());
                                if (err.has("message")) errorMsg = err.getString("message");
                            }
                        } catch (Exception e) {
                            // keep default message
                        }
                    }
                    Toast.makeText(a, errorMsg, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
