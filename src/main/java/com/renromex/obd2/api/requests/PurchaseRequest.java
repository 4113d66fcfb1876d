/*
 * Body for purchaseSubscription that carries a plan type and an optional discount code, sent as
 * plan_type and discount_code.
 */
package com.renromex.obd2.api.requests;

public class PurchaseRequest {
    private String plan_type;
    private String discount_code;

    /**
     * discount_code stays null here, so Gson omits that key and only plan_type is sent.
     */
    public PurchaseRequest(String plan_type) {
        this.plan_type = plan_type;
    }

    public String getDiscountCode() {
        return discount_code;
    }

    public String getPlanType() { return plan_type; }

    public void setDiscountCode(String discount_code) {
        this.discount_code = discount_code;
    }

    public void setPlanType(String plan_type) { this.plan_type = plan_type; }

    public PurchaseRequest(String plan_type, String discount_code) {
        this.plan_type = plan_type;
        this.discount_code = discount_code;
    }
}
