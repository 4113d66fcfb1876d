/*
 * Builds a PDF report for one trip by drawing text lines top to bottom onto pages of an Android
 * PdfDocument, then writes the document to a file. generate runs the whole job: it opens the first
 * page, emits each section through title, heading, line, bullets and space, finishes the last
 * page, writes the file and closes the document. The helpers share the fields document, page,
 * canvas, pageNumber, y and paint. line is the only method that draws or moves down the page, and
 * it calls newPage whenever the next line would pass the bottom margin.
 */
package app.diagnostics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import car.diag.db.TripRecord;

import com.renromex.obd2.models.AITripSnapshot;
import com.renromex.obd2.models.TripInsightResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Writes one analysed trip as an A4 PDF under the app's external files dir, "reports" folder, and
 * returns the file's absolute path. The report holds the trip summary, scores, driving mix,
 * averages, the stored insights and one line per recorded snapshot. Lines are right-aligned for
 * the Persian labels; a line that does not fit is wrapped, and a full page starts a new one.
 */
public final class PdfReportGenerator {
    /**
     * PdfDocument sizes are in PostScript points, 1/72 inch, so 595 by 842 is an A4 page.
     */
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    /**
     * The margin applies on all sides. The text column is 595 - 80 = 515 points wide, and a page
     * ends once a baseline would go past 842 - 40 = 802.
     */
    private static final int MARGIN = 40;

