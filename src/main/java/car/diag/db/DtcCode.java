/*
 * Mutable holder with a single public code string, null until assigned.
 */
package car.diag.db;

public final class DtcCode {
    public String code;
}
