/*
 * Holds an activation reply; getters expose its success flag and plan type.
 */
package com.renromex.obd2.api.responses;

public class ActivationResponse {
    public boolean success;
    public String plan_type;
    public String message;

    public boolean isSuccessful() { return success; }
    public String getPlanType() { return plan_type; }
}