    public final Context context;
    /**
     * These drawing fields hold state only for the length of one generate call; page is null when
     * no page is open.
     */
    public PdfDocument document;
    public PdfDocument.Page page;
    public Canvas canvas;
    public int pageNumber;
    /**
     * y is the baseline of the last drawn line, measured down from the top of the page.
     */
    public float y;
    /**
     * One Paint serves every line. Each line call sets its own size and colour, and title and
     * heading put the typeface back to regular afterwards.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PdfReportGenerator(Context context) {
        this.context = context;
        // With right alignment, the x given to drawText is the right end of the text, so line
        // passes PAGE_WIDTH - MARGIN = 555.
        paint.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * insights may be null when the trip has no stored analysis; snapshots may be empty. Throws
     * IOException when the file cannot be written.
     */
    public final String generate(TripRecord trip, ArrayList snapshots, TripInsightResult insights) throws IOException {
        // Each call builds a new document and resets pageNumber, so page numbers start at 1.
        document = new PdfDocument();
        pageNumber = 0;
        try {
            // A page must be open before anything is drawn, because line draws on canvas.
            newPage();
            title("\u06af\u0632\u0627\u0631\u0634 \u0633\u0641\u0631");
            line(trip.startedAt != null ? trip.startedAt : "", 11f, Color.DKGRAY);
            space();

            heading("\u062e\u0644\u0627\u0635\u0647 \u0633\u0641\u0631");
            // Splits the seconds into minutes and two-digit seconds; 125 s gives 2:05.
            line(String.format(Locale.getDefault(), "\u0645\u062f\u062a: %d:%02d \u062f\u0642\u06cc\u0642\u0647", trip.durationSeconds / 60, trip.durationSeconds % 60));
            line(String.format(Locale.getDefault(), "\u0645\u0633\u0627\u0641\u062a: %.1f \u06a9\u06cc\u0644\u0648\u0645\u062a\u0631", trip.distanceKm));
            line(String.format(Locale.getDefault(), "\u0627\u0645\u062a\u06cc\u0627\u0632 \u06a9\u0644\u06cc: %.0f", trip.overallScore));
            line(String.format(Locale.getDefault(), "\u0645\u0648\u062a\u0648\u0631: %.0f \u2022 \u0633\u0648\u062e\u062a: %.0f \u2022 \u0645\u0635\u0631\u0641: %.0f", trip.engineScore, trip.fuelScore, trip.economyScore));
            line(String.format(Locale.getDefault(), "\u0647\u0634\u062f\u0627\u0631 \u0628\u062d\u0631\u0627\u0646\u06cc: %d \u2022 \u0647\u0634\u062f\u0627\u0631: %d \u2022 \u06a9\u062f \u062e\u0637\u0627: %d", trip.criticalCount, trip.warningCount, trip.dtcCount));
            if (trip.activeDtcs != null && !trip.activeDtcs.isEmpty()) {
                line("\u06a9\u062f\u0647\u0627\u06cc \u0641\u0639\u0627\u0644: " + trip.activeDtcs);
            }
            if (trip.pendingDtcs != null && !trip.pendingDtcs.isEmpty()) {
                line("\u06a9\u062f\u0647\u0627\u06cc \u062f\u0631 \u062d\u0627\u0644 \u0634\u06a9\u0644\u200c\u06af\u06cc\u0631\u06cc: " + trip.pendingDtcs);
            }
            space();

            heading("\u0648\u0636\u0639\u06cc\u062a \u0645\u0648\u062a\u0648\u0631 \u0648 \u0627\u0644\u06af\u0648\u06cc \u0631\u0627\u0646\u0646\u062f\u06af\u06cc");
            // Integer division rounds down, so 119 seconds shows as 1 minute.
            line(String.format(Locale.getDefault(), "\u0633\u0631\u062f: %d \u2022 \u06af\u0631\u0645 \u0634\u062f\u0646: %d \u2022 \u0628\u0647\u06cc\u0646\u0647: %d \u2022 \u06af\u0631\u0645\u0627\u06cc \u0632\u06cc\u0627\u062f: %d \u062f\u0642\u06cc\u0642\u0647",
                    trip.coldStartSeconds / 60, trip.warmupSeconds / 60, trip.optimalSeconds / 60, trip.excessHeatSeconds / 60));
            line(String.format(Locale.getDefault(), "\u0628\u06cc\u200c\u062d\u0631\u06a9\u062a: %.0f%% \u2022 \u062a\u0648\u0642\u0641 \u0648 \u062d\u0631\u06a9\u062a: %.0f%% \u2022 \u0634\u0647\u0631\u06cc \u0646\u0631\u0645: %.0f%% \u2022 \u0627\u062a\u0648\u0628\u0627\u0646: %.0f%% \u2022 \u062a\u0647\u0627\u062c\u0645\u06cc: %.0f%%",
                    trip.idlePercent, trip.stopGoPercent, trip.softCityPercent, trip.highwayPercent, trip.aggressivePercent));
            space();

            heading("\u0645\u06cc\u0627\u0646\u06af\u06cc\u0646\u200c\u0647\u0627");
            line(String.format(Locale.getDefault(), "\u0633\u0631\u0639\u062a: %.0f \u06a9\u06cc\u0644\u0648\u0645\u062a\u0631 (\u062d\u062f\u0627\u06a9\u062b\u0631: %.0f) \u2022 \u062f\u0648\u0631: %.0f (\u062d\u062f\u0627\u06a9\u062b\u0631: %.0f)", trip.avgSpeed, trip.maxSpeed, trip.avgRpm, trip.maxRpm));
            line(String.format(Locale.getDefault(), "\u0628\u0627\u0631 \u0645\u0648\u062a\u0648\u0631: %.0f%% \u2022 \u062f\u0645\u0627\u06cc \u0622\u0628: %.0f\u00b0C (\u062d\u062f\u0627\u06a9\u062b\u0631: %.0f\u00b0C)", trip.avgLoad, trip.avgCoolantTemp, trip.maxCoolantTemp));
            line(String.format(Locale.getDefault(), "\u062a\u0646\u0638\u06cc\u0645 \u0633\u0648\u062e\u062a \u06a9\u0648\u062a\u0627\u0647\u200c\u0645\u062f\u062a: %.1f%% \u2022 \u0628\u0644\u0646\u062f\u0645\u062f\u062a: %.1f%% \u2022 \u0645\u0635\u0631\u0641: %.1f \u0644\u06cc\u062a\u0631 \u062f\u0631 \u06f1\u06f0\u06f0 \u06a9\u06cc\u0644\u0648\u0645\u062a\u0631", trip.shortTrim, trip.longTrim, trip.fuelL100));
            line(String.format(Locale.getDefault(), "\u0641\u0634\u0627\u0631 \u0645\u0646\u06cc\u0641\u0648\u0644\u062f: %.0f kPa \u2022 \u0622\u0648\u0627\u0646\u0633 \u062c\u0631\u0642\u0647: %.1f\u00b0 \u2022 \u0633\u0646\u0633\u0648\u0631 \u0627\u06a9\u0633\u06cc\u0698\u0646: %.2f V", trip.intakePressure, trip.ignitionTiming, trip.avgO2Voltage));
            line(String.format(Locale.getDefault(), "\u062f\u0645\u0627\u06cc \u0631\u0648\u063a\u0646: %.0f\u00b0C \u2022 \u0646\u0648\u0633\u0627\u0646 \u062f\u0648\u0631: %.0f \u2022 \u0627\u062d\u062a\u0631\u0627\u0642 \u0646\u0627\u0642\u0635: %d \u0628\u0627\u0631", trip.avgOilTemp, trip.avgRpmVariation, trip.misfireCount));
            space();

            heading("\u062a\u062d\u0644\u06cc\u0644 \u0647\u0648\u0634\u0645\u0646\u062f");
            if (insights == null) {
                line("\u062a\u062d\u0644\u06cc\u0644\u06cc \u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u0633\u0641\u0631 \u0630\u062e\u06cc\u0631\u0647 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a.");
            } else {
                line(String.format(Locale.getDefault(), "\u0648\u0636\u0639\u06cc\u062a: %s \u2022 \u0627\u0637\u0645\u06cc\u0646\u0627\u0646: %s \u2022 \u0627\u0645\u062a\u06cc\u0627\u0632 \u0633\u0644\u0627\u0645\u062a: %d", insights.getStatus(), insights.getConfidence(), insights.getHealthScore()));
                bullets(insights.getTopInsights());
                List<TripInsightResult.Issue> issues = insights.getIssues();
                if (issues != null) {
                    for (TripInsightResult.Issue issue : issues) {
                        line("\u2022 " + issue.getTitle() + " (" + issue.getSeverity() + ")");
                        line(issue.getUserMessage(), 10f, Color.DKGRAY);
                        line("\u2190 " + issue.getAction(), 10f, Color.DKGRAY);
                    }
                }
                if (insights.getRecommendations() != null && !insights.getRecommendations().isEmpty()) {
                    line("\u062a\u0648\u0635\u06cc\u0647\u200c\u0647\u0627:");
                    bullets(insights.getRecommendations());
                }
            }
            space();

            // With an empty snapshot list, the heading shows 0 and only the column header line
            // follows.
            heading(String.format(Locale.getDefault(), "\u062f\u0627\u062f\u0647\u200c\u0647\u0627\u06cc \u062b\u0628\u062a\u200c\u0634\u062f\u0647 (%d \u0646\u0645\u0648\u0646\u0647)", snapshots.size()));
            line("\u062b\u0627\u0646\u06cc\u0647 | \u062f\u0648\u0631 | \u0633\u0631\u0639\u062a | \u062f\u0645\u0627\u06cc \u0622\u0628 | \u0628\u0627\u0631 | \u0633\u0644\u0627\u0645\u062a", 10f, Color.DKGRAY);
            for (Object obj : snapshots) {
                // Every element must be an AITripSnapshot, or the cast throws ClassCastException.
                AITripSnapshot snapshot = (AITripSnapshot) obj;
                line(String.format(Locale.getDefault(), "%d | %d | %.0f | %.0f | %.0f%% | %.0f",
                        snapshot.getElapsedSeconds(), snapshot.getRpm(), snapshot.getSpeed(), snapshot.getCoolantTemp(),
                        snapshot.getEngineLoad(), snapshot.getInstantHealthScore()), 10f, Color.BLACK);
            }
            // newPage only finishes the page it replaces, so the last page is finished here,
            // before writeTo.
            document.finishPage(page);
            page = null;

            // getExternalFilesDir returns null when shared storage is not available; the report
            // then goes to the app's internal files dir.
            File dir = context.getExternalFilesDir("reports");
            if (dir == null) {
                dir = new File(context.getFilesDir(), "reports");
            }
            // mkdirs also returns false for a directory that already exists, which is why the
            // exists check comes first.
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir.getAbsolutePath());
            }
            // The name depends only on the trip id, so a new report for the same trip overwrites
            // the old file.
            File file = new File(dir, "trip_report_" + trip.id + ".pdf");
            FileOutputStream out = new FileOutputStream(file);
            // The stream is closed even if writeTo throws, and the IOException still reaches the
            // caller.
            try {
                document.writeTo(out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } finally {
            // The document is closed on every path, including after an exception thrown while
            // drawing or writing.
            document.close();
        }
    }

