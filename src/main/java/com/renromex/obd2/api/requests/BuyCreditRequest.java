/*
 * Body for buyAICredit, sent by Gson as a single package_id key taken from the field name.
 */
package com.renromex.obd2.api.requests;

public class BuyCreditRequest {
    private int package_id;

    public BuyCreditRequest(int package_id) {
        this.package_id = package_id;
    }

    public int getPackageId() { return package_id; }
    public void setPackageId(int package_id) { this.package_id = package_id; }
}
