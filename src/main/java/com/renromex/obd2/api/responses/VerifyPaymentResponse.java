/*
 * Outcome of verifying a payment: whether it was verified, the amount as an integer and a
 * reference id, each also readable through a getter.
 */
package com.renromex.obd2.api.responses;

/** پاسخ تأیید پرداخت */
public class VerifyPaymentResponse {
    public boolean success;
    public String  message;
    public boolean verified;
    public int     amount;
    public String  ref_id;

    public boolean isVerified() { return verified; }
    public int     getAmount()  { return amount;   }
    public String  getRefId()   { return ref_id;   }
}
