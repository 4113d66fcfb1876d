/*
 * Payment transaction record with private snake_case fields exposed through getters and setters,
 * plus helpers that format the amount and test the status string.
 */
package com.renromex.obd2.models.subscription;

/**
 * Model for Payment
 * تراکنش پرداخت
 */
public class Payment {
    private int id;
    private int user_id;
    private String payment_type;
    /**
     * plan_type is free text; nothing here checks it against the listed codes.
     */
    private String plan_type;         // WEEKLY, MONTHLY, etc
    /**
     * A whole-number amount, which getFormattedAmount shows with thousands separators and the same
     * currency suffix that credit packages use.
     */
    private int amount;
    private String authority;
    private String ref_id;
    private String status;            // PENDING, SUCCESS
    private String payment_method;
    private String created_at;
    private String verified_at;

    // Getters
    public int getId() { return id; }
    public int getUserId() { return user_id; }
    public String getPaymentType() { return payment_type; }
    public String getPlanType() { return plan_type; }
    public int getAmount() { return amount; }
    public String getAuthority() { return authority; }
    public String getRefId() { return ref_id; }
    public String getStatus() { return status; }
    public String getPaymentMethod() { return payment_method; }
    public String getCreatedAt() { return created_at; }
    public String getVerifiedAt() { return verified_at; }

    // Setters
    public void setId(int id) { this.id = id; }
    public void setUserId(int user_id) { this.user_id = user_id; }
    public void setPaymentType(String payment_type) { this.payment_type = payment_type; }
    public void setPlanType(String plan_type) { this.plan_type = plan_type; }
    public void setAmount(int amount) { this.amount = amount; }
    public void setAuthority(String authority) { this.authority = authority; }
    public void setRefId(String ref_id) { this.ref_id = ref_id; }
    public void setStatus(String status) { this.status = status; }
    public void setPaymentMethod(String payment_method) { this.payment_method = payment_method; }
    public void setCreatedAt(String created_at) { this.created_at = created_at; }
    public void setVerifiedAt(String verified_at) { this.verified_at = verified_at; }
    
    // Helper
    public String getFormattedAmount() {
        return String.format("%,d تومان", amount);
    }
    
    public boolean isSuccessful() {
        // Comparing from the constant side keeps a null status from throwing; null or any other
        // value returns false, and the match is case-sensitive.
        return "SUCCESS".equals(status);
    }
    
    public boolean isPending() {
        // Uses the same case-sensitive comparison as isSuccessful, so a status is never both
        // pending and successful.
        return "PENDING".equals(status);
    }

    public Payment() {
    }

    /**
     * Sets only id, type, amount and status; user_id stays 0, and the plan, authority, reference,
     * method and timestamps stay null.
     */
    public Payment(int id, String payment_type, int amount, String status) {
        this.id = id;
        this.payment_type = payment_type;
        this.amount = amount;
        this.status = status;
    }
}
