package com.renromex.obd2.api.requests;

/**
 * Body of v1/payment/verify.php: the gateway's authority and the status it returned with.
 */
public class VerifyPaymentRequest {
    private String authority;
    private String status;

    public VerifyPaymentRequest(String authority, String status) {
        this.authority = authority;
        this.status = status;
    }

    public String getAuthority() { return authority; }
    public String getStatus() { return status; }
}
