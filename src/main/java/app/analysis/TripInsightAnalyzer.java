package app.analysis;

import com.renromex.obd2.models.AITripAnalysis;
import com.renromex.obd2.models.AITripSnapshot;
import com.renromex.obd2.models.TripInsightResult;
import com.renromex.obd2.models.VehicleProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TripInsightAnalyzer — تحلیل قاعده‌محور یک سفر.
 *
 *  ورودی: AITripAnalysis (خلاصه سفر) + List<AITripSnapshot> + VehicleProfile.VehicleThresholds
 *  خروجی: TripInsightResult — شامل Issues، امتیاز سلامت، وضعیت، سطح اطمینان و توصیه‌ها
 */
public final class TripInsightAnalyzer {

    private static final double WARMUP_ENGINE_LOAD_THRESHOLD = 35.0;
    private static final double WARMUP_IDLE_PERCENT_THRESHOLD = 30.0;

    // حجم موتور (لیتر) برای محاسبه MAF مورد انتظار — مقدار پیش‌فرض 1.4L
    public double engineDisplacement = 1.4;

    // آستانه‌های خودرو؛ در هر بار analyze مقداردهی می‌شود
    public VehicleProfile.VehicleThresholds thresholds
            = VehicleProfile.VehicleThresholds.defaultThresholds();

    // ─────────────────────────────────────────────────────────────────────────
    // [PUBLIC API]
    // ─────────────────────────────────────────────────────────────────────────
    // جریان هوای مورد انتظار: حجم موتور × RPM با VE = 0.85،
    // یک مکش در هر دو دور موتور (۴ ضربه‌ای)
    public static double expectedMafFlow(double engineDisplacementL, double rpm) {
        // A zero or negative rpm returns 0, so the MAF rules skip themselves through their `expMaf
        // > 0` checks.
        if (rpm <= 0) return 0;
        // Volume per second at 0.85 volumetric efficiency, one intake per two revolutions: litres
        // × rpm × 0.85 / 120. For example, 1.4 L at 800 rpm gives about 7.93, and at 3000 rpm
        // about 29.75.
        return engineDisplacementL * rpm * 0.85 / 120000.0 * 1000.0;
    }
    // ─────────────────────────────────────────────────────────────────────────

    // استخراج حجم موتور از رشته ظرفیت؛ الگوی regex: عدد اعشاری پیش از حرف L/l
    public static double parseEngineDisplacement(String capacityStr) {
        if (capacityStr == null || capacityStr.isEmpty()) return 1.4;
        Matcher m = Pattern
                .compile("(\\d+\\.?\\d*)\\s*[Ll]")
                .matcher(capacityStr);
        // Only the first number directly followed by L or l is used. "1.6L" and "2 L" parse to 1.6
        // and 2.0, while "1600cc" has no match and falls back to 1.4.
        if (m.find()) {
            try {
                double v = Double.parseDouble(m.group(1));
                // فقط مقادیر بین 0.4 و 9.0 لیتر پذیرفته می‌شوند
                if (v > 0.4 && v < 9.0) return v;
            } catch (NumberFormatException ignored) {}
        }
        // Values of exactly 0.4 or 9.0 fall outside the open range and also land here.
        return 1.4; // پیش‌فرض
    }

