/*
 * Result of reserving a credit: success, a log_id and the remaining count, also settable directly
 * through the three-argument constructor.
 */
package com.renromex.obd2.api.responses;

public class ReserveCreditResponse {
    public boolean success;
    public String  message;
    public int     log_id;
    public int     remaining;

    public ReserveCreditResponse() {}
    public ReserveCreditResponse(boolean success, int log_id, int remaining) {
        this.success = success; this.log_id = log_id; this.remaining = remaining;
    }
}
