/*
 * Holds one PID reading for display: its code, two names, and the value and unit as strings, plus
 * a change flag and timestamp. setValue is the update path that raises the flag. The flag stays
 * set until resetUpdateFlag or setUpdated(false) clears it.
 */
package com.renromex.obd2.models;

public class ComprehensiveDataItem {
    private String pidCode;
    private String pidName;
    private String pidNameEnglish;
    private String value;
    private String unit;
    private long lastUpdateTime;
    private boolean isUpdated;

    public ComprehensiveDataItem(String pidCode, String pidName, String pidNameEnglish, String value, String unit) {
        this.pidCode = pidCode;
        this.pidName = pidName;
        this.pidNameEnglish = pidNameEnglish;
        this.value = value;
        this.unit = unit;
        // Creation stamps the time, but the item starts as unchanged, so a freshly built item is
        // not reported as updated.
        this.lastUpdateTime = System.currentTimeMillis();
        this.isUpdated = false;
    }

    public String getPidCode() {
        return pidCode;
    }

    public void setPidCode(String pidCode) {
        this.pidCode = pidCode;
    }

    public String getPidName() {
        return pidName;
    }

    public void setPidName(String pidName) {
        this.pidName = pidName;
    }

    public String getPidNameEnglish() {
        return pidNameEnglish;
    }

    public void setPidNameEnglish(String pidNameEnglish) {
        this.pidNameEnglish = pidNameEnglish;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        // The comparison is by string content. Writing "850" over "850" leaves both isUpdated and
        // lastUpdateTime as they were, while "900" sets the flag and stamps the current time.
        if (!this.value.equals(value)) {
            this.value = value;
            this.isUpdated = true;
            this.lastUpdateTime = System.currentTimeMillis();
        }
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public void setUpdated(boolean updated) {
        isUpdated = updated;
    }

    /**
     * This has the same effect as setUpdated(false); the value and timestamp are left untouched.
     */
    public void resetUpdateFlag() {
        this.isUpdated = false;
    }
}
