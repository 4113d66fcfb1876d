/*
 * Computes an edge-driven scroll speed for a list from touch events. Each down or move event turns
 * the touch position into a signed speed per axis through computeScrollAmount and
 * computeEdgeFactor and stores it in the shared ScrollState. When the list can still move that
 * way, it posts or runs the k_2 runnable. Up and cancel events call advanceScroll to update the
 * state. Nothing happens until enabled is set, and onTouch always returns false, so the event
 * still reaches the view.
 */
package app.widget;

import L.I_2;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import B1.k_2;

import app.request.y0_2;

public final class EdgeAutoScroller implements View.OnTouchListener {
    /**
     * Delay before the first run of the scroll runnable after a touch goes down.
     */
    public static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    public final int delay;
    public boolean delayPending;
    public boolean delayPosted;
    public boolean enabled;
    public final ListView listView;
    public final y0_2 scrollList;
    public boolean scrolling;
    public k_2 scrollRunnable;
    public boolean touchStarted;
    public final int edgeType;
    public final ScrollState state;
    public final AccelerateInterpolator interpolator;
    /**
     * In each of these arrays, index 0 is the horizontal axis and index 1 the vertical one,
     * matching computeScrollAmount's direction argument.
     */
    public final float[] relativeEdges;
    public final float[] maxEdges;
    public final float[] velocityScale;
    public final float[] minVelocity;
    public final float[] maxVelocity;

    public EdgeAutoScroller(y0_2 scrollableListView) {
        ScrollState scrollState = new ScrollState();
        scrollState.startTime = Long.MIN_VALUE;
        scrollState.lastTime = -1L;
        scrollState.deltaTime = 0L;
        this.state = scrollState;
        this.interpolator = new AccelerateInterpolator();
        this.relativeEdges = new float[]{0.0f, 0.0f};
        this.maxEdges = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        this.velocityScale = new float[]{0.0f, 0.0f};
        this.minVelocity = new float[]{0.0f, 0.0f};
        this.maxVelocity = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        this.listView = scrollableListView;
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Velocity limits in pixels per millisecond, scaled by screen density
        float maxSpeed = (int) ((1575.0f * density) + 0.5f) / 1000.0f;
        this.maxVelocity[0] = maxSpeed;
        this.maxVelocity[1] = maxSpeed;
        float minSpeed = (int) ((density * 315.0f) + 0.5f) / 1000.0f;
        this.minVelocity[0] = minSpeed;
        this.minVelocity[1] = minSpeed;
        this.edgeType = 1;
        this.maxEdges[0] = Float.MAX_VALUE;
        this.maxEdges[1] = Float.MAX_VALUE;
        // The edge zone is 20% of the view size on each axis, with no absolute cap since maxEdges
        // stays at Float.MAX_VALUE.
        this.relativeEdges[0] = 0.2f;
        this.relativeEdges[1] = 0.2f;
        // Speed is eased strength × 0.001 × target size, so full strength on a 1000 px list asks
        // for 1.0 before clamping.
        this.velocityScale[0] = 0.001f;
        this.velocityScale[1] = 0.001f;
        this.delay = TAP_TIMEOUT;
        // Both are 500 ms; advanceScroll caps elapsed time at duration.
        this.state.rampUp = 500;
        this.state.duration = 500;
        this.scrollList = scrollableListView;
    }

    public static float clamp(float value, float min, float max) {
        return value > max ? max : value < min ? min : value;
    }

    /**
     * The factor near the far edge minus the factor near the near edge gives a signed strength,
     * which the interpolator eases before it is scaled by the target size. Take size and target
     * 1000 px at density 2: the zone is 200 px, and y=950 gives 1−50/200=0.75 from the far-edge
     * term. AccelerateInterpolator squares that to 0.5625, times 1.0, and the result is raised to
     * the 0.63 minimum. At y=50 the same steps give −0.63.
     */
    public final float computeScrollAmount(float position, float size, float targetSize, int direction) {
        float edgeSize = clamp(this.relativeEdges[direction] * size, 0.0f, this.maxEdges[direction]);
        float edgeFactor = computeEdgeFactor(size - position, edgeSize) - computeEdgeFactor(position, edgeSize);
        float value;
        if (edgeFactor < 0.0f) {
            value = clamp(-this.interpolator.getInterpolation(-edgeFactor), -1.0f, 1.0f);
        } else if (edgeFactor > 0.0f) {
            value = clamp(this.interpolator.getInterpolation(edgeFactor), -1.0f, 1.0f);
        } else {
            value = 0.0f;
        }
        if (value == 0.0f) {
            return 0.0f;
        }
        float scale = this.velocityScale[direction];
        float min = this.minVelocity[direction];
        float max = this.maxVelocity[direction];
        float target = scale * targetSize;
        // The magnitude is clamped and the sign restored, so any nonzero speed lies between
        // minVelocity and maxVelocity in size.
        return value > 0.0f ? clamp(value * target, min, max) : -clamp((-value) * target, min, max);
    }

