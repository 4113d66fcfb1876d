/*
 * Wraps a Subscription with a success flag and message; hasActiveSubscription joins a null check
 * with the subscription's is_active flag.
 */
package com.renromex.obd2.api.responses;

import com.renromex.obd2.models.subscription.Subscription;

public class SubscriptionStatusResponse {
    public boolean success;
    public String  message;
    public Subscription subscription;

    public SubscriptionStatusResponse() {}

    public SubscriptionStatusResponse(boolean success, Subscription subscription) {
        this.success = success;
        this.subscription = subscription;
    }

    /**
     * A missing subscription counts as inactive, so callers need no null check of their own.
     */
    public boolean hasActiveSubscription() {
        return subscription != null && subscription.is_active;
    }
}
