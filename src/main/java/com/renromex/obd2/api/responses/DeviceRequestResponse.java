/*
 * Reply to a device order lookup or submission: success flag, message and status, two of them
 * through getters.
 */
package com.renromex.obd2.api.responses;

/** پاسخ استعلام / ثبت سفارش */
public class DeviceRequestResponse {
    public boolean success;
    public String  message;
    public String  status;

    public boolean isSuccessful() { return success; }
    public String  getStatus()    { return status;   }
}
