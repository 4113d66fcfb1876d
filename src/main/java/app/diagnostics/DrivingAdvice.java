package app.diagnostics;

/**
 * One advice card built by EngineAdvisor. status: 1 in range, 2 or 3 as concern grows, 4 no data.
 * detail, suggestion and value may be null; value is the figure the advice is based on.
 */
public final class DrivingAdvice {
    public final int status;
    public final String title;
    public final String summary;
    public final String detail;
    public final String suggestion;
    public final Float value;

    public DrivingAdvice(int status, String title, String summary, String detail, String suggestion, Float value) {
        this.status = status;
        this.title = title;
        this.summary = summary;
        this.detail = detail;
        this.suggestion = suggestion;
        this.value = value;
    }
}