    public final float computeEdgeFactor(float distance, float edgeSize) {
        // A zero edge zone yields no speed on that axis.
        if (edgeSize == 0.0f) {
            return 0.0f;
        }
        int type = this.edgeType;
        if (type != 0 && type != 1) {
            if (type == 2 && distance < 0.0f) {
                return distance / (-edgeSize);
            }
            return 0.0f;
        }
        // Inside the zone the factor rises linearly from 0 at its inner boundary to 1 at the edge.
        // A touch past the edge (negative distance) counts as full strength only while already
        // scrolling.
        if (distance < edgeSize) {
            if (distance >= 0.0f) {
                return 1.0f - (distance / edgeSize);
            }
            if (this.scrolling && type == 1) {
                return 1.0f;
            }
        }
        return 0.0f;
    }

    public final void advanceScroll() {
        // While the delayed start is still marked pending, only the scrolling flag is cleared and
        // the timing state is left alone, so a later touch can start again.
        if (this.delayPending) {
            this.scrolling = false;
            return;
        }
        ScrollState scrollState = this.state;
        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
        // Elapsed time since startTime is kept within 0..duration; for example 700 ms with
        // duration 500 stores 500.
        int elapsed = (int) (currentAnimationTimeMillis - scrollState.startTime);
        int duration = scrollState.duration;
        if (elapsed > duration) {
            elapsed = duration;
        } else if (elapsed < 0) {
            elapsed = 0;
        }
        scrollState.delta = elapsed;
        scrollState.scrollAmount = scrollState.computeAmount(currentAnimationTimeMillis);
        scrollState.lastTime = currentAnimationTimeMillis;
    }

    // True when the list can still move in the current vertical scroll direction
    public final boolean canScrollFurther() {
        ScrollState scrollState = this.state;
        float deltaY = scrollState.deltaY;
        // Only the sign of deltaY is used: 0/0 is NaN, which casts to int 0, so a zero vertical
        // speed returns false, as does an empty list.
        int direction = (int) (deltaY / Math.abs(deltaY));
        Math.abs(scrollState.deltaX);
        if (direction != 0) {
            y0_2 scrollableListView = this.scrollList;
            int count = scrollableListView.getCount();
            if (count != 0) {
                int childCount = scrollableListView.getChildCount();
                int firstVisiblePosition = scrollableListView.getFirstVisiblePosition();
                if (direction > 0) {
                    // Downward: true while items lie below the last visible one, or the last
                    // child's bottom extends past the list height.
                    return firstVisiblePosition + childCount < count || scrollableListView.getChildAt(childCount - 1).getBottom() > scrollableListView.getHeight();
                }
                if (direction < 0) {
                    // Upward: true while the first visible item is not position 0, or the first
                    // child is cut off above the top.
                    return firstVisiblePosition > 0 || scrollableListView.getChildAt(0).getTop() < 0;
                }
            }
        }
        return false;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (!this.enabled) {
            return false;
        }
        int actionMasked = motionEvent.getActionMasked();
        // Masked actions are 0 down, 1 up, 2 move and 3 cancel. Down and move fall through to the
        // speed update, while every other action returns before it.
        if (actionMasked != 0) {
            if (actionMasked == 1) {
                advanceScroll();
                return false;
            }
            if (actionMasked != 2) {
                if (actionMasked != 3) {
                    return false;
                }
                advanceScroll();
                return false;
            }
        } else {
            // A new down gesture lets the start delay be used again.
            this.touchStarted = true;
            this.delayPosted = false;
        }
        float x = motionEvent.getX();
        float width = view.getWidth();
        View target = this.listView;
        float scrollX = computeScrollAmount(x, width, target.getWidth(), 0);
        float scrollY = computeScrollAmount(motionEvent.getY(), view.getHeight(), target.getHeight(), 1);
        ScrollState scrollState = this.state;
        scrollState.deltaX = scrollX;
        scrollState.deltaY = scrollY;
        // While scrolling is true, move events only refresh deltaX and deltaY in the shared state.
        if (!this.scrolling && canScrollFurther()) {
            if (this.scrollRunnable == null) {
                this.scrollRunnable = new k_2(1, this);
            }
            this.scrolling = true;
            this.delayPending = true;
            int postDelay;
            // The delay applies only to the first start after a down event; a later start in the
            // same gesture, or a zero delay, runs the runnable at once.
            if (!this.delayPosted && (postDelay = this.delay) > 0) {
                I_2.n(target, this.scrollRunnable, postDelay);
            } else {
                this.scrollRunnable.run();
            }
            this.delayPosted = true;
        }
        return false;
    }
}
