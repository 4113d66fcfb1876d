/*
 * Result of checking a discount code: success, message, and the original price, final price and
 * discount percentage as integers.
 */
package com.renromex.obd2.api.responses;

import com.google.gson.annotations.SerializedName;

/** پاسخ بررسی کد تخفیف */
public class DiscountValidateResponse {
    public boolean success;
    public String  message;
    @SerializedName("original_price") public int originalPrice;
    @SerializedName("final_price")    public int finalPrice;
    @SerializedName("discount_pct")   public int discountPct;
}
