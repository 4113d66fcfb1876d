/*
 * Subscription record for one user that combines plan data with an AI usage quota. Plan codes
 * drive two lookups: whether the plan is lifetime, and which Persian label to show. The quota
 * helpers build on each other: getTotalQuota adds plan and purchased credits, getRemainingQuota
 * subtracts ai_used, and hasCredit tests the remainder, so a change to one changes all three.
 */
package com.renromex.obd2.models.subscription;

import com.google.gson.annotations.SerializedName;

/**
 * Model for Subscription
 * اشتراک‌های کاربران
 */
public class Subscription {
    public int id;
    public int user_id;
    public String plan_type;          // WEEKLY/MONTHLY/QUARTERLY/BRONZE/SILVER/GOLD/FREE_TRIAL
    public String start_date;
    public String end_date;
    public boolean is_active;

    // AI Quota system
    public int ai_quota_from_plan;
    /**
     * Purchased credits are kept apart from plan credits, and both count toward the total.
     */
    public int ai_quota_purchased;
    /**
     * ai_used is not capped here, so it can exceed the total quota.
     */
    public int ai_used;

    public boolean auto_renew;

    @SerializedName("payment_method")
    public String payment_method;

    public String created_at;
    public String updated_at;

    // ==================== Getters ====================

    public int getId() { return id; }

    public int getUserId() { return user_id; }

    public String getPlanType() { return plan_type; }

    public String getStartDate() { return start_date; }

    public String getEndDate() { return end_date; }

    public boolean isActive() { return is_active; }

    public int getAiQuotaFromPlan() { return ai_quota_from_plan; }

    public int getAiQuotaPurchased() { return ai_quota_purchased; }

    public int getAiUsed() { return ai_used; }

    public boolean isAutoRenew() { return auto_renew; }

    public String getCreatedAt() { return created_at; }

    public String getUpdatedAt() { return updated_at; }

    // ==================== Setters ====================

    public void setId(int id) { this.id = id; }

    public void setUserId(int user_id) { this.user_id = user_id; }

    public void setPlanType(String plan_type) { this.plan_type = plan_type; }

    public void setStartDate(String start_date) { this.start_date = start_date; }

    public void setEndDate(String end_date) { this.end_date = end_date; }

    public void setActive(boolean is_active) { this.is_active = is_active; }

    public void setAiQuotaFromPlan(int ai_quota_from_plan) { this.ai_quota_from_plan = ai_quota_from_plan; }

    public void setAiQuotaPurchased(int ai_quota_purchased) { this.ai_quota_purchased = ai_quota_purchased; }

    public void setAiUsed(int ai_used) { this.ai_used = ai_used; }

    public void setAutoRenew(boolean auto_renew) { this.auto_renew = auto_renew; }

    public void setCreatedAt(String created_at) { this.created_at = created_at; }

    public void setUpdatedAt(String updated_at) { this.updated_at = updated_at; }
    
    // ==================== Computed Helpers ====================

    /**
     * @return true if this is a lifetime plan (پلن مادام العمر)
     */
    public boolean isLifetimePlan() {
        // FREE_TRIAL and the three tier codes count as lifetime; WEEKLY, MONTHLY, QUARTERLY, null
        // and unknown codes all return false.
        if (plan_type == null) return false;
        switch (plan_type) {
            case "FREE_TRIAL":
            case "BRONZE":
            case "SILVER":
            case "GOLD":
                return true;
            default:
                return false;
        }
    }

    /**
     * @return Persian plan name for display
     */
    public String getPlanNameFa() {
        // Null yields an empty string, and an unknown code is returned as-is. WEEKLY, MONTHLY and
        // QUARTERLY share the labels of BRONZE, SILVER and GOLD, so a period plan and a lifetime
        // tier look the same on screen.
        if (plan_type == null) return "";
        switch (plan_type) {
            case "FREE_TRIAL": return "رایگان";
            case "WEEKLY":     return "برنزی";
            case "MONTHLY":    return "نقره‌ای";
            case "QUARTERLY":  return "طلایی";
            case "BRONZE":     return "برنزی";
            case "SILVER":     return "نقره‌ای";
            case "GOLD":       return "طلایی";
            default:           return plan_type;
        }
    }

    /**
     * @return total AI quota (from plan + purchased)
     */
    public int getTotalQuota() {
        return ai_quota_from_plan + ai_quota_purchased;
    }

    /**
     * @return remaining AI credits
     */
    public int getRemainingQuota() {
        // Can go negative: 10 from the plan plus 5 purchased minus 18 used gives -3.
        return getTotalQuota() - ai_used;
    }

    /**
     * @return true if user has credits remaining
     */
    public boolean hasCredit() {
        // Requires a strictly positive remainder, so 0 or below means no credit; e.g. 10 + 5 - 12
        // = 3 gives true.
        return getRemainingQuota() > 0;
    }

    public Subscription() {
    }

    /**
     * Leaves user_id, start_date, auto_renew, payment_method and the timestamps at their defaults.
     */
    public Subscription(int id, String plan_type, String end_date, boolean is_active, int ai_quota_from_plan, int ai_quota_purchased, int ai_used) {
        this.id = id;
        this.plan_type = plan_type;
        this.end_date = end_date;
        this.is_active = is_active;
        this.ai_quota_from_plan = ai_quota_from_plan;
        this.ai_quota_purchased = ai_quota_purchased;
        this.ai_used = ai_used;
    }
}
