package com.renromex.obd2.models;

/**
 * Enum for OBD2 / CAN protocol types.
 * Each protocol maps to an ELM327 ATSP command.
 */
public enum OBDProtocol {
    /** ISO 9141-2 — cars before 1390 */
    ISO_9141_2("ISO 9141-2",         "ATSP3", "پروتکل قدیمی - برای خودروهای قبل از 1390"),

    /** ISO 14230 — Valeo J34/J35 */
    ISO_14230_FAST("ISO 14230 (KWP2000 Fast Init)", "ATSP5", "پروتکل استاندارد - Valeo J34/J35"),

    /** CAN 11bit 500K — Bosch ME7/ME17 */
    CAN_11_500("CAN 11bit/500K",     "ATSP6", "پروتکل مدرن - Bosch ME7/ME17"),

    /** CAN 11bit 250K — Alternative */
    CAN_11_250("CAN 11bit/250K",     "ATSP8", "پروتکل جایگزین CAN");

    /**
     * fromCommand and fromDisplayName match on these fields, so each command and each display name
     * must stay unique across constants.
     */
    private final String displayName;
    private final String command;
    private final String description;

    OBDProtocol(String displayName, String command, String description) {
        this.displayName = displayName;
        this.command     = command;
        this.description = description;
    }

    public String getDisplayName() { return displayName; }
    public String getCommand()     { return command; }
    public String getDescription() { return description; }

    @Override
    public String toString() {
        return displayName + " - " + description;
    }

    /** پیدا کردن پروتکل از روی دستور ATSP */
    public static OBDProtocol fromCommand(String cmd) {
        if (cmd == null) return null;
        for (OBDProtocol p : values()) {
            // The input is upper-cased and trimmed before comparing, so " atsp6 " finds
            // CAN_11_500. Stored commands must therefore stay upper-case with no surrounding
            // spaces. An unknown command returns null.
            if (p.command.equals(cmd.toUpperCase().trim())) return p;
        }
        return null;
    }

    /** پیدا کردن پروتکل از displayName */
    public static OBDProtocol fromDisplayName(String name) {
        if (name == null) return null;
        for (OBDProtocol p : values()) {
            // Exact, case-sensitive match on displayName only. The toString form "name -
            // description" will not match and returns null.
            if (p.displayName.equals(name)) return p;
        }
        return null;
    }
}
