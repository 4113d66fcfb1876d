/*
 * Runs one frame of the spring animations registered in the FrameScheduler that the host's holder
 * wraps, timing everything by SystemClock.uptimeMillis rather than the frame time passed in. Each
 * non-null animation is skipped while its stored start time has not passed; otherwise it is
 * stepped by the milliseconds since its last frame, clamped to the float range and applied.
 * Animations that come to rest or had an end requested are finished: their slot in the calling
 * thread's scheduler is set to null and flagged, and the list is compacted only after the loop so
 * indices stay stable while iterating. If any callbacks remain, the handler posts itself to the
 * frame host's Choreographer for the next frame.
 */
package animation;

import app.diagnostics.LogBuffer;

import app.wrapper.TaggedHolder;

import android.os.SystemClock;
import android.view.Choreographer;

import java.util.ArrayList;

import collection.SimpleMap;

public final class FrameCallbackHandler implements Choreographer.FrameCallback {
    /**
     * Its holder must be a TaggedHolder whose value is the FrameScheduler to drive.
     */
    public final LogBuffer host;

    public FrameCallbackHandler(LogBuffer host) {
        this.host = host;
    }

    @Override
    public final void doFrame(long j) {
        TaggedHolder holder = (TaggedHolder) host.holder;
        // getClass() dereferences the holder so a null holder fails here with
        // NullPointerException; the same is done for the scheduler and the spring below.
        holder.getClass();
        // Read once per frame: every animation's elapsed time and lastFrameTime use this value,
        // while the second reading is compared to start times.
        long uptimeMillis = SystemClock.uptimeMillis();
        FrameScheduler frameScheduler = (FrameScheduler) holder.value;
        frameScheduler.getClass();
        long uptimeMillis2 = SystemClock.uptimeMillis();
        ArrayList arrayList = frameScheduler.callbacks;
        for (int i = 0; i < arrayList.size(); i++) {
            PhysicsAnimation animationFrameCallback =
                    (PhysicsAnimation) arrayList.get(i);
            if (animationFrameCallback != null) {
                SimpleMap mPersistentDelayCallbacks = frameScheduler.startTimes;
                Long startDelay = (Long)
                        mPersistentDelayCallbacks.getOrDefault(animationFrameCallback, null);
                if (startDelay != null) {
                    // A start time at or after now skips the animation this frame; once it has
                    // passed it is removed, so later frames animate without checking. Example:
                    // stored 1000 with now 1000 skips, and now 1001 animates.
                    if (startDelay >= uptimeMillis2) {
                        continue;
                    }
                    mPersistentDelayCallbacks.remove(animationFrameCallback);
                }
                long j2 = animationFrameCallback.lastFrameTime;
                // A lastFrameTime of 0 marks the first frame: only the time is recorded and the
                // current value applied, so motion starts on the next frame with a real interval.
                if (j2 == 0) {
                    animationFrameCallback.lastFrameTime = uptimeMillis;
                    animationFrameCallback.applyValue(animationFrameCallback.value);
                } else {
                    long j3 = uptimeMillis - j2;
                    animationFrameCallback.lastFrameTime = uptimeMillis;
                    boolean updateValueAndVelocity;
                    // An end request snaps straight to the final position, adopting a pending one
                    // first, zeroes velocity and finishes the animation without stepping the
                    // spring.
                    if (animationFrameCallback.endRequested) {
                        float f2 = animationFrameCallback.pendingFinalPosition;
                        if (f2 != Float.MAX_VALUE) {
                            animationFrameCallback.spring.finalPosition = f2;
                            animationFrameCallback.pendingFinalPosition = Float.MAX_VALUE;
                        }
                        animationFrameCallback.value =
                                (float) animationFrameCallback.spring.finalPosition;
                        animationFrameCallback.velocity = 0.0f;
                        animationFrameCallback.endRequested = false;
                        updateValueAndVelocity = true;
                    } else {
                        // With a new final position pending, the interval is split: half toward
                        // the old target, then the target is switched and the second half is
                        // stepped. Example: 17 ms gives two 8 ms steps, the odd millisecond
                        // dropped by integer division.
                        if (animationFrameCallback.pendingFinalPosition != Float.MAX_VALUE) {
                            SpringAnimation springAnimation =
                                    animationFrameCallback.spring;
                            double d2 = springAnimation.finalPosition;
                            double d3 = animationFrameCallback.value;
                            float f3 = animationFrameCallback.velocity;
                            long j4 = j3 / 2;
                            MotionState updateValuesAndVelocity = springAnimation.update(d3, f3, j4);
                            SpringAnimation springAnimation2 =
                                    animationFrameCallback.spring;
                            springAnimation2.finalPosition = animationFrameCallback.pendingFinalPosition;
                            animationFrameCallback.pendingFinalPosition = Float.MAX_VALUE;
                            // update returns the spring's shared result object, so the first
                            // step's value and velocity are read as arguments before this call
                            // overwrites them.
                            MotionState updateValuesAndVelocity2 = springAnimation2.update(
                                    updateValuesAndVelocity.value,
                                    updateValuesAndVelocity.velocity, j4);
                            animationFrameCallback.value = updateValuesAndVelocity2.value;
                            animationFrameCallback.velocity = updateValuesAndVelocity2.velocity;
                        } else {
                            MotionState updateValuesAndVelocity3 =
                                    animationFrameCallback.spring.update(animationFrameCallback.value,
                                            animationFrameCallback.velocity,
                                            j3);
                            animationFrameCallback.value = updateValuesAndVelocity3.value;
                            animationFrameCallback.velocity = updateValuesAndVelocity3.velocity;
                        }
                        // -3.4028235E38f is -Float.MAX_VALUE, so these lines bound value to the
                        // finite float range.
                        float max = Math.max(animationFrameCallback.value, -3.4028235E38f);
                        animationFrameCallback.value = max;
                        animationFrameCallback.value = Math.min(max, Float.MAX_VALUE);
                        float f4 = animationFrameCallback.velocity;
                        SpringAnimation springAnimation3 =
                                animationFrameCallback.spring;
                        double d4 = f4;
                        springAnimation3.getClass();
                        updateValueAndVelocity = false;
                        // The animation is at rest when its speed is below the spring's velocity
                        // threshold and its distance to the target is below its offset; value then
                        // snaps to the target and velocity to 0. Example: thresholds 0.5 and 0.01
                        // with speed 0.3 and distance 0.005 finish the animation.
                        if (Math.abs(d4) < springAnimation3.velocity) {
                            float f5 = animationFrameCallback.value;
                            if (Math.abs(f5 - ((float) springAnimation3.finalPosition)) < springAnimation3.offset) {
                                updateValueAndVelocity = true;
                                animationFrameCallback.value = (float) animationFrameCallback.spring.finalPosition;
                                animationFrameCallback.velocity = 0.0f;
                            }
                        }
                    }
                    // Clamped again so the end-request branch is bounded too before the value is
                    // applied.
                    float min = Math.min(animationFrameCallback.value, Float.MAX_VALUE);
                    animationFrameCallback.value = min;
                    float max2 = Math.max(min, -3.4028235E38f);
                    animationFrameCallback.value = max2;
                    animationFrameCallback.applyValue(max2);
                    // Finishing removes the animation from the calling thread's scheduler,
                    // creating one if absent. Its slot is nulled rather than removed so the outer
                    // loop's indices stay valid, and lastFrameTime returns to 0 so a restart
                    // begins with a fresh first frame.
                    if (updateValueAndVelocity) {
                        animationFrameCallback.running = false;
                        ThreadLocal threadLocal =
                                FrameScheduler.threadScheduler;
                        if (threadLocal.get() == null) {
                            threadLocal.set(new FrameScheduler());
                        }
                        FrameScheduler frameScheduler2 =
                                (FrameScheduler) threadLocal.get();
                        frameScheduler2.startTimes.remove(animationFrameCallback);
                        ArrayList arrayList2 = frameScheduler2.callbacks;
                        int indexOf = arrayList2.indexOf(animationFrameCallback);
                        if (indexOf >= 0) {
                            arrayList2.set(indexOf, null);
                            frameScheduler2.needsCompaction = true;
                        }
                        animationFrameCallback.lastFrameTime = 0L;
                        animationFrameCallback.started = false;
                        for (int i2 = 0; i2 < animationFrameCallback.endListeners.size(); i2++) {
                            if (animationFrameCallback.endListeners.get(
                                i2) != null) {
                                animationFrameCallback.endListeners.get(i2).getClass();
                                throw new ClassCastException();
                            }
                        }
                        ArrayList arrayList3 = animationFrameCallback.endListeners;
                        // Null listener entries are removed walking backwards, so each removal
                        // shifts only indices already visited.
                        for (int size = arrayList3.size() - 1; size >= 0; size--) {
                            if (arrayList3.get(size) == null) {
                                arrayList3.remove(size);
                            }
                        }
                    }
                }
            }
        }
        // Compaction runs after every animation has stepped, deleting null slots from the end so
        // removals skip no entry.
        if (frameScheduler.needsCompaction) {
            for (int size2 = arrayList.size() - 1; size2 >= 0; size2--) {
                if (arrayList.get(size2) == null) {
                    arrayList.remove(size2);
                }
            }
            frameScheduler.needsCompaction = false;
        }
        // Another frame is requested only while callbacks remain; the frame host is built from the
        // scheduler's callbackRunner when first needed.
        if (arrayList.size() > 0) {
            if (frameScheduler.frameHost == null) {
                frameScheduler.frameHost =
                        new LogBuffer(frameScheduler.callbackRunner);
            }
            LogBuffer frameHost = frameScheduler.frameHost;
            FrameCallbackHandler frameCallbackHandler =
                    (FrameCallbackHandler) frameHost.frameCallback;
            ((Choreographer) frameHost.choreographer).postFrameCallback(frameCallbackHandler);
        }
    }
}
