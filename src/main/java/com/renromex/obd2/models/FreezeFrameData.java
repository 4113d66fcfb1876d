/*
 * Holds ten engine readings in which each absent value is marked by a sentinel: -1 for the two int
 * fields and NaN for the eight doubles. fromJson fills only the keys found in a JSON string.
 * toJson writes back only the fields that differ from their sentinel, with doubles rounded to one
 * decimal, so a round trip keeps the same key set but may lose precision. hasAnyData reports
 * whether any field has left its sentinel. Setters store any value, so passing a sentinel marks
 * that field absent again.
 */
package com.renromex.obd2.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Freeze Frame Data — مدل داده‌های Freeze Frame
 */
public class FreezeFrameData {

    /**
     * Any value >= 0 counts as present in hasAnyData and toJson, so a real reading of 0 is kept;
     * only negatives mean absent.
     */
    private int rpm;
    private int speed;
    private double coolantTemp;
    private double engineLoad;
    private double stft;
    private double ltft;
    private double map;
    private double timingAdv;
    private double iat;
    private double throttle;

    // Rounds to one decimal place
    private static double round1(double v) {
        // Example: 92.46 becomes 924.6, which rounds to 925 and gives 92.5. Math.round rounds
        // halves upward, so -3.25 becomes -32.5, which rounds to -32 and gives -3.2.
        return Math.round(v * 10.0) / 10.0;
    }

    public FreezeFrameData() {
        // These sentinels are the "absent" markers that hasAnyData and toJson test against; a
        // freshly built object reports no data.
        this.rpm        = -1;
        this.speed      = -1;
        this.coolantTemp = Double.NaN;
        this.engineLoad  = Double.NaN;
        this.stft        = Double.NaN;
        this.ltft        = Double.NaN;
        this.map         = Double.NaN;
        this.timingAdv   = Double.NaN;
        this.iat         = Double.NaN;
        this.throttle    = Double.NaN;
    }

    /** تبدیل از JSON رشته به شیء FreezeFrameData */
    public static FreezeFrameData fromJson(String jsonStr) {
        FreezeFrameData fd = new FreezeFrameData();
        // A null or empty string yields an object with every field absent instead of a parse
        // error.
        if (jsonStr == null || jsonStr.isEmpty()) return fd;

        try {
            // Each key is guarded by has(), so a missing key leaves its sentinel in place. Several
            // JSON keys differ from the field names, for example map_pressure maps to map.
            JSONObject json = new JSONObject(jsonStr);
            if (json.has("rpm"))            fd.rpm          = json.getInt("rpm");
            if (json.has("speed"))          fd.speed        = json.getInt("speed");
            if (json.has("coolant_temp"))   fd.coolantTemp  = json.getDouble("coolant_temp");
            if (json.has("engine_load"))    fd.engineLoad   = json.getDouble("engine_load");
            if (json.has("stft"))           fd.stft         = json.getDouble("stft");
            if (json.has("ltft"))           fd.ltft         = json.getDouble("ltft");
            if (json.has("map_pressure"))   fd.map          = json.getDouble("map_pressure");
            if (json.has("timing_advance")) fd.timingAdv    = json.getDouble("timing_advance");
            if (json.has("intake_air_temp")) fd.iat         = json.getDouble("intake_air_temp");
            if (json.has("throttle_pos"))   fd.throttle     = json.getDouble("throttle_pos");
        } catch (JSONException ignored) {}

        return fd;
    }

    /** آیا فریز فریم حاوی داده‌های مفید است؟ */
    public boolean hasAnyData() {
        // All ten fields are checked. Any single present reading counts as data.
        return rpm >= 0 || speed >= 0 || !Double.isNaN(coolantTemp)
               || !Double.isNaN(engineLoad) || !Double.isNaN(stft) || !Double.isNaN(ltft)
               || !Double.isNaN(map) || !Double.isNaN(timingAdv) || !Double.isNaN(iat)
               || !Double.isNaN(throttle);
    }

    // ── Getters & Setters ─────────────────────────────────────

    public int getRpm()             { return rpm; }
    public int getSpeed()           { return speed; }
    public double getCoolantTemp()  { return coolantTemp; }
    public double getEngineLoad()   { return engineLoad; }
    public double getStft()         { return stft; }
    public double getLtft()         { return ltft; }
    public double getMap()          { return map; }
    public double getTimingAdv()    { return timingAdv; }
    public double getIat()          { return iat; }
    public double getThrottle()     { return throttle; }

    public void setRpm(int rpm)                   { this.rpm = rpm; }
    public void setSpeed(int speed)               { this.speed = speed; }
    public void setCoolantTemp(double v)          { this.coolantTemp = v; }
    public void setEngineLoad(double v)           { this.engineLoad = v; }
    public void setStft(double v)                 { this.stft = v; }
    public void setLtft(double v)                 { this.ltft = v; }
    public void setMap(double v)                  { this.map = v; }
    public void setTimingAdv(double v)            { this.timingAdv = v; }
    public void setIat(double v)                  { this.iat = v; }
    public void setThrottle(double v)             { this.throttle = v; }

    /**
     * Serialize to a JSONObject string.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // Negative ints and NaN doubles are skipped, so a value set to -1 or NaN through a
            // setter disappears from the output.
            if (rpm >= 0)                      json.put("rpm",          rpm);
            if (speed >= 0)                    json.put("speed",        speed);
            if (!Double.isNaN(coolantTemp))    json.put("coolant_temp", round1(coolantTemp));
            if (!Double.isNaN(engineLoad))     json.put("engine_load",  round1(engineLoad));
            if (!Double.isNaN(stft))           json.put("stft",         round1(stft));
            if (!Double.isNaN(ltft))           json.put("ltft",         round1(ltft));
            if (!Double.isNaN(map))            json.put("map_pressure", round1(map));
            if (!Double.isNaN(timingAdv))      json.put("timing_advance", round1(timingAdv));
            if (!Double.isNaN(iat))            json.put("intake_air_temp", round1(iat));
            if (!Double.isNaN(throttle))       json.put("throttle_pos", round1(throttle));
        } catch (JSONException ignored) {}
        // When every field is absent the result is an empty object string.
        return json.toString();
    }
}
