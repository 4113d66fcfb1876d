/*
 * Enumerates the 20 kinds of anomaly the analyzer can report, grouped by fuel, RPM/speed,
 * temperature, drivetrain, air flow, load patterns and combined faults. Each constant carries a
 * Persian label, an English description and a default severity. That severity alone sets the
 * health-score deduction and whether the anomaly needs immediate attention. The recommended action
 * text is chosen per constant instead.
 */
package com.renromex.obd2.models;

/**
 * Anomaly Type Enumeration
 * Types of anomalies that can be detected
 */
public enum AnomalyType {

    // Fuel-related anomalies
    HIGH_FUEL_TRIM("فیول تریم بالا", "Fuel trim exceeds normal range (+15%)", AnomalySeverity.WARNING),
    LOW_FUEL_TRIM("فیول تریم پایین", "Fuel trim below normal range (-15%)", AnomalySeverity.WARNING),
    /**
     * Lean mixture is rated CRITICAL while the rich case below is only WARNING, so the two get
     * different deductions (25 vs 15) and only lean trips requiresImmediateAttention.
     */
    LEAN_CONDITION("مخلوط لین", "Air-fuel mixture too lean (excess air)", AnomalySeverity.CRITICAL),
    RICH_CONDITION("مخلوط غنی", "Air-fuel mixture too rich (excess fuel)", AnomalySeverity.WARNING),

    // Speed-RPM Correlation
    RPM_SPEED_MISMATCH("عدم تطابق دور و سرعت", "RPM unusually high for current speed", AnomalySeverity.WARNING),
    HIGH_RPM_IDLE("دور خلاص بالا (موتور روشن، ماشین ایستاده)", "Idle RPM higher than normal", AnomalySeverity.INFO),
    POWER_LOSS("افت قدرت", "High throttle but low engine load", AnomalySeverity.WARNING),
    UNSTABLE_IDLE("دور خلاص ناپایدار (نوسان در توقف)", "RPM fluctuations at idle", AnomalySeverity.INFO),

    // Temperature anomalies
    OVERHEATING("گرمای بیش از حد", "Coolant temperature too high", AnomalySeverity.CRITICAL),
    SLOW_WARMUP("گرم شدن کند", "Engine takes too long to reach operating temp", AnomalySeverity.INFO),
    THERMOSTAT_ISSUE("مشکل ترموستات", "Temperature not stabilizing properly", AnomalySeverity.WARNING),
    HIGH_INTAKE_TEMP("دمای هوای ورودی بالا", "Intake air temperature unusually high", AnomalySeverity.INFO),

    // Load-Speed Correlation
    SLIPPING_CLUTCH("لغزش کلاچ", "High RPM increase without speed increase", AnomalySeverity.WARNING),
    GEAR_RATIO_ABNORMAL("نسبت دنده غیرطبیعی", "Unusual RPM/speed ratio for gear", AnomalySeverity.INFO),

    // MAF/Air flow anomalies
    LOW_MAF_READING("خوانش پایین MAF", "MAF reading lower than expected", AnomalySeverity.WARNING),
    HIGH_MAF_READING("خوانش بالای MAF", "MAF reading higher than expected", AnomalySeverity.INFO),

    // Pattern anomalies
    LOAD_THROTTLE_MISMATCH("عدم تطابق بار و گاز", "Engine load doesn't match throttle position", AnomalySeverity.INFO),
    PERSISTENT_HIGH_LOAD("بار بالای مداوم", "Engine load consistently high", AnomalySeverity.INFO),

    // Combined issues
    MULTIPLE_DTCS("کدهای خطای متعدد", "Multiple diagnostic trouble codes active", AnomalySeverity.CRITICAL),
    SENSOR_READING_INVALID("خوانش سنسور نامعتبر", "Sensor reading outside valid range", AnomalySeverity.WARNING);

    /**
     * All three fields are fixed per constant through the constructor and never change at runtime.
     */
    private final String persianLabel;
    private final String description;
    private final AnomalySeverity defaultSeverity;

    AnomalyType(String fa, String desc, AnomalySeverity severity) {
        this.persianLabel = fa;
        this.description = desc;
        this.defaultSeverity = severity;
    }

    public AnomalySeverity getDefaultSeverity() { return defaultSeverity; }
    public String getDescription() { return description; }

    /**
     * Get health score impact when this anomaly is detected
     */
    public int getHealthImpact() {
        // Points come only from the default severity. For example, MULTIPLE_DTCS (CRITICAL) costs
        // 25, HIGH_FUEL_TRIM (WARNING) costs 15 and SLOW_WARMUP (INFO) costs 5. Any severity other
        // than these three falls back to 10.
        switch (defaultSeverity) {
            case CRITICAL: return 25;
            case WARNING: return 15;
            case INFO: return 5;
            default: return 10;
        }
    }

    public String getPersianLabel() { return persianLabel; }

    public String getRecommendedAction() {
        // Only six constants have specific advice. Every other type, including critical-free ones
        // like HIGH_FUEL_TRIM, returns the shared default text.
        switch (this) {
            case LEAN_CONDITION: return "احتمال نشت هوا - بررسی فوری توصیه می‌شود";
            case RICH_CONDITION: return "بررسی سنسور O2 و انژکتورها";
            case RPM_SPEED_MISMATCH: return "بررسی کلاچ یا گیربکس";
            case POWER_LOSS: return "بررسی فیلتر هوا و سیستم سوخت";
            case OVERHEATING: return "فوراً متوقف شوید و موتور را خاموش کنید";
            case MULTIPLE_DTCS: return "مراجعه به تعمیرگاه برای تشخیص دقیق";
            default: return "نظارت و بررسی در سرویس بعدی";
        }
    }

    public boolean requiresImmediateAttention() {
        // This is true for exactly LEAN_CONDITION, OVERHEATING and MULTIPLE_DTCS, the three
        // constants declared CRITICAL.
        return defaultSeverity == AnomalySeverity.CRITICAL;
    }
}
