/*
 * Body for validateDiscountCode with no getters; Gson reads the fields by reflection.
 */
package com.renromex.obd2.api.requests;

public class ValidateDiscountRequest {
    private String code;
    private String plan_type;

    public ValidateDiscountRequest(String code, String plan_type) {
        this.code = code;
        this.plan_type = plan_type;
    }
}
