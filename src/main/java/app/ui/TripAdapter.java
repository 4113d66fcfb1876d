/*
 * Binds a list of stored trip records to expandable RecyclerView rows. Every row shows a
 * Persian-calendar start time, duration, distance, score and alert badges. Only the row whose
 * position equals selectedIndex also shows the score, engine, fuel, anomaly and fault-code
 * sections. onCreateViewHolder inflates a row and caches its views in a DashboardViewHolder, and
 * onBindViewHolder casts the item at a position to TripRecord and fills or hides each part.
 * Expanded binds query the repository for anomaly readings and queue an ActionTask on the
 * executor, while static helpers convert dates, pick score colours and join bullet text.
 */
package app.ui;

import com.renromex.obd2.R;
import app.activity.ActionClickListener;
import app.activity.ActionTask;
import app.listeners.ClickDispatcher;
import app.listeners.ObdListAdapter;
import car.diag.db.RenroMexDatabase;
import car.diag.db.ParameterReading;
import car.diag.db.TripRecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class TripAdapter extends RecyclerView.Adapter {

    /**
     * Assigned from the parent in onCreateViewHolder, and read during binds for colour resources
     * and for the anomaly list's layout manager.
     */
    public Context context;
    /**
     * Raw list whose elements onBindViewHolder casts to TripRecord, so any other element type
     * fails at bind time; getItemCount treats null as an empty list.
     */
    public ArrayList items;
    /**
     * Queried synchronously, during binds of the expanded row only, for that trip's deduplicated
     * anomaly readings.
     */
    public RenroMexDatabase repository;

    /**
     * Position of the single expanded row; any value that matches no position, such as a negative
     * one, leaves every row collapsed.
     */
    public int selectedIndex;
    /**
     * Receives a new ActionTask each time the expanded row is bound, including rebinds of the same
     * row.
     */
    public ExecutorService executor;

    /**
     * Persian month names in calendar order; onBindViewHolder indexes them with month minus one,
     * so month 1 reads element 0 and month 12 reads element 11.
     */
    public static final String[] monthNames = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    };

    /**
     * Prefixes each item with a bullet and ends it with a newline; the final trim drops the last
     * newline, so two items give two bullet lines and an empty list gives an empty string.
     */
    public static String joinBullets(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            sb.append("• ").append(item).append("\n");
        }
        return sb.toString().trim();
    }

    // Maps a score to a color resource
    public static int colorForScore(int score) {
        // Thresholds are checked from high to low, so a score lands in the first band it reaches:
        // 85 is excellent, 84 good, 69 fair, and 49 or any negative score poor.
        if (score >= 85) return R.color.score_excellent;
        if (score >= 70) return R.color.score_good;
        if (score >= 50) return R.color.score_fair;
        return R.color.score_poor;
    }

    // Gregorian to Persian (Jalali) date converter
    public static int[] gregorianToPersian(int y, int m, int d) {
        // Month lengths with index 0 unused, so index i is month i; February is raised to 29 for
        // leap years, e.g. a year divisible by 400 but not one divisible only by 100.
        int[] g_days_in_month = {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        if ((y % 4 == 0 && y % 100 != 0) || (y % 400 == 0)) g_days_in_month[2] = 29;

        int gy = y;
        int gm = m;
        int gd = d;
        // The leap-year terms below count leap years before gy2. This year's leap day comes from
        // the 29-day February, which is counted only once the date is past it.
        int gy2 = gy;
        int days = 355666 + (365 * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400) + gd;
        // Adds the whole months before gm; for month 3 in a leap year that is 31 + 29 = 60 days,
        // so the leap day counts only after February.
        for (int i = 1; i < gm; ++i) days += g_days_in_month[i];

        // 12053 days is 33 years of 365 days plus 8 leap days, so each whole block adds 33 Persian
        // years and the remainder is carried on.
        int jy = -1595 + (33 * (days / 12053));
        days %= 12053;
        // 1461 days is four years with one leap day, so each whole block adds four years.
        jy += 4 * (days / 1461);
        days %= 1461;
        // In a four-year block the first year holds day indexes 0 to 365 and later years 365 each;
        // e.g. 366 becomes one more year at index 0, while 365 stays as the last day of the long
        // first year.
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }

        int jm, jd;
        // The first six months have 31 days (6 × 31 = 186) and the rest 30: day index 0 gives
        // month 1 day 1, 200 gives month 7 day 15, and 365 gives month 12 day 30.
        if (days < 186) {
            jm = 1 + (days / 31);
            jd = 1 + (days % 31);
        } else {
            jm = 7 + ((days - 186) / 30);
            jd = 1 + ((days - 186) % 30);
        }
        // Returned as {year, month, day}, with month and day both starting at 1.
        return new int[]{jy, jm, jd};
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int index) {
        // The cast holds because onCreateViewHolder only ever returns a DashboardViewHolder.
        DashboardViewHolder holder = (DashboardViewHolder) recyclerHolder;

        final TripRecord trip = (TripRecord) items.get(index);
        // Only the row at selectedIndex is expanded, which sets the arrow and decides whether the
        // detail sections, the anomaly query and the background task run.
        boolean isExpanded = (index == selectedIndex);

        // --- Header (collapsed) ---
        // Format date to Persian shamsi using SimpleDateFormat
        String persianDate = trip.startedAt;
        // The raw startedAt text stays as the title if parsing throws or yields null, so a stored
        // value in another format still shows. Parsing and the Calendar use the device's default
        // locale and time zone.
        try {
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
            java.util.Date date = sdf.parse(trip.startedAt);
            if (date != null) {
                java.util.Calendar cal = java.util.Calendar.getInstance();
                cal.setTime(date);
                int[] persian = gregorianToPersian(cal.get(java.util.Calendar.YEAR),
                        cal.get(java.util.Calendar.MONTH) + 1,
                        cal.get(java.util.Calendar.DAY_OF_MONTH));
                // Produces day, month name, Persian year, then 24-hour time with zero-padded hour
                // and minute.
                persianDate = String.format(java.util.Locale.getDefault(), "%d %s %d - %02d:%02d",
                        persian[2], monthNames[persian[1] - 1], persian[0],
                        cal.get(java.util.Calendar.HOUR_OF_DAY),
                        cal.get(java.util.Calendar.MINUTE));
            }
        } catch (Exception ignored) {}
        holder.title.setText(persianDate);

        // Duration
        int minutes = trip.durationSeconds / 60;
        int seconds = trip.durationSeconds % 60;
        // Durations of a minute or more show as minutes:seconds, e.g. 125 seconds gives 2:05;
        // shorter ones, e.g. 45, show seconds alone.
        String durationStr = minutes > 0
                ? String.format(java.util.Locale.getDefault(), "%d:%02d دقیقه", minutes, seconds)
                : String.format(java.util.Locale.getDefault(), "%d ثانیه", seconds);
        holder.subtitle.setText(durationStr);

        // Distance
        holder.distance.setText(String.format(java.util.Locale.getDefault(), "%.1f کیلومتر", trip.distanceKm));

        // Score badge
        int score = (int) trip.overallScore;
        // The cast truncates, so an overall score of 84.9 shows as 84 and gets the good colour
        // instead of excellent.
        holder.score.setText(String.valueOf(score));
        holder.score.setTextColor(context.getResources().getColor(colorForScore(score)));

        // Alerts count
        int alertCount = trip.criticalCount + trip.warningCount;
        // Critical and warning counts are summed for the badge text, e.g. 1 critical plus 2
        // warnings shows 3.
        if (alertCount > 0) {
            holder.alertBadge.setVisibility(View.VISIBLE);
            String alertText = String.format(java.util.Locale.getDefault(), "%d ایراد", alertCount);
            holder.alertCount.setText(alertText);

            // Any critical alert gives the badge the critical colours, even when warnings
            // outnumber it.
            if (trip.criticalCount > 0) {
                holder.alertBadge.setBackgroundColor(context.getResources().getColor(R.color.severity_critical_bg));
                holder.alertCount.setTextColor(context.getResources().getColor(R.color.severity_critical_text));
            } else {
                holder.alertBadge.setBackgroundColor(context.getResources().getColor(R.color.severity_warning_bg));
                holder.alertCount.setTextColor(context.getResources().getColor(R.color.severity_warning_text));
            }
        } else {
            holder.alertBadge.setVisibility(View.GONE);
        }

        // DTC badge
        if (trip.dtcCount > 0) {
            // Visibility is set in both branches, because a recycled holder may still show the
            // badge of the trip it held before.
            holder.dtcBadge.setVisibility(View.VISIBLE);
            String dtcText = String.format(java.util.Locale.getDefault(), "%d کد خطا", trip.dtcCount);
            holder.dtcCount.setText(dtcText);
        } else {
            holder.dtcBadge.setVisibility(View.GONE);
        }

        // Arrow rotation
        float rotation = isExpanded ? 180f : 0f;
        // The arrow turns 180 degrees on the expanded row and goes back to 0 on every other bind,
        // which resets recycled rows.
        holder.arrow.setRotation(rotation);

        // --- Scores summary (expanded) ---
        if (isExpanded) {
            // The three sub-scores are truncated to whole numbers and coloured with the same
            // thresholds as the overall score.
            holder.scoresSummary.setVisibility(View.VISIBLE);

            String engineStr = String.format(java.util.Locale.getDefault(), "موتور: %d", (int) trip.engineScore);
            holder.engineScore.setText(engineStr);
            holder.engineScore.setTextColor(context.getResources().getColor(colorForScore((int) trip.engineScore)));

            String fuelStr = String.format(java.util.Locale.getDefault(), "سوخت: %d", (int) trip.fuelScore);
            holder.fuelScore.setText(fuelStr);
            holder.fuelScore.setTextColor(context.getResources().getColor(colorForScore((int) trip.fuelScore)));

            String economyStr = String.format(java.util.Locale.getDefault(), "مصرف: %d", (int) trip.economyScore);
            holder.economyScore.setText(economyStr);
            holder.economyScore.setTextColor(context.getResources().getColor(colorForScore((int) trip.economyScore)));

            // Engine State
            StringBuilder engineState = new StringBuilder();
            // Only phases with a positive duration are listed, in whole minutes, so 90 seconds
            // shows as 1 and 59 seconds as 0; separators are attached to each part, so the string
            // can end on one.
            if (trip.coldStartSeconds > 0)
                engineState.append(String.format(java.util.Locale.getDefault(), "سرد: %d دقیقه • ", trip.coldStartSeconds / 60));
            if (trip.warmupSeconds > 0)
                engineState.append(String.format(java.util.Locale.getDefault(), "گرم شدن: %d دقیقه • ", trip.warmupSeconds / 60));
            if (trip.optimalSeconds > 0)
                engineState.append(String.format(java.util.Locale.getDefault(), "بهینه: %d دقیقه", trip.optimalSeconds / 60));
            if (trip.excessHeatSeconds > 0)
                engineState.append(String.format(java.util.Locale.getDefault(), " • گرمای زیاد: %d دقیقه", trip.excessHeatSeconds / 60));
            holder.engineState.setText(engineState.toString());

            // Road Score
            StringBuilder roadScore = new StringBuilder();
            // Only positive percentages appear, rounded to whole numbers by the %.0f format.
            if (trip.idlePercent > 0)
                roadScore.append(String.format(java.util.Locale.getDefault(), "بی‌حرکت: %.0f%% • ", trip.idlePercent));
            if (trip.stopGoPercent > 0)
                roadScore.append(String.format(java.util.Locale.getDefault(), "توقف و حرکت: %.0f%% • ", trip.stopGoPercent));
            if (trip.softCityPercent > 0)
                roadScore.append(String.format(java.util.Locale.getDefault(), "شهری نرم: %.0f%% • ", trip.softCityPercent));
            if (trip.highwayPercent > 0)
                roadScore.append(String.format(java.util.Locale.getDefault(), "اتوبان: %.0f%%", trip.highwayPercent));
            if (trip.aggressivePercent > 0)
                roadScore.append(String.format(java.util.Locale.getDefault(), " • تهاجمی: %.0f%%", trip.aggressivePercent));
            holder.roadScore.setText(roadScore.toString());

            // Vitals
            String vitals = String.format(java.util.Locale.getDefault(),
                    "سرعت: %.0f کیلومتر (حداکثر: %.0f) • دور: %.0f (حداکثر: %.0f) • بار: %.0f%% • دما: %.0f°C",
                    trip.avgSpeed, trip.maxSpeed, trip.avgRpm, trip.maxRpm, trip.avgLoad, trip.avgCoolantTemp);
            // Every vital is shown even when zero, since no value is checked here.
            holder.vitals.setText(vitals);

            // Anomaly readings are looked up only when the trip has alerts; otherwise the section
            // is hidden without a query.
            if (alertCount > 0) {
                holder.pidSection.setVisibility(View.VISIBLE);
                // This database call runs on the bind call itself, each time the expanded row is
                // bound.
                ArrayList<ParameterReading> parameters = repository.getDedupedAnomaliesForTrip(trip.id);
                if (!parameters.isEmpty()) {
                    ArrayList<ParameterReading> filtered = new ArrayList<>();
                    for (ParameterReading p : parameters) {
                        if (p.name != null) {
                            // Fuel-trim anomalies are kept only when the trip's mean trim is past
                            // the matching threshold. E.g. short 20 and long 12 average 16, which
                            // keeps HIGH_FUEL_TRIM (over 15) and drops LEAN_CONDITION (not over
                            // 25).
                            double avgTrim = (trip.shortTrim + trip.longTrim) / 2.0;
                            switch (p.name.toUpperCase()) {
                                case "HIGH_FUEL_TRIM":
                                    if (avgTrim <= 15) continue;
                                    break;
                                case "LOW_FUEL_TRIM":
                                    if (avgTrim >= -15) continue;
                                    break;
                                case "LEAN_CONDITION":
                                    if (avgTrim <= 25) continue;
                                    break;
                                case "RICH_CONDITION":
                                    if (avgTrim >= -25) continue;
                                    break;
                            }
                        }
                        // Readings with a null name, and names outside the four checked above, are
                        // always kept.
                        filtered.add(p);
                    }

                    if (!filtered.isEmpty()) {
                        // A fresh adapter and layout manager are attached on every expanded bind,
                        // replacing the list a recycled holder showed before.
                        ObdListAdapter coloredAdapter = new ObdListAdapter(5);
                        coloredAdapter.items = filtered;
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                        holder.pidList.setLayoutManager(layoutManager);
                        holder.pidList.setAdapter(coloredAdapter);
                    } else {
                        // Hidden when the filter removes every reading, so an empty list is never
                        // shown.
                        holder.pidSection.setVisibility(View.GONE);
                    }
                } else {
                    holder.pidSection.setVisibility(View.GONE);
                }
            } else {
                holder.pidSection.setVisibility(View.GONE);
            }

            // DTC Section
            if (trip.dtcCount > 0) {
                holder.dtcSection.setVisibility(View.VISIBLE);
                StringBuilder dtcInfo = new StringBuilder();
                // The leading right-to-left mark makes the line start in right-to-left order, even
                // though it begins with an emoji.
                dtcInfo.append("\u200f⚠️ کدهای خطای موتور در این سفر ثبت شده‌اند.\n");
                dtcInfo.append("این کدها را به تعمیرگاه نشان دهید:\n\n");

                // Active and pending code lines are added only when their strings are non-null and
                // non-empty, so a trip with a positive dtcCount and neither string shows just the
                // header and footer text.
                if (trip.activeDtcs != null && !trip.activeDtcs.isEmpty()) {
                    dtcInfo.append("کدهای فعال: ").append(trip.activeDtcs).append("\n");
                }
                if (trip.pendingDtcs != null && !trip.pendingDtcs.isEmpty()) {
                    dtcInfo.append("کدهای در حال شکل‌گیری: ").append(trip.pendingDtcs).append("\n");
                }

                dtcInfo.append("\n← برای تفسیر دقیق کدها از «عیب یاب هوش مصنوعی» استفاده کنید.");
                holder.dtcDetails.setText(dtcInfo.toString());
            } else {
                holder.dtcSection.setVisibility(View.GONE);
            }

            // --- Fuel consumption and fuel system ---
            boolean hasFuelTrim = trip.shortTrim != 0 || trip.longTrim != 0;
            // A zero trim on both short and long is read as no trim data, and a non-positive
            // consumption as no consumption data.
            boolean hasConsumption = trip.fuelL100 > 0;

            // The section appears if either value exists; each half below then fills or hides its
            // own views.
            if (hasFuelTrim || hasConsumption) {
                holder.saipaSection.setVisibility(View.VISIBLE);

                // Fuel consumption
                if (hasConsumption) {
                    holder.fuelHealth.setText(String.format(java.util.Locale.getDefault(),
                            "%.1f لیتر در ۱۰۰ کیلومتر", trip.fuelL100));
                    String fuelStatus = "";
                    // Bands are checked from low to high: 6.9 is excellent, 9.9 normal, 12.9
                    // slightly high, and 13 or more high.
                    if (trip.fuelL100 < 7) fuelStatus = "مصرف عالی ✅";
                    else if (trip.fuelL100 < 10) fuelStatus = "مصرف نرمال ✅";
                    else if (trip.fuelL100 < 13) fuelStatus = "مصرف کمی بالا ⚠️";
                    else fuelStatus = "مصرف بالا ❌";
                    // A suffix suggesting gentler driving is added for any band when more than 30
                    // percent of the trip was aggressive.
                    if (trip.aggressivePercent > 30) fuelStatus += " (با رانندگی آرام‌تر قابل کاهش است)";
                    holder.fuelTypeTitle.setVisibility(View.VISIBLE);
                    holder.fuelTypeTitle.setText(fuelStatus);
                } else {
                    // Shown when only trim data exists, while the status line below it is hidden.
                    holder.fuelHealth.setText("مصرف سوخت: داده در دسترس نیست (خودرو از PID 5E پشتیبانی نمی‌کند)");
                    holder.fuelTypeTitle.setVisibility(View.GONE);
                }

                // Fuel System Health
                if (hasFuelTrim) {
                    double avgTrim = (trip.shortTrim + trip.longTrim) / 2.0;
                    String systemHealth;
                    // Negative averages are read as rich and positive as lean: below -25 or above
                    // 25 is the worst band, past 15 either way a milder one, within 5 of zero
                    // normal, and e.g. 8 or -10 needs checking.
                    if (avgTrim < -25) systemHealth = "سیستم سوخت: غنی ❌ — مخلوط بیش از حد غنی";
                    else if (avgTrim < -15) systemHealth = "سیستم سوخت: کمی غنی ⚠️ — مصرف بیشتر از نرمال";
                    else if (avgTrim > 25) systemHealth = "سیستم سوخت: رقیق ❌ — احتمال نشتی هوا یا مشکل سنسور";
                    else if (avgTrim > 15) systemHealth = "سیستم سوخت: کمی رقیق ⚠️ — فیلتر هوا و انژکتورها بررسی شود";
                    else if (Math.abs(avgTrim) <= 5) systemHealth = "سیستم سوخت: نرمال ✅";
                    else systemHealth = "سیستم سوخت: نیاز به بررسی";
                    holder.fuelTypeDetail.setVisibility(View.VISIBLE);
                    holder.fuelTypeDetail.setText(systemHealth);
                } else {
                    holder.fuelTypeDetail.setVisibility(View.GONE);
                }
                // The note view is hidden on every bind where this section shows.
                holder.fuelNote.setVisibility(View.GONE);
            } else {
                holder.saipaSection.setVisibility(View.GONE);
            }

            // --- Engine health details ---
            boolean hasEngineData = trip.intakePressure > 0 || trip.ignitionTiming != 0 ||
                    trip.avgO2Voltage > 0 || trip.avgOilTemp > 0 || trip.avgRpmVariation > 0;
            // A zero or negative reading counts as absent for each of these values, except
            // ignition timing, where only exactly zero is absent.
            if (hasEngineData) {
                holder.loftyBackSection.setVisibility(View.VISIBLE);

                // Intake Manifold
                if (trip.intakePressure > 0) {
                    String manifoldStatus;
                    // Bands: under 25 kPa is very low, 25 to 55 normal, up to 85 medium, and above
                    // that high.
                    if (trip.intakePressure < 25) manifoldStatus = String.format(java.util.Locale.getDefault(), "%.0f kPa — خیلی پایین (بررسی شود)", trip.intakePressure);
                    else if (trip.intakePressure <= 55) manifoldStatus = String.format(java.util.Locale.getDefault(), "%.0f kPa — نرمال ✅", trip.intakePressure);
                    else if (trip.intakePressure <= 85) manifoldStatus = String.format(java.util.Locale.getDefault(), "%.0f kPa — متوسط", trip.intakePressure);
                    else manifoldStatus = String.format(java.util.Locale.getDefault(), "%.0f kPa — بالا", trip.intakePressure);
                    holder.lastMmTitle.setText("فشار ورودی هوا: " + manifoldStatus);
                } else {
                    // Absent readings clear the line, so text from a recycled row does not carry
                    // over.
                    holder.lastMmTitle.setText("");
                }

                // Ignition Timing
                if (trip.ignitionTiming != 0) {
                    String timingStatus;
                    // Negative timing is labelled as retarded, 15 degrees or less normal, up to 25
                    // advanced, and above that very advanced; an exact zero is treated as no
                    // reading.
                    if (trip.ignitionTiming < 0) timingStatus = String.format(java.util.Locale.getDefault(), "%.1f° — تأخیر (ECU در حال تنظیم)", trip.ignitionTiming);
                    else if (trip.ignitionTiming <= 15) timingStatus = String.format(java.util.Locale.getDefault(), "%.1f° — نرمال ✅", trip.ignitionTiming);
                    else if (trip.ignitionTiming <= 25) timingStatus = String.format(java.util.Locale.getDefault(), "%.1f° — زود", trip.ignitionTiming);
                    else timingStatus = String.format(java.util.Locale.getDefault(), "%.1f° — خیلی زود", trip.ignitionTiming);
                    holder.lastMmValue.setText("زمانبندی احتراق: " + timingStatus);
                } else {
                    holder.lastMmValue.setText("");
                }

                // Oxygen sensor
                if (trip.avgO2Voltage > 0) {
                    String o2Status;
                    // Voltages under 0.1 suggest a sensor fault, under 0.35 a lean mixture, 0.35
                    // to 0.65 normal, and above that rich.
                    if (trip.avgO2Voltage < 0.1) o2Status = "احتمال خرابی سنسور";
                    else if (trip.avgO2Voltage < 0.35) o2Status = "مخلوط رقیق";
                    else if (trip.avgO2Voltage <= 0.65) o2Status = "نرمال ✅";
                    else o2Status = "مخلوط غنی";
                    holder.lastMmStatus.setText("سنسور اکسیژن: " + o2Status);
                } else {
                    holder.lastMmStatus.setText("");
                }

                // Oil temperature
                if (trip.avgOilTemp > 0) {
                    String oilTempStatus;
                    // Oil below 80 °C is not yet warm, 80 to 110 normal, and above 110 high.
                    if (trip.avgOilTemp < 80) oilTempStatus = String.format(java.util.Locale.getDefault(), "%.0f°C — هنوز گرم نشده", trip.avgOilTemp);
                    else if (trip.avgOilTemp <= 110) oilTempStatus = String.format(java.util.Locale.getDefault(), "%.0f°C — نرمال ✅", trip.avgOilTemp);
                    else oilTempStatus = String.format(java.util.Locale.getDefault(), "%.0f°C — بالا ⚠️", trip.avgOilTemp);
                    holder.lastMmDetail.setText("دمای روغن: " + oilTempStatus);
                } else {
                    holder.lastMmDetail.setText("");
                }

                // Vibration
                if (trip.avgRpmVariation > 0) {
                    String vibStatus;
                    // RPM variation under 150 is smooth, under 400 normal, and 400 or more rough.
                    if (trip.avgRpmVariation < 150) vibStatus = "آرام و یکنواخت ✅";
                    else if (trip.avgRpmVariation < 400) vibStatus = "نرمال";
                    else vibStatus = "ناصاف — احتمال لرزش موتور ⚠️";
                    holder.lastMmExtra.setText("یکنواختی موتور: " + vibStatus);
                } else {
                    holder.lastMmExtra.setText("");
                }

                // Misfire Note
                if (trip.misfireCount > 0) {
                    // A positive misfire count shows how many times misfires occurred; otherwise a
                    // line states none were seen.
                    holder.lastMmNote.setText("\u200f⚠️ احتراق ناقص: " + trip.misfireCount + " بار");
                } else if (hasEngineData) {
                    holder.lastMmNote.setText("\u200f✅ احتراق ناقص: مشاهده نشد");
                }
            } else {
                holder.loftyBackSection.setVisibility(View.GONE);
            }

            // AI analysis section starts hidden; a background task fills it
            holder.retryLayout.setVisibility(View.GONE);

            // A new task is queued for each expanded bind; the holder passed in may be rebound to
            // another trip before it runs.
            ActionTask task = new ActionTask(this, trip, holder, 2);
            executor.execute(task);

        } else {
            // On collapsed rows only the summary is hidden here; no query or task runs.
            holder.scoresSummary.setVisibility(View.GONE);
        }

        // Expand/collapse on item click
        SelectionClickListener selectionListener = new SelectionClickListener(this, isExpanded, index, 1);
        // Listeners are rebuilt on every bind, so each captures the position and expanded state of
        // that bind.
        holder.itemView.setOnClickListener(selectionListener);

        ActionClickListener aiListener = new ActionClickListener(this, trip, 4);
        // The analysis button gets a listener tied to this row's trip, whether or not the row is
        // expanded.
        holder.btnAiAnalyze.setOnClickListener(aiListener);

        ClickDispatcher deleteListener = new ClickDispatcher(7, this);
        // The delete listener receives only the adapter, with no trip or position.
        holder.btnDelete.setOnClickListener(deleteListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // context is set only here and is read by onBindViewHolder for colours and resources, so a
        // bind needs at least one onCreateViewHolder call first.
        context = parent.getContext();
        // The row is inflated without attaching it, since RecyclerView adds it to the parent
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_trip_analysis, parent, false);
        // Every view is looked up once here, so binds reuse the cached references instead of
        // searching the layout each time.
        DashboardViewHolder holder = new DashboardViewHolder(view);

        // Initialize all views
        holder.title = view.findViewById(R.id.tripTitle);
        holder.subtitle = view.findViewById(R.id.tripSubtitle);
        holder.distance = view.findViewById(R.id.tripDistance);
        holder.score = view.findViewById(R.id.tripScore);
        holder.arrow = view.findViewById(R.id.tripArrow);
        holder.alertBadge = view.findViewById(R.id.tripAlertBadge);
        holder.alertCount = view.findViewById(R.id.tripAlertCount);
        holder.dtcBadge = view.findViewById(R.id.tripDtcBadge);
        holder.dtcCount = view.findViewById(R.id.tripDtcCount);
        holder.scoresSummary = view.findViewById(R.id.tripScoresSummary);
        holder.engineScore = view.findViewById(R.id.tripEngineScore);
        holder.fuelScore = view.findViewById(R.id.tripFuelScore);
        holder.economyScore = view.findViewById(R.id.tripEconomyScore);
        holder.engineState = view.findViewById(R.id.tripEngineState);
        holder.roadScore = view.findViewById(R.id.tripRoadScore);
        holder.vitals = view.findViewById(R.id.tripVitals);
        holder.pidSection = view.findViewById(R.id.tripPidSection);
        holder.pidList = view.findViewById(R.id.tripPidList);
        holder.dtcSection = view.findViewById(R.id.tripDtcSection);
        holder.dtcDetails = view.findViewById(R.id.tripDtcDetails);
        holder.saipaSection = view.findViewById(R.id.tripFuelSection);
        holder.fuelTypeTitle = view.findViewById(R.id.tripFuelTypeTitle);
        holder.fuelTypeDetail = view.findViewById(R.id.tripFuelTypeDetail);
        holder.fuelHealth = view.findViewById(R.id.tripFuelHealth);
        holder.fuelNote = view.findViewById(R.id.tripFuelNote);
        holder.loftyBackSection = view.findViewById(R.id.tripEngineSection);
        holder.lastMmTitle = view.findViewById(R.id.tripEngineTitle);
        holder.lastMmValue = view.findViewById(R.id.tripEngineValue);
        holder.lastMmStatus = view.findViewById(R.id.tripEngineStatus);
        holder.lastMmDetail = view.findViewById(R.id.tripEngineDetail);
        holder.lastMmExtra = view.findViewById(R.id.tripEngineExtra);
        holder.lastMmNote = view.findViewById(R.id.tripEngineNote);
        holder.retryLayout = view.findViewById(R.id.tripAiActions);
        holder.retryLabel = view.findViewById(R.id.tripFaultyPart);
        holder.retryValue = view.findViewById(R.id.tripFaultyPartReason);
        holder.retryStatus = view.findViewById(R.id.tripMechanic);
        holder.retryDetail = view.findViewById(R.id.tripAdvice);
        holder.retryExtra = view.findViewById(R.id.tripAiSummary);
        holder.retryNote = view.findViewById(R.id.tripAiNote);
        holder.btnAiAnalyze = view.findViewById(R.id.btnSave);
        holder.btnDelete = view.findViewById(R.id.btnTripDelete);

        // Each returned holder has every field filled, which onBindViewHolder relies on without
        // null checks.
        return holder;
    }
}
