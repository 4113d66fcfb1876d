package app.ui;

/**
 * One trouble-code card of ChatAdapter mode 1: the code, its description and its severity
 * (LOW, MEDIUM, HIGH or CRITICAL; empty hides the badge).
 */
public final class DtcListItem {
    public final String title;
    public final String description;
    public final String severity;

    public DtcListItem(String title, String description, String severity) {
        this.title = title;
        this.description = description;
        this.severity = severity;
    }
}