    /**
     * `analysis` is read without a null check. Every element of `snapshots_` must be an
     * AITripSnapshot or the loops throw ClassCastException. The engine size used is whatever
     * `engineDisplacement` held before the call; this method never sets it.
     */
    public final TripInsightResult analyze(
            AITripAnalysis analysis,
            ArrayList snapshots_,
            VehicleProfile.VehicleThresholds vehicleThresholds) {

        // This writes instance state on every call, so two concurrent calls on one instance
        // overwrite each other's thresholds.
        this.thresholds = vehicleThresholds != null
                ? vehicleThresholds
                : VehicleProfile.VehicleThresholds.defaultThresholds();

        ArrayList<TripInsightResult.Issue> issues = new ArrayList<>();
        // A null snapshot list is treated like an empty one, which skips R100 and leaves the
        // average MAF at 0.
        List snapshots = snapshots_ != null ? snapshots_ : new ArrayList<>();

        // میانگین MAF اسنپ‌شات‌ها (فقط مقادیر مثبت)
        double avgMafFlow = 0.0;
        if (!snapshots.isEmpty()) {
            double sumFlow = 0; int flCount = 0;
            for (AITripSnapshot s : ((List<AITripSnapshot>) snapshots)) {
                if (s.getMafFlow() > 0) { sumFlow += s.getMafFlow(); flCount++; }
            }
            // Zero and negative readings are left out. A result of 0 means no usable MAF reading,
            // and R101, R102 and R107 then never fire.
            avgMafFlow = flCount > 0 ? sumFlow / flCount : 0.0;
        }

        // ══ قوانین (Issue Model) ═══════════════════════════════════════════════

        // ─── R001 - میانگین CLT بین 0 و 75 (سرد)
        if (analysis.getAvgCoolantTemp() > 0
                && analysis.getAvgCoolantTemp() < 75.0) {
            issues.add(new TripInsightResult.Issue(
                    "R001", "موتور سرد", "info",
                    "موتور به دمای کاری مناسب نرسیده است.",
                    "اگر این وضعیت در سفرهای طولانی هم رخ داد، ترموستات را بررسی کنید.",
                    -5, false));
        }

        // ─── R002 - میانگین CLT بالاتر از normalCoolantMax + 8
        //         یا مدت داغ شدن بیش از 30
        int r002Limit = thresholds.normalCoolantMax + 8;
        // The coolant limit is strict. With a normalCoolantMax of 100 it is 108, so an average of
        // exactly 108 passes unless the overheating duration exceeds 30.
        if (analysis.getAvgCoolantTemp() > r002Limit
                || analysis.getOverheatingDuration() > 30) {
            issues.add(new TripInsightResult.Issue(
                    "R002", "دمای بیش از حد موتور", "critical",
                    "دمای موتور در این سفر بیش از حد مجاز بوده است.",
                    "فوری: سیستم خنک‌کاری (رادیاتور، پمپ آب، ترموستات) بررسی شود.",
                    -30, false));
        }

        // ─── R003 - LTFT > 10 و STFT > 5
        if (analysis.getAvgFuelTrimLong() > 10.0
                && analysis.getAvgFuelTrimShort() > 5.0) {
            issues.add(new TripInsightResult.Issue(
                    "R003", "مخلوط سوخت فقیر", "warning",
                    "نسبت هوا به سوخت بیش از حد است (مخلوط لین).",
                    "بررسی نشتی هوا، سنسور O2، و فیلتر سوخت توصیه می‌شود.",
                    -15, false));
        }

        // ─── R004 - LTFT < -10 و STFT < -5
        if (analysis.getAvgFuelTrimLong() < -10.0
                && analysis.getAvgFuelTrimShort() < -5.0) {
            issues.add(new TripInsightResult.Issue(
                    "R004", "مخلوط سوخت غنی", "warning",
                    "نسبت سوخت به هوا بیش از حد است (مخلوط ریچ).",
                    "سنسور O2 و انژکتورها بررسی شوند.",
                    -12, false));
        }

        // ─── R005 - نوسان RPM > 150 (ناپایداری)
        if (analysis.getAvgRpmVariation() > 150.0) {
            issues.add(new TripInsightResult.Issue(
                    "R005", "دور موتور ناپایدار", "warning",
                    "نوسان غیرعادی در دور موتور مشاهده شده است.",
                    "بررسی سیستم دور خلاص (کنترل دور موتور هنگام توقف)، فیلتر هوا، و سنسور دریچه گاز.",
                    -10, false));
        }

        // ─── R006 - avg_engine_load > WARMUP_ENGINE_LOAD_THRESHOLD AND idle_percentage > WARMUP_IDLE_PERCENT_THRESHOLD
        if (analysis.getAvgEngineLoad() > WARMUP_ENGINE_LOAD_THRESHOLD
                && analysis.getIdlePercentage() > WARMUP_IDLE_PERCENT_THRESHOLD) {
            issues.add(new TripInsightResult.Issue(
                    "R006", "بار موتور بالا در دور خلاص (موتور روشن، ماشین ایستاده)", "info",
                    "موتور در دور خلاص (حالت توقف با موتور روشن) بار غیرعادی بالایی دارد.",
                    "بررسی کولر، آلترناتور، و سیستم برق خودرو.",
                    -5, false));
        }

        // ══ R100 - احتمال نشتی هوا ═════════════════════════════════════════════
        // شرط: LTFT > 12 AND MAP > 45 AND rpm_variation > 120 AND idle >= 20%
        //      AND حداقل 30٪ اسنپ‌شات‌ها هم‌زمان: MAP > 45، نوسان RPM > 120، LTFT > 10
        if (analysis.getAvgFuelTrimLong() > 12.0
                && analysis.getAvgMapPressure() > 45.0
                && analysis.getAvgRpmVariation() > 120.0
                && analysis.getIdlePercentage() >= 20.0
                && !snapshots.isEmpty()) {
            long overlapCount = 0;
            for (AITripSnapshot s : ((List<AITripSnapshot>) snapshots)) {
                if (s.getMapPressure() > 45.0
                        && s.getRpmVariation() > 120.0
                        && s.getFuelTrimLong() > 10.0) {
                    overlapCount++;
                }
            }
            // The share counts all snapshots, not only those with data. With 10 snapshots and 3
            // matching, the result is 30.0, which is enough. The per-snapshot LTFT bar (10) is
            // lower than the trip bar (12).
            double overlapPct = overlapCount * 100.0 / snapshots.size();
            if (overlapPct >= 30.0) {
                issues.add(new TripInsightResult.Issue(
                        "R100", "احتمال نشتی هوا", "warning",
                        "علائم نشتی هوا در سیستم ورودی موتور مشاهده شده (LTFT بالا + MAP بالا + دور خلاص ناپایدار).",
                        "بررسی شیلنگ‌های واکیوم، واشر دریچه گاز، و سنسور MAP.",
                        -20, true));
            }
        }

        // ══ R101 - مشکل احتمالی در سوخت‌رسانی ═════════════════════════════════
        // شرط: LTFT > 10 AND اختلاف میانگین MAF با MAF مورد انتظار حداکثر 15٪
        if (analysis.getAvgFuelTrimLong() > 10.0) {
            double expMaf = expectedMafFlow(engineDisplacement, analysis.getAvgRpm());
            if (expMaf > 0 && avgMafFlow > 0) {
                double deviation = Math.abs(avgMafFlow - expMaf) / expMaf;
                // The window is ±15 %. With an expected value of 7.93, the average MAF must lie
                // between about 6.74 and 9.12. Because of this, R101 and R107 never fire together.
                if (deviation <= 0.15) {
                    issues.add(new TripInsightResult.Issue(
                            "R101", "مشکل احتمالی در سوخت‌رسانی", "warning",
                            "LTFT بالا با MAF نرمال — احتمال مشکل در پمپ یا فیلتر سوخت.",
                            "بررسی فشار سوخت، فیلتر سوخت، و انژکتورها.",
                            -18, true));
                }
            }
        }

        // ══ R102 - احتمال خرابی سنسور MAF ══════════════════════════════════════
        // شرط: LTFT < -8 AND میانگین MAF بیش از 1.3 برابر MAF مورد انتظار
        if (analysis.getAvgFuelTrimLong() < -8.0) {
            double expMaf = expectedMafFlow(engineDisplacement, analysis.getAvgRpm());
            if (expMaf > 0 && avgMafFlow > 0) {
                // اگر MAF فعلی بالاتر از حد نرمال انتظار باشد (سنسور هوا بیشتر می‌خواند)
                // و سوخت هم جبران می‌کند (LTFT منفی) → ناسازگاری سنسور
                double devThreshold = expMaf * 1.30;
                // Any case that fires R102 also deviates by more than 25 %, so R107 is added
                // alongside it whenever MAP is positive.
                if (avgMafFlow > devThreshold) {
                    issues.add(new TripInsightResult.Issue(
                            "R102", "احتمال خرابی سنسور MAF", "warning",
                            "سنسور MAF بیش از حد انتظار هوا گزارش می‌دهد در حالی که LTFT منفی است.",
                            "سنسور MAF تمیز یا تعویض شود.",
                            -20, true));
                }
            }
        }

        // ══ R103 - میسفایر با کمبود سوخت (سمت سوخت) ═══════════════════════════
        // شرط: estimated_misfire_count > 3 AND LTFT > 5
        if (analysis.getEstimatedMisfireCount() > 3
                && analysis.getAvgFuelTrimLong() > 5.0) {
            issues.add(new TripInsightResult.Issue(
                    "R103", "احتراق ناقص (سوختی)", "critical",
                    "نشانه‌های احتراق ناقص همراه با کمبود سوخت مشاهده شده است.",
                    "بررسی انژکتورها، فیلتر سوخت، و سنسور O2.",
                    -25, true));
        }

        // ══ R104 - میسفایر با سوخت‌رسانی نرمال (سمت جرقه) ══════════════════════
        // شرط: estimated_misfire_count > 3 AND -5 <= LTFT <= 5
        if (analysis.getEstimatedMisfireCount() > 3
                && analysis.getAvgFuelTrimLong() >= -5.0
                && analysis.getAvgFuelTrimLong() <= 5.0) {
            // R103 takes LTFT above 5 and R104 takes −5..5, so they never fire together. Misfires
            // with LTFT below −5 trigger neither.
            issues.add(new TripInsightResult.Issue(
                    "R104", "احتراق ناقص (جرقه‌ای)", "critical",
                    "نشانه‌های احتراق ناقص با سوخت‌رسانی نرمال — احتمال مشکل در سیستم جرقه.",
                    "بررسی شمع‌ها، کابل‌های وایر، و کوئل.",
                    -25, true));
        }

        // ══ R105 - ترموستات احتمالاً معیوب ═══════════════════════════════════════
        // شرط: duration >= 15 دقیقه AND avg_coolant_temp < 75 °C
        int durationMinutesR105 = analysis.getDurationSeconds() / 60;
        // Minutes are floored, so 899 seconds counts as 14 and does not qualify. As in R001, a
        // zero coolant average does not meet the temperature condition here.
        if (durationMinutesR105 >= 15 && analysis.getAvgCoolantTemp() > 0
                && analysis.getAvgCoolantTemp() < 75.0) {
            issues.add(new TripInsightResult.Issue(
                    "R105", "ترموستات احتمالاً معیوب", "warning",
                    "موتور در یک سفر ۱۵ دقیقه‌ای به دمای کاری نرسیده — ترموستات گیر کرده.",
                    "ترموستات بررسی و در صورت نیاز تعویض شود.",
                    -15, true));
        }

        // ══ R106 - افت قدرت موتور ════════════════════════════════════════════════
        // شرط: مجموع درصد رانندگی (شهری روان + بزرگراه + شهری توقف‌وحرکت) >= 30
        //      AND avg_engine_load > 75 AND avg_rpm < 2000
        double citySmoothPct = analysis.getCitySmoothPercentage();
        double smoothAndHighwayPct = analysis.getHighwayCruisePercentage() + citySmoothPct;
        // The three driving-mode percentages are summed, not checked one by one.
        if (analysis.getCityStopGoPercentage() + smoothAndHighwayPct >= 30.0
                && analysis.getAvgEngineLoad() > 75.0 && analysis.getAvgRpm() < 2000.0) {
            issues.add(new TripInsightResult.Issue(
                    "R106", "افت قدرت موتور", "warning",
                    "بار بالای موتور با RPM پایین — نشانه احتمالی افت توان.",
                    "بررسی فیلتر هوا، سیستم سوخت، و فشار سیلندرها.",
                    -18, true));
        }

        // ══ R107 - ناسازگاری سنسورهای هوا ══════════════════════════════════════
        // شرط: MAP > 0 AND اختلاف میانگین MAF با MAF مورد انتظار بیش از 25٪
        if (analysis.getAvgMapPressure() > 0 && avgMafFlow > 0) {
            double expMaf = expectedMafFlow(engineDisplacement, analysis.getAvgRpm());
            if (expMaf > 0) {
                double deviation = Math.abs(avgMafFlow - expMaf) / expMaf;
                if (deviation > 0.25) {
                    issues.add(new TripInsightResult.Issue(
                            "R107", "ناسازگاری سنسورهای هوا", "info",
                            "اختلاف غیرعادی بین خوانش MAF و MAP مشاهده شده است.",
                            "هر دو سنسور MAF و MAP بررسی شوند.",
                            -8, true));
                }
            }
        }

        // ── مرتب‌سازی Issue ها ────────────────────────────────────────────────
        Collections.sort(issues, new IssueSeverityComparator(this));

        // ── محاسبه Health Score (محدود به 0 تا 100) ───────────────────────────
        int healthScore = 100;
        // Every impact in this method is negative, so the sum only falls. For example, R002, R103
        // and R100 together give 100 − 30 − 25 − 20 = 25. The clamp keeps heavy combinations at 0.
        for (TripInsightResult.Issue issue : ((ArrayList<TripInsightResult.Issue>) issues)) {
            healthScore += issue.getScoreImpact();
        }
        healthScore = Math.max(0, Math.min(100, healthScore));

        // ── Top Insights (max 3) ───────────────────────────────────────────────
        ArrayList<String> topInsights = new ArrayList<>();
        // The insights are taken after the sort, so the comparator decides which three issues
        // appear. The score itself does not depend on order.
        for (int i = 0; i < Math.min(3, issues.size()); i++) {
            topInsights.add(issues.get(i).getUserMessage());
        }

        // ── Status ─────────────────────────────────────────────────────────────
        String status;
        // The bands are 90–100, 70–89, 50–69 and below 50.
        if (healthScore >= 90) status = "سالم";
        else if (healthScore >= 70) status = "قابل قبول";
        else if (healthScore >= 50) status = "نیاز به بررسی";
        else status = "مشکل جدی";

        // ── Confidence Level ───────────────────────────────────────────────────
        int durationMinutes = analysis.getDurationSeconds() / 60;
        String confidence;
        // Minutes are floored here as well, so 599 seconds still counts as 9 and gives "کم".
        if (durationMinutes < 10) confidence = "کم";
        else if (durationMinutes < 20) confidence = "متوسط";
        else confidence = "بالا";

        // ── توصیه‌ها ──────────────────────────────────────────────────────────
        ArrayList<String> recommendations = new ArrayList<>();
        boolean hasCritical = false;
        boolean hasFuel = false;
        boolean hasCooling = false;

        for (TripInsightResult.Issue issue : ((ArrayList<TripInsightResult.Issue>) issues)) {
            if ("critical".equals(issue.getSeverity())) {
                hasCritical = true;
            }
            String issueId = issue.getId();
            // R100 and R103 are not counted as fuel issues, even though they concern intake and
            // fuel delivery.
            if ("R003".equals(issueId) || "R004".equals(issueId)
                    || "R101".equals(issueId) || "R102".equals(issueId)) {
                hasFuel = true;
            }
            if ("R002".equals(issueId) || "R105".equals(issueId)) {
                hasCooling = true;
            }
        }

        if (hasCritical) {
            recommendations.add("یک یا چند مشکل جدی شناسایی شده — مراجعه به تعمیرگاه توصیه می‌شود.");
        }
        if (hasFuel) {
            recommendations.add("سیستم سوخت‌رسانی نیاز به بررسی دارد.");
        }
        if (hasCooling) {
            recommendations.add("سیستم خنک‌کاری موتور بررسی شود.");
        }
        if (analysis.getAggressivePercentage() > 20) {
            recommendations.add("سبک رانندگی تهاجمی مصرف سوخت را افزایش می‌دهد.");
        }
        // The aggressive-driving advice is independent of the issues, so a trip with no issues can
        // carry both messages.
        if (issues.isEmpty()) {
            recommendations.add("خودرو در وضعیت خوبی است. سرویس‌های دوره‌ای را فراموش نکنید.");
        }

        // ── ساخت خروجی ────────────────────────────────────────────────────────
        TripInsightResult result = new TripInsightResult();
        // The issues list stored here is the same sorted list used for the score and the insights.
        result.setAiTripId(analysis.getId());
        result.setHealthScore(healthScore);
        result.setStatus(status);
        result.setConfidence(confidence);
        result.setTopInsights(topInsights);
        result.setIssues(issues);
        result.setRecommendations(recommendations);

        return result;
    }

}
