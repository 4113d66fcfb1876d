/*
 * Holds a device order's state: status, tracking code, recipient name, phone and address,
 * submission and update times, admin notes, a has_request flag and a message.
 */
package com.renromex.obd2.api.responses;

/** پاسخ وضعیت سفارش دستگاه */
public class DeviceStatusResponse {
    public boolean success;
    public String  status;
    public String  tracking_code;
    public String  full_name;
    public String  phone;
    public String  province;
    public String  city;
    public String  address;
    public String  postal_code;
    public String  submitted_at;
    public String  updated_at;
    public String  admin_notes;
    public boolean has_request;
    public String  message;
}
