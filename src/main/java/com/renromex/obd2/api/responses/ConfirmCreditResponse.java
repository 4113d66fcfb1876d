/*
 * Result of confirming a credit use: a success flag and message, settable directly through the
 * two-argument constructor.
 */
package com.renromex.obd2.api.responses;

/** پاسخ تأیید استفاده */
public class ConfirmCreditResponse {
    public boolean success;
    public String  message;

    public ConfirmCreditResponse() {}
    public ConfirmCreditResponse(boolean success, String message) {
        this.success = success; this.message = message;
    }
}