    /**
     * Finishes the open page, if any, starts the next numbered page and moves back to the top
     * margin.
     */
    public final void newPage() {
        if (page != null) {
            document.finishPage(page);
        }
        pageNumber++;
        page = document.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create());
        canvas = page.getCanvas();
        y = MARGIN;
    }

    public final void title(String text) {
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Titles are drawn at 20 pt in bold, and the typeface is reset so that later lines are
        // regular.
        line(text, 20f, Color.rgb(0x1A, 0x23, 0x7E));
        paint.setTypeface(Typeface.DEFAULT);
    }

    public final void heading(String text) {
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        line(text, 14f, Color.rgb(0x1A, 0x23, 0x7E));
        paint.setTypeface(Typeface.DEFAULT);
    }

    public final void line(String text) {
        line(text, 11f, Color.BLACK);
    }

    /**
     * A null list draws nothing; each item becomes its own wrapped line after a bullet sign.
     */
    public final void bullets(List<String> items) {
        if (items == null) {
            return;
        }
        for (String item : items) {
            line("\u2022 " + item);
        }
    }

    public final void space() {
        // Adds an 8 point gap without checking the page end; the next line call makes that check.
        y += 8;
    }

    /**
     * Draws the text right-aligned at the current position, wrapping it to the page width. A null
     * text draws nothing.
     */
    public final void line(String text, float size, int color) {
        if (text == null) {
            return;
        }
        paint.setTextSize(size);
        paint.setColor(color);
        // The line height is 1.5 times the text size, so an 11 pt line moves y down by 16.5.
        float lineHeight = size * 1.5f;
        float width = PAGE_WIDTH - 2 * MARGIN;
        int start = 0;
        do {
            // Gives how many characters from start fit in the 515 point column, measuring
            // forwards.
            int count = paint.breakText(text, start, text.length(), true, width, null);
            // If breakText fits nothing, the rest of the text goes on one line so the loop still
            // moves forward; an empty string draws nothing but still takes up one line height.
            if (count <= 0) {
                count = text.length() - start;
            }
            // The check runs for each wrapped piece, so a long text can carry over to a new page;
            // at y = 790, an 11 pt line would reach 806.5, which is past 802.
            if (y + lineHeight > PAGE_HEIGHT - MARGIN) {
                newPage();
            }
            y += lineHeight;
            // Draws only the characters from start to start + count, with its baseline at the new
            // y.
            canvas.drawText(text, start, start + count, PAGE_WIDTH - MARGIN, y, paint);
            start += count;
        } while (start < text.length());
    }
}
