package com.renromex.obd2.models;

/** Trip Summary Item — خلاصه سفر */
public class TripSummaryItem {
    /**
     * All fields are display strings; nothing here parses or checks them.
     */
    public String duration;
    public String distance;
    public String healthScore;
    public String date;
    public String dataPoints;
}
