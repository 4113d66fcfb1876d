/*
 * Per-thread registry of running animations: callbacks holds them in frame order with null slots
 * awaiting compaction, startTimes holds delayed start times, and frameHost posts the frame
 * callback.
 */
package animation;

import app.diagnostics.LogBuffer;

import app.wrapper.TaggedHolder;

import java.util.ArrayList;

import collection.SimpleMap;

public final class FrameScheduler {
    public static final ThreadLocal
            threadScheduler =
            new ThreadLocal<>();
    public final SimpleMap startTimes =
            new SimpleMap();
    public final ArrayList callbacks = new ArrayList<>();
    public LogBuffer frameHost;
    // the first argument is the holder's tag
    public final TaggedHolder
            callbackRunner = new TaggedHolder(21, this);
    public boolean needsCompaction = false;
}
