/*
 * A mutable record of one user vehicle with plain getters and setters, plus idle RPM and coolant
 * defaults. It also nests VehicleThresholds, an immutable set of diagnostic limits. No shown code
 * links the profile's own fields to a thresholds instance. defaultThresholds supplies a standard
 * set, and the shorter thresholds constructor fills the last three limits with the same values
 * defaultThresholds passes.
 */
package com.renromex.obd2.models;

/**
 * Vehicle Profile - پروفایل خودرو کاربر
 */
public class VehicleProfile {

    private long    id;
    private String  make;           // سازنده
    private String  model;          // مدل خودرو
    private int     year;           // سال تولید
    private String  engine;         // موتور
    private String  transmission;   // گیربکس
    private String  ecuType;        // نوع سیستم ECU
    private String  protocol;       // پروتکل ارتباطی
    private int     mileage;        // کیلومتر خودرو
    private int     lastOilChangeKm;// کیلومتر آخرین تعویض روغن
    private String  customName;     // نام دلخواه
    /**
     * Read through isActive() and written through setActive(), following the JavaBean naming for
     * booleans.
     */
    private boolean isActive;       // آیا این خودرو فعال است

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getMake() { return make; }
    public void setMake(String make) { this.make = make; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public String getEngine() { return engine; }
    public void setEngine(String engine) { this.engine = engine; }
    public String getTransmission() { return transmission; }
    public void setTransmission(String transmission) { this.transmission = transmission; }
    public String getEcuType() { return ecuType; }
    public void setEcuType(String ecuType) { this.ecuType = ecuType; }
    public String getProtocol() { return protocol; }
    public void setProtocol(String protocol) { this.protocol = protocol; }
    public int getMileage() { return mileage; }
    public void setMileage(int mileage) { this.mileage = mileage; }
    public int getLastOilChangeKm() { return lastOilChangeKm; }
    public void setLastOilChangeKm(int lastOilChangeKm) { this.lastOilChangeKm = lastOilChangeKm; }
    public String getCustomName() { return customName; }
    public void setCustomName(String customName) { this.customName = customName; }
    public boolean isActive() { return isActive; }
    public void setActive(boolean active) { isActive = active; }

    /**
     * These initializers run for every new instance, so a profile starts at 800 RPM and 90 until a
     * setter overwrites them. The setters accept any int with no range check.
     */
    private int    normalIdleRpm    = 800;
    private int    normalCoolantTemp = 90;

    public int getNormalIdleRpm()    { return normalIdleRpm; }
    public void setNormalIdleRpm(int v) { this.normalIdleRpm = v; }
    public int getNormalCoolantTemp() { return normalCoolantTemp; }
    public void setNormalCoolantTemp(int v) { this.normalCoolantTemp = v; }

    /**
     * VehicleThresholds — آستانه‌های هوشمند تشخیص بر اساس نوع خودرو.
     */
    public static class VehicleThresholds {
        /** RPM عادی دور آهسته (Idle) */
        public  final int    normalRpmMin;
        public  final int    normalRpmMax;
        /** دمای عادی آب (°C) */
        public  final int    normalCoolantMin;
        public  final int    normalCoolantMax;
        /** نسبت RPM به Speed مجاز */
        public  final double rpmSpeedRatioMax;
        /** آیا توربو دارد */
        public  final boolean hasTurbo;
        /** آیا MAF دارد */
        public  final boolean hasMAF;
        /** Engine Load مورد انتظار در Idle */
        public  final int    expectedIdleLoad;
        /** RPM بهینه حرکت شهری */
        public  final int    optimalDrivingRpmMin;
        public  final int    optimalDrivingRpmMax;
        /** RPM خطر */
        public  final int    highRpmWarning;
        /**
         * Set from the last three arguments of the full constructor. The shorter constructor fills
         * them with 40, 9.5f and 10.
         */
        public final int     normalIdleMapKpa;
        public final float   normalFuelL100km;
        public final int     maxFuelTrimPct;

        /** آستانه‌های پیش‌فرض */
        public static VehicleThresholds defaultThresholds() {
            // The arguments are positional, so their order must match the full constructor
            // exactly. The trailing 40, 9.5f and 10 equal the shorter constructor's fill-ins, so
            // this call gives the same result as the eleven-argument form.
            return new VehicleThresholds(
                // normalRpmMin, normalRpmMax
                750, 900,
                // coolantMin, coolantMax
                80, 97,
                // rpmSpeedRatioMax
                100.0,
                // hasTurbo, hasMAF
                false, false,
                // expectedIdleLoad
                25,
                // optimalDrivingRpmMin, optimalDrivingRpmMax
                1500, 2500,
                // highRpmWarning
                3500,
                 // normalIdleMapKpa, normalFuelL100km, maxFuelTrimPct
                40, 9.5f, 10
            );
        }

        /**
         * Many int parameters sit next to each other, so swapping two of them, for example optMin
         * and highWarn, still compiles and silently builds the wrong limits.
         */
        public VehicleThresholds(int nRMin, int nRMax, int nCMin, int nCMax,
                                  double ratioMax, boolean turbo, boolean maf,
                                  int idleLoad, int optMin, int optMax, int highWarn,
                                  int idleMap, float fuelL100km, int maxTrim) {
            this.normalRpmMin       = nRMin;
            this.normalRpmMax       = nRMax;
            this.normalCoolantMin   = nCMin;
            this.normalCoolantMax   = nCMax;
            this.rpmSpeedRatioMax   = ratioMax;
            this.hasTurbo           = turbo;
            this.hasMAF             = maf;
            this.expectedIdleLoad   = idleLoad;
            this.optimalDrivingRpmMin = optMin;
            this.optimalDrivingRpmMax = optMax;
            this.highRpmWarning     = highWarn;
            this.normalIdleMapKpa   = idleMap;
            this.normalFuelL100km   = fuelL100km;
            this.maxFuelTrimPct = maxTrim;
        }

        /** سازنده با مقادیر پیش‌فرض MAP، مصرف سوخت و Fuel Trim */
        public VehicleThresholds(int nRMin, int nRMax, int nCMin, int nCMax,
                                  double ratioMax, boolean turbo, boolean maf,
                                  int idleLoad, int optMin, int optMax, int highWarn) {
            // Delegates to the full constructor, supplying 40 for idle MAP, 9.5f for fuel use and
            // 10 for the maximum fuel trim.
            this(nRMin, nRMax, nCMin, nCMax, ratioMax, turbo, maf,
                 idleLoad, optMin, optMax, highWarn, 40, 9.5f, 10);
        }
    }
}
