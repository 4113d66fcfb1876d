/*
 * Runs on the UI thread after the last chat-history request finishes and passes the finished
 * report text to AIDiagnosisInputActivity.shareReport. Mode 0 is posted after a response and mode
 * 1 after a failure; both share the report the same way.
 */
package app.listeners;

import com.renromex.obd2.activities.AIDiagnosisInputActivity;

public final class ShowChatHistoryRunnable implements Runnable {
    public final int mode;
    public final ChatHistoryCollector collector;
    public final StringBuilder builder;

    public ShowChatHistoryRunnable(ChatHistoryCollector chatHistoryCollector, StringBuilder reportBuilder, int i) {
        this.mode = i;
        this.collector = chatHistoryCollector;
        this.builder = reportBuilder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
        AIDiagnosisInputActivity.shareReport(collector.activity, builder.toString());
                return;
            default:
        AIDiagnosisInputActivity.shareReport(collector.activity, builder.toString());
                return;
        }
    }
}
