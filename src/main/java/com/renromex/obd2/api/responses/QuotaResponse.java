/*
 * Credit quota reply; hasCredit is true only when remaining is above zero, so zero or a negative
 * count means none.
 */
package com.renromex.obd2.api.responses;

public class QuotaResponse {
    public boolean success;
    public String message;
    public int remaining;
    public int total_quota;
    public int used;

    public int getRemaining() { return remaining; }
    public int getTotalQuota() { return total_quota; }
    public boolean hasCredit() { return remaining > 0; }
}
