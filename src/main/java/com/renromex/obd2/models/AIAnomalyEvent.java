/*
 * Records one vehicle anomaly from an AI trip: trip and snapshot ids, type, severity, measured and
 * expected values, deviation, affected PIDs and resolution state. Severity and description take
 * defaults from AnomalyType, either in the three-argument constructor or in setAnomalyType.
 * Affected PIDs go to and from a JSON array string through setAffectedPidsFromJson and
 * getAffectedPidsAsJson. Display helpers get labels and advice from AnomalyType and
 * AnomalySeverity, with fixed Persian fallbacks when those are null. calculateDeviation reads the
 * fields when called, so it must run after both values are set.
 */
package com.renromex.obd2.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * مدل رویداد ناهنجاری تشخیص داده شده توسط AI
 *
 * این کلاس ناهنجاری‌های عملکردی خودرو را ذخیره می‌کند.
 */
public class AIAnomalyEvent {

    private long id;
    private long aiTripId;              // شناسه سفر AI
    private long snapshotId;            // شناسه عکس فوری مرتبط
    private String timestamp;           // زمان رویداد
    private AnomalyType anomalyType;    // نوع ناهنجاری
    private AnomalySeverity severity;   // شدت
    private String description;         // توضیحات
    /**
     * Either constructor leaves an empty list here, but setAffectedPids may store null;
     * getAffectedPids returns this list itself.
     */
    private List<String> affectedPids;  // PID های مرتبط
    private double measuredValue;       // مقدار اندازه‌گیری شده
    private double expectedValue;       // مقدار مورد انتظار
    /**
     * Stays 0 until calculateDeviation or setDeviationPercentage runs.
     */
    private double deviationPercentage; // درصد انحراف
    private boolean isResolved;         // آیا برطرف شده؟
    /**
     * setResolutionTimestamp keeps isResolved in step with this field; setResolved changes only
     * the flag and leaves this as it was.
     */
    private String resolutionTimestamp;

    public AIAnomalyEvent() {
        affectedPids = new ArrayList<>();
    }

    // ==================== SETTERS ====================

