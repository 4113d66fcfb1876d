/*
 * A saved diagnosis row with public fields for id, time, vehicle, diagnosis text, raw JSON
 * response, error codes as JSON, health score and a selection flag. Its helpers turn the
 * timestamp, score and text into display strings and colors.
 */
package com.renromex.obd2.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * مدل رکورد تشخیص
 */
public class DiagnosisRecord {

    public long   id;
    public long   timestamp;
    public String vehicleName;
    public String diagnosisText;
    public String jsonResponse;

    /** کدهای خطا به صورت JSON */
    public String errorCodesJson;

    public int     healthScore;
    public boolean isSelected = false;

    // ── Helpers ───────────────────────────────────────────────────────

    public String getFormattedDate() {
        // A new formatter is built per call, in the default locale, with two spaces between date
        // and time. The timestamp is treated as epoch milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd  HH:mm", Locale.getDefault());
        return sdf.format(new Date(timestamp));
    }

    /** رنگ بج سلامت */
    public int getHealthColor() {
        // Thresholds are tested top-down, so a score lands in the first band it reaches: 85 gives
        // the first color, 65 the second, and 39 or any negative gives the last. getHealthLabel
        // uses the same cut points.
        if (healthScore >= 80) return 0xFF4CAF50; // سبز
        if (healthScore >= 60) return 0xFF8BC34A; // سبز-زرد
        if (healthScore >= 40) return 0xFFFFC107; // نارنجی
        return 0xFFF44336;                         // قرمز
    }

    /** برچسب وضعیت سلامت */
    public String getHealthLabel() {
        if (healthScore >= 80) return "عالی";
        if (healthScore >= 60) return "خوب";
        if (healthScore >= 40) return "متوسط";
        return "ضعیف";
    }

    /** خلاصه تشخیص (اولین ۱۲۰ کاراکتر) */
    public String getShortSummary() {
        if (diagnosisText == null || diagnosisText.isEmpty()) return "بدون خلاصه";
        // Runs of newlines collapse to a single space before the cut, so a 200-character text
        // returns its first 120 characters plus an ellipsis.
        String clean = diagnosisText.replaceAll("\\n+", " ").trim();
        return clean.length() > 120 ? clean.substring(0, 120) + "…" : clean;
    }
}
