/*
 * Reply to starting a payment: success, message, an authority code, a payment URL and a free flag,
 * each also readable through a getter.
 */
package com.renromex.obd2.api.responses;

/** پاسخ پرداخت */
public class PaymentResponse {
    public boolean success;
    public String  message;
    public String  authority;
    public String  payment_url;
    public boolean free;

    public boolean isSuccessful()  { return success;      }
    public String  getAuthority()  { return authority;    }
    public String  getPaymentUrl() { return payment_url;  }
    public boolean isFree()        { return free;         }
}
