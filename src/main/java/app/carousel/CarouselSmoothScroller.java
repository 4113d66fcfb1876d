/*
 * Smooth scroller that branches every override on mode. Mode 0 returns zero offsets and no scroll
 * vector. Mode 1 scrolls faster, caps the duration, and once the target view is found, loads the
 * remaining snap distance into the action with a decelerating animation. Any mode without a case
 * in a method falls back to EasedScroller. The owner must match the mode, a CarouselLayoutManager
 * for 0 and a SnapAligner for 1, because each case casts it.
 */
package app.carousel;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.google.android.material.carousel.CarouselLayoutManager;

import recycler.EasedScroller;
import recycler.ScrollAction;
import recycler.SnapAligner;

/**
 * Smooth scroller whose behaviour depends on mode:
 * mode 0 belongs to a CarouselLayoutManager, mode 1 to a snap aligner.
 */
public final class CarouselSmoothScroller extends EasedScroller {

    public final int mode;
    public final Object owner;

    /**
     * The mode is fixed here, and it decides how owner is cast in every later call.
     */
    public CarouselSmoothScroller(Object owner, Context ctx, int mode) {
        super(ctx);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public int verticalOffsetToShow(View view, int snapPreference) {
        switch (mode) {
            // The cast throws ClassCastException if owner is not a CarouselLayoutManager.
            // Otherwise no vertical adjustment is requested.
            case 0:
                ((CarouselLayoutManager) owner).getClass();
                return 0;
            default:
                return super.verticalOffsetToShow(view, snapPreference);
        }
    }

    @Override
    public int horizontalOffsetToShow(View targetView, int snapPreference) {
        switch (mode) {
            // As in the vertical case, mode 0 requests no horizontal adjustment, and the cast
            // checks the owner type.
            case 0:
                ((CarouselLayoutManager) owner).getClass();
                return 0;
            default:
                return super.horizontalOffsetToShow(targetView, snapPreference);
        }
    }

    @Override
    public float millisPerPixel(DisplayMetrics metrics) {
        switch (mode) {
            case 1:
                // The speed scales inversely with screen density: 160 dpi gives 0.625 ms per
                // pixel, and 480 dpi about 0.21 ms.
                return 100.0f / metrics.densityDpi;
            default:
                return super.millisPerPixel(metrics);
        }
    }

    @Override
    public int scrollDuration(int dx) {
        switch (mode) {
            case 1:
                // The duration is capped at 100 ms, e.g. a base of 250 becomes 100 while 60 stays
                // 60.
                return Math.min(100, super.scrollDuration(dx));
            default:
                return super.scrollDuration(dx);
        }
    }

    @Override
    public PointF vectorForPosition(int targetPosition) {
        switch (mode) {
            // Returning null gives the scroller no direction vector for the target position.
            case 0:
                ((CarouselLayoutManager) owner).getClass();
                return null;
            default:
                return super.vectorForPosition(targetPosition);
        }
    }

    @Override
    public void onTargetView(View targetView, ScrollAction action) {
        switch (mode) {
            case 1: {
                // Scroll to the snap position with a decelerating animation
                SnapAligner self = (SnapAligner) owner;
                // distanceToSnap returns the remaining pixel distance as [dx, dy].
                int[] offsets = self.distanceToSnap(self.recyclerView.getLayoutManager(), targetView);
                int dx = offsets[0];
                int dy = offsets[1];
                // The larger axis sets the duration, e.g. dx = -300 and dy = 40 give 300.
                int distance = Math.max(Math.abs(dx), Math.abs(dy));
                double factor = 0.3356;
                // this.scrollDuration applies the mode 1 cap first. A capped 100 ms divided by
                // 0.3356 is about 297.97, which rounds up to 298 ms.
                int decelerationMs = (int) Math.ceil(this.scrollDuration(distance) / factor);
                // A zero duration, as when both offsets are 0, leaves the action untouched.
                if (decelerationMs > 0) {
                    DecelerateInterpolator interpolator = this.decelerateInterpolator;
                    action.dx = dx;
                    action.dy = dy;
                    action.duration = decelerationMs;
                    action.interpolator = interpolator;
                    // changed is set after dx, dy, duration and interpolator, so all four hold the
                    // new values when the flag is raised.
                    action.changed = true;
                }
                break;
            }
            default:
                super.onTargetView(targetView, action);
                break;
        }
    }
}
