package com.renromex.obd2.models;

/**
 * Vehicle Model — مدل خودرو با مشخصات کامل برای تشخیص هوشمند
 */
public class VehicleModel {

    private String       modelName;        // نام خودرو
    private String       ecuType;          // سیستم ECU (Valeo J34, Bosch ME17, ...)
    private String       engineType;       // نوع موتور
    private int          yearFrom;         // سال شروع تولید
    /**
     * Null means production has not ended, which makes the year range open-ended.
     */
    private Integer      yearTo;           // سال پایان تولید (null = هنوز تولید می‌شود)
    private OBDProtocol  primaryProtocol;  // پروتکل اصلی
    private OBDProtocol  fallbackProtocol; // پروتکل جایگزین
    private int          normalIdleRpm;    // RPM عادی دور آهسته
    private int          normalCoolantTemp;// دمای عادی آب

    /** سازنده کامل */
    public VehicleModel(String modelName, String ecuType, String engineType,
                        int yearFrom, Integer yearTo,
                        OBDProtocol primaryProtocol, OBDProtocol fallbackProtocol,
                        int normalIdleRpm, int normalCoolantTemp) {
        // Every argument is stored as given; nothing checks that yearFrom ≤ yearTo or that the
        // protocols are non-null.
        this.modelName          = modelName;
        this.ecuType            = ecuType;
        this.engineType         = engineType;
        this.yearFrom           = yearFrom;
        this.yearTo             = yearTo;
        this.primaryProtocol    = primaryProtocol;
        this.fallbackProtocol   = fallbackProtocol;
        this.normalIdleRpm      = normalIdleRpm;
        this.normalCoolantTemp  = normalCoolantTemp;
    }

    /** سازنده بدون سال پایان */
    public VehicleModel(String modelName, String ecuType, String engineType,
                        int yearFrom,
                        OBDProtocol primaryProtocol, OBDProtocol fallbackProtocol,
                        int normalIdleRpm, int normalCoolantTemp) {
        // Passes null for yearTo, so the model is valid for every year from yearFrom onward.
        this(modelName, ecuType, engineType, yearFrom, null,
             primaryProtocol, fallbackProtocol, normalIdleRpm, normalCoolantTemp);
    }

    /** سازنده با RPM و دمای پیش‌فرض */
    public VehicleModel(String modelName, String ecuType, String engineType,
                        int yearFrom, Integer yearTo,
                        OBDProtocol primaryProtocol, OBDProtocol fallbackProtocol) {
        // Fills idle RPM 800 and coolant temp 90, the same defaults VehicleProfile uses.
        this(modelName, ecuType, engineType, yearFrom, yearTo,
             primaryProtocol, fallbackProtocol, 800, 90);
    }

    /** سازنده ساده (بدون سال و RPM) */
    public VehicleModel(String modelName, String ecuType, String engineType,
                        int yearFrom,
                        OBDProtocol primaryProtocol, OBDProtocol fallbackProtocol) {
        // Combines both defaults: open-ended years and 800 RPM / 90 °C.
        this(modelName, ecuType, engineType, yearFrom, null,
             primaryProtocol, fallbackProtocol, 800, 90);
    }

    /** سازنده بدون سال (برای خودروهای عمومی) */
    public VehicleModel(String modelName, String ecuType, String engineType) {
        // Uses fixed values instead of chaining to the full constructor: yearFrom 1392,
        // open-ended, ISO_14230_FAST first and ISO_9141_2 as fallback.
        this.modelName          = modelName;
        this.ecuType            = ecuType;
        this.engineType         = engineType;
        this.yearFrom           = 1392;
        this.yearTo             = null;
        this.primaryProtocol    = OBDProtocol.ISO_14230_FAST;
        this.fallbackProtocol   = OBDProtocol.ISO_9141_2;
        this.normalIdleRpm      = 800;
        this.normalCoolantTemp  = 90;
    }

    /** سازنده ساده‌تر — فقط نام و ECU */
    public VehicleModel(String modelName, String ecuType) {
        // engineType becomes "" rather than null.
        this(modelName, ecuType, "");
    }

    /**
     * بررسی اینکه آیا این مدل برای سال داده‌شده معتبر است
     * @param year سال شمسی
     */
    public boolean isValidForYear(int year) {
        // Both bounds are inclusive. For 1390–1395, years 1390 and 1395 pass and 1396 fails. The
        // year must use the same calendar as yearFrom.
        if (year < yearFrom) return false;
        // The null check comes first, so yearTo is never unboxed when it is null.
        if (yearTo != null && year > yearTo) return false;
        return true;
    }

    /** رشته نمایشی شامل سال */
    public String getDisplayNameWithYear() {
        // Gives e.g. "Name (1390-1395)", or "Name (1392+)" when open-ended.
        if (yearTo != null) {
            return modelName + " (" + yearFrom + "-" + yearTo + ")";
        }
        return modelName + " (" + yearFrom + "+)";
    }

    // ── Getters ───────────────────────────────────────────────

    public String      getModelName()         { return modelName; }
    public String      getEcuType()           { return ecuType; }
    public String      getEngineType()        { return engineType; }
    public int         getYearFrom()          { return yearFrom; }
    public Integer     getYearTo()            { return yearTo; }
    public OBDProtocol getPrimaryProtocol()   { return primaryProtocol; }
    public OBDProtocol getFallbackProtocol()  { return fallbackProtocol; }
    public int         getNormalIdleRpm()     { return normalIdleRpm; }
    public int         getNormalCoolantTemp() { return normalCoolantTemp; }

    @Override
    public String toString() { return modelName; }
}
