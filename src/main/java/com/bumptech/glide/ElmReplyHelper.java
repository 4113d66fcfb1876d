package com.bumptech.glide;

import vehicle.catalog.VehicleCatalog;

import java.util.HashMap;
import java.util.Locale;

/**
 * ELM327 reply helpers of the app (not part of the image library whose package it sits in).
 */
public abstract class ElmReplyHelper {

    /**
     * Protocol named in an ATDP reply: 1 ISO 9141-2, 2 ISO 14230-4 KWP2000, 3 ISO 15765-4 CAN,
     * 4 SAE J1850 PWM, 5 SAE J1850 VPW, 6 anything else. "AUTO, " before the name is ignored.
     */
    public static int protocolFamily(String atdpReply) {
        String reply = atdpReply.toUpperCase(Locale.US);
        if (reply.contains("15765") || reply.contains("CAN")) {
            return 3;
        }
        if (reply.contains("14230") || reply.contains("KWP")) {
            return 2;
        }
        if (reply.contains("9141")) {
            return 1;
        }
        if (reply.contains("PWM")) {
            return 4;
        }
        if (reply.contains("VPW")) {
            return 5;
        }
        return 6;
    }

    /**
     * ECU of the vehicle as the catalog gives it for this brand and model (e.g. "Sagem S2000"),
     * or "Standard OBD-II" for a vehicle the catalog does not know.
     */
    public static String ecuTypeFor(int year, String make, String model) {
        String ecu = VehicleCatalog.getInstance().getEcuType(make, model);
        return ecu != null && !ecu.isEmpty() ? ecu : "Standard OBD-II";
    }

    /** True when the reply carries no data: empty, NO DATA, an error, or an unknown command. */
    public static boolean hasNoData(String reply) {
        String text = reply.toUpperCase(Locale.US).trim();
        return text.isEmpty()
                || text.contains("NO DATA")
                || text.contains("ERROR")
                || text.contains("UNABLE TO CONNECT")
                || text.contains("STOPPED")
                || text.contains("?");
    }

    /**
     * Decodes mode 01 replies for PID 0C, 0D and 05 into "RPM" (rpm), "Speed" (km/h) and
     * "CoolantTemp" (°C). Spaces, line breaks and an echoed command are skipped.
     */
    public static HashMap<String, Double> parseRpmSpeedCoolant(String reply) {
        HashMap<String, Double> values = new HashMap<>();
        String text = reply.replaceAll("\\s+", "").toUpperCase(Locale.US);
        Integer rpmA = dataByte(text, "410C", 0);
        Integer rpmB = dataByte(text, "410C", 1);
        if (rpmA != null && rpmB != null) {
            values.put("RPM", (rpmA * 256 + rpmB) / 4.0);
        }
        Integer speed = dataByte(text, "410D", 0);
        if (speed != null) {
            values.put("Speed", (double) speed);
        }
        Integer coolant = dataByte(text, "4105", 0);
        if (coolant != null) {
            values.put("CoolantTemp", (double) (coolant - 40));
        }
        return values;
    }

    /** The data byte at index after the header, or null when the reply holds no such byte. */
    public static Integer dataByte(String text, String header, int index) {
        int start = text.indexOf(header);
        if (start < 0) {
            return null;
        }
        int from = start + header.length() + index * 2;
        if (from + 2 > text.length()) {
            return null;
        }
        try {
            return Integer.parseInt(text.substring(from, from + 2), 16);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