    public void setId(long id)                       { this.id = id; }
    public void setAiTripId(long id)                 { this.aiTripId = id; }
    public void setSnapshotId(long id)               { this.snapshotId = id; }
    public void setTimestamp(String timestamp)       { this.timestamp = timestamp; }
    public void setDescription(String desc)          { this.description = desc; }
    public void setMeasuredValue(double val)         { this.measuredValue = val; }
    public void setExpectedValue(double val)         { this.expectedValue = val; }
    public void setDeviationPercentage(double pct)   { this.deviationPercentage = pct; }
    public void setResolved(boolean resolved)        { this.isResolved = resolved; }
    public void setResolutionTimestamp(String ts) {
        this.resolutionTimestamp = ts;
        // A null or empty timestamp marks the event unresolved and any other string marks it
        // resolved, so passing null reopens a resolved event.
        this.isResolved = ts != null && !ts.isEmpty();
    }
    public void setAnomalyType(AnomalyType type) {
        this.anomalyType = type;
        // Severity comes from the type only when none is set, so a setSeverity call made before
        // this keeps its level.
        if (this.severity == null) {
            this.severity = type.getDefaultSeverity();
        }
        // A description set earlier survives; only a null or empty one is replaced by the type's
        // text.
        if (this.description == null || this.description.isEmpty()) {
            this.description = type.getDescription();
        }
    }
    public void setSeverity(AnomalySeverity severity) {
        this.severity = severity;
    }
    public void setAffectedPids(List<String> pids) {
        // Stores the caller's list itself, so the caller's later changes show here; null is
        // accepted.
        this.affectedPids = pids;
    }
    public void setAffectedPidsFromJson(String json) {
        // The old list is dropped first: null or empty input gives an empty list, e.g. ["A","B"]
        // gives two entries, and on a parse error the entries added before it stay.
        this.affectedPids = new ArrayList<>();
        if (json != null && !json.isEmpty()) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    affectedPids.add(array.getString(i));
                }
            } catch (JSONException e) {
                // Ignore parsing errors
            }
        }
    }
    public void addAffectedPid(String pid) {
        // Recreates the list if setAffectedPids stored null.
        if (affectedPids == null) {
            affectedPids = new ArrayList<>();
        }
        // Duplicates are skipped, so adding the same PID twice keeps one entry in first-insertion
        // order.
        if (!affectedPids.contains(pid)) {
            affectedPids.add(pid);
        }
    }

    public AIAnomalyEvent(long aiTripId, String timestamp, AnomalyType type) {
        // The no-arg constructor runs first so the PID list exists; severity and description are
        // then taken straight from the type.
        this();
        this.aiTripId = aiTripId;
        this.timestamp = timestamp;
        this.anomalyType = type;
        this.severity = type.getDefaultSeverity();
        this.description = type.getDescription();
    }

    // ==================== GETTERS ====================

    public long getId() { return id; }

    public long getAiTripId() { return aiTripId; }

    public long getSnapshotId() { return snapshotId; }

    public String getTimestamp() { return timestamp; }

    public AnomalyType getAnomalyType() { return anomalyType; }

    public AnomalySeverity getSeverity() { return severity; }

    public String getDescription() { return description; }

    public List<String> getAffectedPids() { return affectedPids; }

    public String getAffectedPidsAsJson() {
        // Returns null rather than an empty array, and setAffectedPidsFromJson(null) turns that
        // back into an empty list.
        if (affectedPids == null || affectedPids.isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (String pid : affectedPids) {
            array.put(pid);
        }
        return array.toString();
    }

    public double getMeasuredValue() { return measuredValue; }

    public double getExpectedValue() { return expectedValue; }

    public double getDeviationPercentage() { return deviationPercentage; }

    public boolean isResolved() { return isResolved; }

    public String getResolutionTimestamp() { return resolutionTimestamp; }

    // ==================== HELPER METHODS ====================

    /**
     * دریافت برچسب فارسی نوع
     */
    public String getPersianLabel() {
        return anomalyType != null ? anomalyType.getPersianLabel() : "ناشناخته";
    }

    /**
     * دریافت برچسب فارسی شدت
     */
    public String getSeverityPersianLabel() {
        return severity != null ? severity.getPersianLabel() : "نامشخص";
    }

    /**
     * دریافت درصد انحراف فرمت‌شده
     */
    public String getFormattedDeviation() {
        // Only positive values get an explicit plus sign, e.g. 22.222 prints as +22.2% while -5
        // prints as -5.0% and 0 as 0.0%.
        if (deviationPercentage > 0) {
            return String.format("+%.1f%%", deviationPercentage);
        }
        return String.format("%.1f%%", deviationPercentage);
    }

    /**
     * Sets deviationPercentage from the measured and expected values: measured 110 against
     * expected 90 gives +22.2. An expected value of 0 (fuel trim) takes the measured value itself,
     * which is already a percentage.
     */
    public void calculateDeviation() {
        if (expectedValue != 0) {
            // Dividing by the absolute expected value keeps the sign of measured minus expected,
            // e.g. measured -12 against expected -10 gives -20.
            deviationPercentage = (measuredValue - expectedValue) / Math.abs(expectedValue) * 100.0;
        } else {
            deviationPercentage = measuredValue;
        }
    }

    /**
     * دریافت مقایسه مقادیر
     */
    public String getValueComparison() {
        // Both values print with two decimals inside fixed Persian wording, e.g. 110.00 and 90.00.
        return String.format("%.2f (انتظار: %.2f)", measuredValue, expectedValue);
    }

    /**
     * دریافت توصیه عملی
     */
    public String getRecommendedAction() {
        return anomalyType != null ? anomalyType.getRecommendedAction() : "نظارت کنید";
    }

    /**
     * بررسی نیاز به توجه فوری
     */
    public boolean requiresImmediateAttention() {
        // False when no type is set; otherwise only the type decides, not the severity.
        return anomalyType != null && anomalyType.requiresImmediateAttention();
    }

    @Override
    public String toString() {
        // Built from the fallback helpers, so a null type or severity still yields a string; a
        // null timestamp prints as null.
        return getPersianLabel() + " - " +
               getSeverityPersianLabel() + " (" +
               getFormattedDeviation() + ") at " + timestamp;
    }
}
