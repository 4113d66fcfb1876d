package util;

import android.database.sqlite.SQLiteDatabase;

/**
 * Small string and SQL helpers shared by log, status and schema code. Numbers are written with
 * plain decimal digits, the way string concatenation writes them.
 */
public abstract class LogFormatter {
    /**
     * Runs each statement in order on the given database. A failing statement throws and the rest
     * are not run.
     */
    public static void executeAll(SQLiteDatabase db, String... statements) {
        for (String sql : statements) {
            db.execSQL(sql);
        }
    }

    /**
     * Joins the parts in order; a null part is written as "null".
     */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * surround(3, "Found ", " PIDs") gives "Found 3 PIDs".
     */
    public static String surround(int number, String prefix, String suffix) {
        return prefix + number + suffix;
    }

    /**
     * Same form as surround, for values shown between two labels.
     */
    public static String wrapNumber(int number, String prefix, String suffix) {
        return prefix + number + suffix;
    }

    /**
     * formatAge(5, "updated ", "s ago") gives "updated 5s ago".
     */
    public static String formatAge(int seconds, String prefix, String suffix) {
        return prefix + seconds + suffix;
    }

    /**
     * prefixed(12, "Cycle ") gives "Cycle 12".
     */
    public static String prefixed(int number, String prefix) {
        return prefix + number;
    }

    /**
     * format(7, "Success: ", 2, ", Failed: ") gives "Success: 7, Failed: 2".
     */
    public static String format(int first, String firstLabel, int second, String secondLabel) {
        return firstLabel + first + secondLabel + second;
    }

    /**
     * The value's text; null stays null, so callers can still fall back to a default.
     */
    public static String format(Object value) {
        return value != null ? value.toString() : null;
    }

    /**
     * Appends the number and then the text to the builder and returns the builder's whole text.
     */
    public static String appendAndBuild(StringBuilder sb, int number, String suffix) {
        return sb.append(number).append(suffix).toString();
    }

    public static String appendAndToString(StringBuilder sb, int number, String suffix) {
        return sb.append(number).append(suffix).toString();
    }

    public static String appendNumber(StringBuilder sb, int number, String suffix) {
        return sb.append(number).append(suffix).toString();
    }

    /**
     * Appends both texts to the builder and returns the builder's whole text.
     */
    public static String appendTwo(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }
}
