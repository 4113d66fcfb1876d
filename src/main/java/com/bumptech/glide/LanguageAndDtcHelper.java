package com.bumptech.glide;

import android.content.Context;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The app's language setting and its trouble-code (DTC) helpers (not part of the image library
 * whose package it sits in).
 */
public abstract class LanguageAndDtcHelper {
    public static final String LANGUAGE_PREFS = "language_prefs";
    public static final String LANGUAGE_KEY = "language";

    // ── Language ─────────────────────────────────────────────────────────────

    /** The chosen language, "fa" (the default) or "en". */
    public static String getLanguage(Context context) {
        return context.getSharedPreferences(LANGUAGE_PREFS, Context.MODE_PRIVATE).getString(LANGUAGE_KEY, "fa");
    }

    /** Saves the language and returns a context whose resources use it. */
    public static Context applyLanguage(Context context, String language) {
        context.getSharedPreferences(LANGUAGE_PREFS, Context.MODE_PRIVATE).edit().putString(LANGUAGE_KEY, language).apply();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    // ── Trouble codes ────────────────────────────────────────────────────────

    /** Stored codes from a mode 03 reply ("43 ...") or a UDS 19 02 reply ("59 02 ..."): code → description. */
    public static HashMap<String, String> parseStoredDtcs(String response) {
        return parseDtcs(response, "43", "5902");
    }

    /** Pending codes from a mode 07 reply ("47 ...") or a UDS 19 02 04 reply ("59 02 ..."): code → description. */
    public static HashMap<String, String> parsePendingDtcs(String response) {
        return parseDtcs(response, "47", "5902");
    }

    /** Pending-code request for a protocol: UDS 190204 on CAN and KWP2000, mode 07 otherwise. */
    public static String pendingDtcCommand(String protocol) {
        return usesUds(protocol) ? "190204" : "07";
    }

    /**
     * Clear command for the ECU, matching the request used to read its codes: UDS 14FFFFFF (clear
     * all groups) where codes are read with 19 02, mode 04 otherwise.
     */
    public static String clearDtcCommand(String protocol, String ecuType) {
        String ecu = ecuType != null ? ecuType.toUpperCase(Locale.US) : "";
        if (ecu.contains("SAGEM S2000") || ecu.contains("VALEO J3") || ecu.contains("VALEO VD46")
                || ecu.contains("SIEMENS SID") || ecu.contains("RENAULT")) {
            return "14FFFFFF";
        }
        if (ecu.contains("BOSCH ME7")) {
            return protocol != null && protocol.toUpperCase(Locale.US).contains("CAN") ? "14FFFFFF" : "04";
        }
        if (ecu.contains("DELPHI MT") || ecu.contains("STANDARD")) {
            return "04";
        }
        return usesUds(protocol) ? "14FFFFFF" : "04";
    }

    /** True when the reply confirms a clear: "44" for mode 04, "54" for UDS 14. */
    public static boolean isClearConfirmed(String response) {
        if (response == null) {
            return false;
        }
        for (String line : lines(response)) {
            if (line.startsWith("44") || line.startsWith("54")) {
                return true;
            }
        }
        return false;
    }

    public static boolean usesUds(String protocol) {
        if (protocol == null) {
            return false;
        }
        String p = protocol.toUpperCase(Locale.US);
        return p.contains("15765") || p.contains("CAN") || p.contains("14230") || p.contains("KWP");
    }

    /**
     * Reply lines without spaces, upper case, the prompt dropped. Multi-frame CAN lines ("0: ..",
     * "1: ..") are joined into one line, cut to the byte count line ("00A") before them.
     */
    public static List<String> lines(String response) {
        List<String> result = new ArrayList<>();
        StringBuilder frame = null;
        int byteCount = -1;
        for (String raw : response.toUpperCase(Locale.US).replace(">", "").split("[\\r\\n]+")) {
            String line = raw.replaceAll("\\s+", "");
            if (line.isEmpty()) {
                continue;
            }
            if (line.matches("[0-9A-F]{3}")) {
                byteCount = Integer.parseInt(line, 16);
                continue;
            }
            if (line.matches("[0-9A-F]:.*")) {
                if (line.charAt(0) == '0' || frame == null) {
                    frame = new StringBuilder();
                    result.add("");
                }
                frame.append(line.substring(2));
                String joined = frame.toString();
                if (byteCount >= 0 && joined.length() > byteCount * 2) {
                    joined = joined.substring(0, byteCount * 2);
                }
                result.set(result.size() - 1, joined);
                continue;
            }
            frame = null;
            byteCount = -1;
            result.add(line);
        }
        return result;
    }

    /**
     * OBD-II replies carry 2-byte codes after the mode byte; on CAN a count byte comes first (odd
     * byte count), and 0000 pads unused slots. UDS replies carry 4-byte records (3-byte code and a
     * status byte) after "59 02 <mask>".
     */
    public static HashMap<String, String> parseDtcs(String response, String obdHeader, String udsHeader) {
        HashMap<String, String> dtcs = new HashMap<>();
        if (response == null) {
            return dtcs;
        }
        for (String line : lines(response)) {
            if (!line.matches("[0-9A-F]+")) {
                continue;
            }
            if (line.startsWith(udsHeader)) {
                int statusBit = obdHeader.equals("47") ? 0x04 : 0x08;
                for (int i = 6; i + 8 <= line.length(); i += 8) {
                    // In a 19 02 report a stored code has the confirmedDTC status bit (0x08) and
                    // a pending code the pendingDTC status bit (0x04).
                    if ((Integer.parseInt(line.substring(i + 6, i + 8), 16) & statusBit) == 0) {
                        continue;
                    }
                    addCode(dtcs, line.substring(i, i + 4));
                }
            } else if (line.startsWith(obdHeader)) {
                String data = line.substring(2);
                if ((data.length() / 2) % 2 == 1) {
                    data = data.substring(2);
                }
                for (int i = 0; i + 4 <= data.length(); i += 4) {
                    addCode(dtcs, data.substring(i, i + 4));
                }
            }
        }
        return dtcs;
    }

    public static void addCode(HashMap<String, String> dtcs, String hex) {
        if (hex.equals("0000")) {
            return;
        }
        int first = Integer.parseInt(hex.substring(0, 1), 16);
        char system = "PCBU".charAt(first >> 2);
        String code = system + Integer.toString(first & 3) + hex.substring(1);
        dtcs.put(code, describe(code));
    }

    /** Which part of the car the code belongs to, and whether it is a standard or a maker's code. */
    public static String describe(String code) {
        String area;
        switch (code.charAt(0)) {
            case 'P':
                area = "\u0645\u0648\u062a\u0648\u0631 \u0648 \u06af\u06cc\u0631\u0628\u06a9\u0633";
                break;
            case 'C':
                area = "\u0634\u0627\u0633\u06cc";
                break;
            case 'B':
                area = "\u0628\u062f\u0646\u0647";
                break;
            default:
                area = "\u0634\u0628\u06a9\u0647 \u0627\u0631\u062a\u0628\u0627\u0637\u06cc";
                break;
        }
        boolean standard = code.charAt(1) == '0' || (code.charAt(1) == '2' && code.charAt(0) == 'P');
        return "\u062e\u0637\u0627\u06cc " + area + (standard
                ? " (\u06a9\u062f \u0627\u0633\u062a\u0627\u0646\u062f\u0627\u0631\u062f)"
                : " (\u06a9\u062f \u0627\u062e\u062a\u0635\u0627\u0635\u06cc \u0633\u0627\u0632\u0646\u062f\u0647)");
    }
}
