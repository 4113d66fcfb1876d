/*
 * Draws debug keyline markers over a RecyclerView that uses a CarouselLayoutManager. drawOver runs
 * after the items are drawn, and for each entry in items it sets the stroke width and colour on
 * the shared paint, then draws one line along the carousel's left or top edge. A0() picks the
 * direction. The line's bounds come from the CarouselAxis in the layout manager's p field, whose
 * kind decides which ends leave out padding.
 */
package app.carousel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.renromex.obd2.R;
import com.google.android.material.carousel.CarouselLayoutManager;

import recycler.LayoutHost;
import recycler.OverlayDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Item decoration that draws a line along the carousel's edge for each keyline entry.
 */
public final class CarouselDebugDecoration extends OverlayDecoration {

    /**
     * One Paint is reused for every line. drawOver rewrites its width and colour on each pass, so
     * the constructor values only hold until the first draw.
     */
    public final Paint paint = new Paint();
    /**
     * The list is wrapped as unmodifiable, so calling add() through this field throws
     * UnsupportedOperationException.
     */
    public final List<KeylineEntry> items =
        Collections.unmodifiableList(new ArrayList());

    public CarouselDebugDecoration() {
        super();
        paint.setStrokeWidth(5.0f);
        paint.setColor(-65281); // 0xFF00FF + opaque alpha
    }

    @Override
    public final void drawOver(Canvas canvas, RecyclerView parent) {
        Paint paint = this.paint;
        // The dimension resource is read on every draw and replaces the 5 px width set in the
        // constructor.
        paint.setStrokeWidth(parent.getResources().getDimension(R.dimen.m3_carousel_debug_keyline_width));

        List<KeylineEntry> items = this.items;
        for (KeylineEntry item : items) {
            // Blend magenta towards blue with a ratio of 0
            float inverse = 1.0f - 0.0f;
            // With ratio 0, each channel is the blue value × 0 plus the magenta value × 1. For red
            // that is 0 × 0 + 255 × 1 = 255, so the paint stays opaque magenta.
            float alpha = Color.alpha(-16776961) * 0.0f + Color.alpha(-65281) * inverse;
            float red = Color.red(-16776961) * 0.0f + Color.red(-65281) * inverse;
            float green = Color.green(-16776961) * 0.0f + Color.green(-65281) * inverse;
            float blue = Color.blue(-16776961) * 0.0f + Color.blue(-65281) * inverse;
            paint.setColor(Color.argb((int) alpha, (int) red, (int) green, (int) blue));

            // The true branch draws a vertical line at x = 0. The false branch draws a horizontal
            // line at y = 0.
            if (((CarouselLayoutManager) parent.getLayoutManager()).A0()) {
                // Draw a vertical line between the start and end bounds
                CarouselAxis startAxis = ((CarouselLayoutManager) parent.getLayoutManager()).p;
                // Kind 0 starts the line at y = 0. Any other kind starts it below the top padding,
                // e.g. paddingTop 16 gives y = 16.
                int startPx = startAxis.kind == 0 ? 0 : startAxis.layoutManager.getPaddingTop();
                float start = (float) startPx;
                CarouselAxis endAxis = ((CarouselLayoutManager) parent.getLayoutManager()).p;
                int end;
                // Kind 0 runs the line to the full height. Otherwise it stops above the bottom
                // padding, e.g. height 800 with paddingBottom 16 ends at 784.
                if (endAxis.kind == 0) {
                    end = endAxis.layoutManager.height;
                } else {
                    LayoutHost host = endAxis.layoutManager;
                    end = host.height - host.getPaddingBottom();
                }
                canvas.drawLine(0.0f, start, 0.0f, end, paint);
            } else {
                // Draw a horizontal line between the start and end bounds
                CarouselAxis startAxis = ((CarouselLayoutManager) parent.getLayoutManager()).p;
                // Here the padding rule is the reverse of the vertical case: kind 0 starts after
                // the left padding, e.g. 24 px, and other kinds start at x = 0.
                int startPx = startAxis.kind == 0 ? startAxis.layoutManager.getPaddingLeft() : 0;
                float start = (float) startPx;
                CarouselAxis endAxis = ((CarouselLayoutManager) parent.getLayoutManager()).p;
                int end;
                // Kind 0 ends before the right padding, e.g. width 1080 minus 24 gives 1056. Other
                // kinds use the full width.
                if (endAxis.kind == 0) {
                    LayoutHost host = endAxis.layoutManager;
                    end = host.width - host.getPaddingRight();
                } else {
                    end = endAxis.layoutManager.width;
                }
                canvas.drawLine(start, 0.0f, end, 0.0f, paint);
            }
        }
    }
}
