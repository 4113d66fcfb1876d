package standin.elm;

/**
 * Part of the ELM327 STAND-IN: a small petrol engine in a car on a repeating one-minute drive
 * (idle, pull away, cruise, slow down, idle), warming up from cold. Each mode 01 value is
 * computed from the time since the engine started, so readings change as the app polls them.
 */
public final class SimulatedEngine {

    /** PIDs this ECU supports besides the 0x20-step support bitmaps. */
    static final int[] SUPPORTED = {
            0x01, 0x03, 0x04, 0x05, 0x06, 0x07, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x11, 0x13,
            0x14, 0x15, 0x1C, 0x1F, 0x21, 0x2F, 0x31, 0x33, 0x3C, 0x42, 0x46, 0x49, 0x4C, 0x51, 0x5C};

    private final long startMillis = System.currentTimeMillis();
    /** Seconds of simulated time per real second (tests may speed the drive up). */
    public volatile double timeScale = 1.0;
    /** Simulated seconds added to the clock (tests may jump to a moment of the drive). */
    public volatile double offsetSeconds = 0;
    private volatile double clearedAt = 0;
    /** The driver has switched the engine off with the ignition on: the ECU still answers, at standstill. */
    public volatile boolean engineOff;

    public double seconds() {
        return (System.currentTimeMillis() - startMillis) / 1000.0 * timeScale + offsetSeconds;
    }

    /** Vehicle speed in km/h over the 60 s drive cycle. */
    public double speed() {
        if (engineOff) return 0;
        double t = seconds() % 60;
        if (t < 10) return 0;
        if (t < 25) return (t - 10) * 4;      // 0 → 60 km/h
        if (t < 45) return 60;
        if (t < 55) return 60 - (t - 45) * 6; // 60 → 0 km/h
        return 0;
    }

    private boolean accelerating() {
        double t = seconds() % 60;
        return t >= 10 && t < 25;
    }

    public double rpm() {
        if (engineOff) return 0;
        double s = speed();
        double wobble = 15 * Math.sin(seconds() * 2.1);
        if (s <= 0) return 800 + wobble;
        // Third gear to 30 km/h, then fifth: engine speed follows road speed in each gear.
        double rpm = s < 30 ? 900 + s * 55 : 900 + s * 28;
        return rpm + (accelerating() ? 400 : 0) + wobble;
    }

    public double coolant() {
        return 90 - 65 * Math.exp(-seconds() / 240.0);
    }

    public double load() {
        double base = 18 + rpm() / 100.0;
        return Math.min(100, accelerating() ? base + 35 : base);
    }

    public double throttle() {
        return accelerating() ? 38 : speed() > 0 ? 18 : 12;
    }

    public double maf() {
        // 1.6 L at 85 % volumetric efficiency and load, in g/s.
        return 1.6 * rpm() / 120.0 * 1.2 * 0.85 * load() / 100.0 * 2.2;
    }

    public double map() {
        return 30 + load() * 0.6;
    }

    public double timing() {
        return accelerating() ? 8 : 14 + 4 * Math.sin(seconds());
    }

    public double stft() {
        return 2.5 * Math.sin(seconds() / 3.0);
    }

    public double ltft() {
        return 4.7;
    }

    public double o2Volts() {
        return 0.45 + 0.4 * Math.sin(seconds() * 3.0);
    }

    public double batteryVolts() {
        return 14.1;
    }

    void codesCleared() {
        clearedAt = seconds();
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    private static int[] word(double v) {
        int w = (int) Math.max(0, Math.min(65535, Math.round(v)));
        return new int[]{w >> 8, w & 0xFF};
    }

    /** The data bytes of mode 01 PID pid, or null when the ECU does not support it. */
    int[] pid(int pid, int storedCodes) {
        if (pid % 0x20 == 0 && pid <= 0x60) return bitmap(pid);
        boolean supported = false;
        for (int p : SUPPORTED) supported |= p == pid;
        if (!supported) return null;
        switch (pid) {
            case 0x01: return new int[]{(storedCodes > 0 ? 0x80 : 0) | storedCodes, 0x07, 0x65, 0x00};
            case 0x03: return new int[]{coolant() > 40 ? 0x02 : 0x01, 0x00};
            case 0x04: return new int[]{clamp(load() * 255 / 100)};
            case 0x05: return new int[]{clamp(coolant() + 40)};
            case 0x06: return new int[]{clamp((stft() + 100) * 128 / 100)};
            case 0x07: return new int[]{clamp((ltft() + 100) * 128 / 100)};
            case 0x0B: return new int[]{clamp(map())};
            case 0x0C: return word(rpm() * 4);
            case 0x0D: return new int[]{clamp(speed())};
            case 0x0E: return new int[]{clamp((timing() + 64) * 2)};
            case 0x0F: return new int[]{clamp(32 + 40)};
            case 0x10: return word(maf() * 100);
            case 0x11: return new int[]{clamp(throttle() * 255 / 100)};
            case 0x13: return new int[]{0x03};
            case 0x14: return new int[]{clamp(o2Volts() * 200), clamp(stft() * 128 / 100 + 128)};
            case 0x15: return new int[]{clamp(0.7 * 200), 0xFF};
            case 0x1C: return new int[]{0x01};
            case 0x1F: return word(seconds());
            case 0x21: return word(storedCodes > 0 ? 12 : 0);
            case 0x2F: return new int[]{clamp(62 * 255 / 100.0)};
            case 0x31: return word(240 + (seconds() - clearedAt) / 60.0);
            case 0x33: return new int[]{101};
            case 0x3C: return word((420 + coolant() * 2 + 40) * 10);
            case 0x42: return word(batteryVolts() * 1000);
            case 0x46: return new int[]{clamp(24 + 40)};
            case 0x49: return new int[]{clamp(throttle() * 255 / 100)};
            case 0x4C: return new int[]{clamp(throttle() * 255 / 100)};
            case 0x51: return new int[]{0x01};
            case 0x5C: return new int[]{clamp(coolant() - 5 + 40)};
            default: return null;
        }
    }

    /** Support bitmap of PIDs base+1..base+0x20; the last bit says whether the next range exists. */
    static int[] bitmap(int base) {
        int[] bytes = new int[4];
        int highest = 0;
        for (int p : SUPPORTED) highest = Math.max(highest, p);
        for (int p : SUPPORTED) {
            if (p > base && p <= base + 0x20) set(bytes, p - base - 1);
        }
        if (base + 0x20 < highest) set(bytes, 31);
        boolean any = false;
        for (int b : bytes) any |= b != 0;
        return base == 0 || any ? bytes : null;
    }

    private static void set(int[] bytes, int bit) {
        bytes[bit / 8] |= 0x80 >> (bit % 8);
    }
}
