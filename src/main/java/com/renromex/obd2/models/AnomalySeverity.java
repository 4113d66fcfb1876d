package com.renromex.obd2.models;

/**
 * Severity level for detected anomalies.
 *
 * Used to classify the urgency of addressing an anomaly.
 */
public enum AnomalySeverity {
    /**
     * Informational only - monitor.
     */
    INFO("\u0627\u0637\u0644\u0627\u0639\u0627\u062a", "Informational - monitor only", 0),

    /**
     * Warning - attention recommended.
     */
    WARNING("\u0647\u0634\u062f\u0627\u0631", "Warning - attention recommended", 1),

    /**
     * Critical - immediate action required.
     */
    CRITICAL("\u0628\u062d\u0631\u0627\u0646\u06cc", "Critical - immediate action required", 2);

    private final String persianLabel;
    private final String description;
    /**
     * Runs 0 for INFO, 1 for WARNING and 2 for CRITICAL, matching declaration order, so sorting by
     * priority or by ordinal agrees.
     */
    private final int priority; // Higher = more severe

    AnomalySeverity(String persianLabel, String description, int priority) {
        this.persianLabel = persianLabel;
        this.description = description;
        this.priority = priority;
    }

    public String getPersianLabel() {
        return persianLabel;
    }

    public String getDescription() {
        return description;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Get appropriate color for display.
     */
    public String getColorName() {
        switch (this) {
            case INFO:
                return "info_blue";
            case WARNING:
                return "warning_orange";
            case CRITICAL:
                return "critical_red";
            // Unreachable with the three current constants. It is hit only if a constant is added
            // without its own case.
            default:
                return "gray";
        }
    }

    /**
     * Get icon name for display.
     */
    public String getIconName() {
        switch (this) {
            case INFO:
                return "ic_info";
            case WARNING:
                return "ic_warning";
            case CRITICAL:
                return "ic_error";
            // Same as getColorName: reached only for a constant with no case here.
            default:
                return "ic_help";
        }
    }
}
