package com.renromex.obd2.models;

/**
 * One row of a PID list: the PID code, what it measures and its current value as text.
 */
public class PIDData {
    public String code;
    public String description;
    public String value;

    public PIDData(String code, String description, String value) {
        this.code = code;
        this.description = description;
        this.value = value;
    }
}
