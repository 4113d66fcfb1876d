/*
 * Result of a credit rollback: a success flag and message, settable directly through the
 * two-argument constructor.
 */
package com.renromex.obd2.api.responses;

public class RollbackCreditResponse {
    public boolean success;
    public String  message;

    public RollbackCreditResponse() {}
    public RollbackCreditResponse(boolean success, String message) {
        this.success = success; this.message = message;
    }
}
